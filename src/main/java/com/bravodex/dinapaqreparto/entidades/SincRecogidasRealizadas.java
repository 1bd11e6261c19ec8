/*
 * Maps a completed pickup to SINC_RECOGIDAS_REALIZADAS: date, name, identity document,
 * observations, GUID and package count. The Entidad overrides provide the row values, the column
 * list in the same order, a GUID substring where clause and the table name.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincRecogidasRealizadas extends Entidad {

	public static final String TABLE = "SINC_RECOGIDAS_REALIZADAS";
	public static final String D_FEC = "D_FEC";
	public static final String V_NOM = "V_NOM";
	public static final String V_DNI = "V_DNI";
	public static final String V_OBS = "V_OBS";
	public static final String I_BUL = "I_BUL";

	private String dFec;
	private String vNom;
	private String vDni;
	private String vObs;
	/**
	 * Because this is a primitive int, an unset package count is 0 rather than null, and 0 is what
	 * gets written in that case.
	 */
	private int iBul;

	public String getvNom() {
		return vNom;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public String getvDni() {
		return vDni;
	}

	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public int getiBul() {
		return iBul;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(D_FEC, getdFec());
		contentValues.put(V_NOM, getvNom());
		contentValues.put(V_DNI, getvDni());
		contentValues.put(V_OBS, getvObs());
		contentValues.put(U_GUID, getuGuid());
		// The int is stored as an Integer in ContentValues, so I_BUL always gets a number and
		// never null.
		contentValues.put(I_BUL, getiBul());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { D_FEC, V_NOM, V_DNI, V_OBS, U_GUID, I_BUL };
		return campos;
	}
	@Override
	protected String getAbstractWhere(){
		// Quotes are doubled, and the % on each side selects every row whose U_GUID contains this
		// GUID.
		String where =  U_GUID + " like '%" + String.valueOf(getuGuid()).replace("'", "''")+ "%'";
		
		return where;
	}
	@Override
	protected String getAbstractTable(){	
		return TABLE;
	
	}

}
