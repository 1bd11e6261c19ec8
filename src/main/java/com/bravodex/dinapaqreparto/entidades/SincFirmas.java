/*
 * Holds a signature text in T_FIRMA keyed by U_GUID and maps it to SINC_FIRMAS through the Entidad
 * overrides for values, columns, where clause and table.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincFirmas extends Entidad {

	public static final String TABLE = "SINC_FIRMAS";

	public static final String T_FIRMA = "T_FIRMA";

	private String tFirma;

	public String gettFirma() {
		return tFirma;
	}

	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(U_GUID, getuGuid());
		contentValues.put(T_FIRMA, gettFirma());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { U_GUID, T_FIRMA };
		return campos;
	}
	@Override
	protected String getAbstractWhere(){
		String where =  U_GUID + " like '%" + String.valueOf(getuGuid()).replace("'", "''")+ "%'";
		
		return where;
	}
	
	@Override
	protected String getAbstractTable(){	
		return TABLE;
	
	}
	
	/**
	 * Static counterpart of getAbstractWhere for callers that only have a GUID. It doubles quotes
	 * and matches any U_GUID containing the given text, so it selects rows without building an
	 * instance.
	 */
	public static String getWhereDelete(String uGuidEnv){
		String where =  U_GUID + " like '%" + String.valueOf(uGuidEnv).replace("'", "''") + "%'";
	
		return where;
	}

}
