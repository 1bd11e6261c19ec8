/*
 * Maps a pickup incident to SINC_RECOGIDAS_INCIDENCIA: incident code, date, coordinates,
 * observations, its own GUID and the pickup's GUID in U_GUID_REC. The Entidad overrides supply the
 * row values, the matching column list, a where clause on the record's own GUID and the table
 * name. getDirImagenes gives a directory for these incidents' images that is separate from the one
 * for delivery incidents.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

import com.bravodex.dinapaqreparto.DinaActivity;

import java.io.File;

public class SincRecogidasIncidencia extends Entidad {

	public static final String TABLE = "SINC_RECOGIDAS_INCIDENCIA";
	public static final String U_GUID_REC = "U_GUID_REC";
	public static final String V_COD = "V_COD";
	public static final String D_FEC = "D_FEC";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String V_OBS = "V_OBS";

	private String uGuidRec;
	private String vCod;
	private String dFec;
	private String vLatitud;
	private String vLongitud;
	private String vObs;

	public String getvLatitud() {
		return vLatitud;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}

	public String getuGuidRec() {
		return uGuidRec;
	}

	public void setuGuidRec(String uGuidRec) {
		this.uGuidRec = uGuidRec;
	}

	public String getvCod() {
		return vCod;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(V_COD, getvCod());
		contentValues.put(D_FEC, getdFec());
		contentValues.put(V_LATITUD, getvLatitud());
		contentValues.put(V_LONGITUD, getvLongitud());
		contentValues.put(U_GUID_REC, getuGuidRec());
		contentValues.put(U_GUID, getuGuid());
		contentValues.put(V_OBS, getvObs());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		// These seven columns follow the order of the puts in getAbstractValues. A column added to
		// one list has no counterpart in the other unless it is added there too.
		String[] campos = { V_COD, D_FEC, V_LATITUD, V_LONGITUD, U_GUID_REC, U_GUID, V_OBS };
		return campos;
	}
	@Override
	protected String getAbstractWhere(){
		// This is a substring match: the % on both sides selects every row whose U_GUID contains
		// this GUID, after any single quotes are doubled.
		String where =  U_GUID + " like '%" + String.valueOf(getuGuid()).replace("'", "''")+ "%'";
		
		return where;
	}
	@Override
	protected String getAbstractTable(){	
		return TABLE;
	
	}
	

	/**
	 * Static lookup of the directory that DinaActivity.getDirExternal returns for
	 * "incidenciasRecogidas".
	 */
	public static File getDirImagenes(){
		return DinaActivity.getDirExternal("incidenciasRecogidas");
	}

}
