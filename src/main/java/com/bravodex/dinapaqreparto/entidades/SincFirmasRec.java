/*
 * Stores a signature text keyed by U_GUID in SINC_FIRMAS_REC. The Entidad overrides give the row,
 * the columns, a GUID substring where clause and the table name. getWhereDelete builds that same
 * clause from a bare GUID.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincFirmasRec extends Entidad {

	public static final String TABLE = "SINC_FIRMAS_REC";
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
	 * Returns the same clause as getAbstractWhere, but built from the given GUID instead of an
	 * instance field; quotes are doubled before embedding.
	 */
	public static String getWhereDelete(String uGuidRec){
		String where =  U_GUID + " like '%" + String.valueOf(uGuidRec).replace("'", "''") + "%'";
	
		return where;
	}

	
}
