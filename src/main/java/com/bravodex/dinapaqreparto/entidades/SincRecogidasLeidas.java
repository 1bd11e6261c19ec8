/*
 * Records that a pickup was read as a date and the GUID, stored in SINC_RECOGIDAS_LEIDAS. Rows are
 * located by a where clause matching any U_GUID that contains this record's GUID, with single
 * quotes doubled first.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincRecogidasLeidas extends Entidad{

	public static final String TABLE = "SINC_RECOGIDAS_LEIDAS";
	public static final String D_FEC = "D_FEC";
	
	private String dFec;

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(D_FEC, getdFec());
		contentValues.put(U_GUID, getuGuid());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		// These are the same two columns, in the same order, that getAbstractValues puts.
		String[] campos = { D_FEC, U_GUID };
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

	
}
