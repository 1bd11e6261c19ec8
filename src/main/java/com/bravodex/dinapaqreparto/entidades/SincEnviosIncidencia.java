/*
 * Maps a delivery incident to the SINC_ENVIOS_INCIDENCIA table. A row holds an incident code,
 * date, latitude, longitude, observations, its own GUID and the GUID of the shipment it belongs
 * to. The overrides hand the Entidad base class a ContentValues row, the matching column list, a
 * where clause keyed on this record's GUID and the table name. The column constants are public so
 * other code can name the same columns.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

import com.bravodex.dinapaqreparto.DinaActivity;

import java.io.File;

public class SincEnviosIncidencia extends Entidad {

	public static final String TABLE = "SINC_ENVIOS_INCIDENCIA";

	public static final String V_COD = "V_COD";
	public static final String D_FEC = "D_FEC";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String U_GUID_ENV = "U_GUID_ENV";
	public static final String V_OBS = "V_OBS";

	private String uGuidEnv;
	private String vCod;
	private String dFec;
	private String vLatitud;
	private String vLongitud;
	private String vObs;

	public String getuGuidEnv() {
		return uGuidEnv;
	}

	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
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
		contentValues.put(U_GUID_ENV, getuGuidEnv());
		contentValues.put(U_GUID, getuGuid());
		contentValues.put(V_OBS, getvObs());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		// These are the same seven columns that getAbstractValues puts, in the same order,
		// including U_GUID from the base class.
		String[] campos = { V_COD, D_FEC, V_LATITUD, V_LONGITUD, U_GUID_ENV, U_GUID, V_OBS };
		return campos;
	}
	@Override
	protected String getAbstractWhere(){
		// Single quotes are doubled before the GUID goes inside the SQL literal. The % on both
		// sides makes this a substring match, so a row is selected when its U_GUID contains this
		// GUID. A null GUID becomes the text "null" through String.valueOf.
		String where =  U_GUID + " like '%" + String.valueOf(getuGuid()).replace("'", "''")+ "%'";
		
		return where;
	}
	@Override
	protected String getAbstractTable(){	
		return TABLE;
	
	}
	
	/**
	 * Returns the directory that DinaActivity.getDirExternal gives for "incidenciasRepartos"; it
	 * is static, so no instance is needed.
	 */
	public static File getDirImagenes(){
		return DinaActivity.getDirExternal("incidenciasRepartos");
	}

}
