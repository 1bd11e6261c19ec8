/*
 * Holds name/value settings from SIS_VAR_ADM and offers getSisVarAdmValue to read one value by
 * name straight from the database. That method opens the shared adapter from PDACliente, runs a
 * query, reads the first row, and closes the cursor and adapter in finally, so each call is
 * self-contained. The Entidad overrides map the name, value and GUID to the table.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.LogManager;

public class SisVarAdm extends Entidad{

	public static final String TABLE = "SIS_VAR_ADM";

	public static final String V_NOM = "V_NOM";
	public static final String V_VALOR = "V_VALOR";

	private String vNom;
	private String vValor;

	public String getvNom() {
		return vNom;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public String getvValor() {
		return vValor;
	}

	public void setvValor(String vValor) {
		this.vValor = vValor;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(V_NOM,getvNom());
		contentValues.put(V_VALOR,getvValor());
		contentValues.put(U_GUID,getuGuid());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_NOM, V_VALOR, U_GUID };
		return campos;
	}

	@Override
	protected String getAbstractWhere(){
		String where =  U_GUID + " like '" + String.valueOf(getuGuid()).replace("'", "''")+ "'";
		
		return where;
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	
	/**
	 * Returns V_VALOR of the first row whose V_NOM equals the given name. It returns "" when no
	 * row matches or any exception is thrown; the exception is logged, not rethrown. A null name
	 * is compared against the text null.
	 */
	public static String getSisVarAdmValue( String value , Context context){
		String valor = "";
		Cursor c = null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			
			// Escape single quotes so the name cannot break out of the SQL literal
			String nombre = value == null ? null : value.replace("'", "''");
			String query = "Select V_VALOR from "+TABLE+" where V_NOM = '"+nombre+"'";
			c = PDACliente.getInstanceDBAdapter(context).query(query);
			
			if( c != null && c.getCount() > 0 ){
				c.moveToFirst();
				// Only the first row counts if several share the name, and a NULL stored value
				// comes back as null rather than "".
				valor = c.getString(c.getColumnIndex( V_VALOR ));
			}
			else{
				valor = "";
			}
			
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener el valor de la variable general: " + value +". ", e);
		}
		finally{
			if (c != null) {
				c.close();
			}
			// Closing the adapter runs in its own try, so a failure there is logged and does not
			// replace the value computed above.
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} 
			catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}			
		}
		return valor;
	}
}
