/*
 * Maps a message text and its date to SINC_MENSAJES. Unlike most entities here, the row carries no
 * U_GUID, and the where clause that locates a row is keyed on the date.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincMensajes extends Entidad {

	public static final String TABLE = "SINC_MENSAJES";
	public static final String V_MENSAJE = "V_MENSAJE";
	public static final String D_FEC = "D_FEC";

	private String vMensaje;
	private String dFec;

	public String getvMensaje() {
		return vMensaje;
	}

	public void setvMensaje(String vMensaje) {
		this.vMensaje = vMensaje;
	}

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(V_MENSAJE, getvMensaje());
		contentValues.put(D_FEC, getdFec());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_MENSAJE, D_FEC };
		return campos;
	}

	@Override
	protected String getAbstractWhere(){
		// There are no % wildcards, so the whole D_FEC value must match the pattern and the date
		// acts as the row key. A null date is compared as the text "null".
		String where =  D_FEC + " like '" + String.valueOf(getdFec()).replace("'", "''")+ "'";
		
		return where;
	}
	@Override
	protected String getAbstractTable(){	
		return TABLE;
	
	}
}
