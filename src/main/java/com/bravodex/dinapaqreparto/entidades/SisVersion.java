/*
 * Tracks a version value per table name in SIS_VERSION. The table name is the key:
 * getAbstractWhere matches on V_NOM_TABLA, and getuGuid is overridden to return the version
 * instead of a GUID. getSincro renders the pair as one XML-style element. getAbstractFields names
 * eleven columns, including the per-kind RV_VERSION_* ones, while getAbstractValues writes only
 * RV_VERSION, V_NOM_TABLA and V_FECHA.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SisVersion extends Entidad {

	public static final String TABLE = "SIS_VERSION";
	public static final String V_NOM_TABLA = "V_NOM_TABLA";
	public static final String RV_VERSION = "RV_VERSION";
	public static final String RV_VERSION_ENV = "RV_VERSION_ENV";
	public static final String RV_VERSION_ENV_INC = "RV_VERSION_ENV_INC";
	public static final String RV_VERSION_ENV_EST = "RV_VERSION_ENV_EST";
	public static final String RV_VERSION_REC = "RV_VERSION_REC";
	public static final String RV_VERSION_REC_INC = "RV_VERSION_REC_INC";
	public static final String RV_VERSION_REC_EST = "RV_VERSION_REC_EST";
	public static final String V_FECHA = "V_FECHA";
	public static final String RV_VERSION_ENV_SEG_DIR ="RV_VERSION_ENV_SEG_DIR";
	public static final String RV_VERSION_REC_SEG_DIR ="RV_VERSION_REC_SEG_DIR";

	private String rvVersion;
	private String vNomTabla;
	private String vFecha;

	public String getRvVersion() {
		return rvVersion;
	}

	public void setRvVersion(String rvVersion) {
		this.rvVersion = rvVersion;
	}

	public String getvNomTabla() {
		return vNomTabla;
	}

	public void setvNomTabla(String vNomTabla) {
		this.vNomTabla = vNomTabla;
	}

	public String getvFecha() {
		return vFecha;
	}

	public void setvFecha(String vFecha) {
		this.vFecha = vFecha;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(RV_VERSION, getRvVersion());
		contentValues.put(V_NOM_TABLA, getvNomTabla());
		contentValues.put(V_FECHA, getvFecha());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { RV_VERSION, V_NOM_TABLA, RV_VERSION_ENV,
				RV_VERSION_ENV_INC, RV_VERSION_ENV_EST,RV_VERSION_ENV_SEG_DIR,
				RV_VERSION_REC, RV_VERSION_REC_INC, RV_VERSION_REC_EST, RV_VERSION_REC_SEG_DIR,
				V_FECHA };
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		// Matches the table name exactly, with quotes doubled; there are no % wildcards, so
		// "ENVIOS" does not match "ENVIOS_X".
		String where = V_NOM_TABLA + " like '" + String.valueOf(getvNomTabla()).replace("'", "''") + "'";

		return where;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * Any code that reads getuGuid on this entity gets the version string, or null when no version
	 * is set.
	 */
	@Override
	public String getuGuid() {
		return rvVersion;
	}

	/**
	 * For table "ENVIOS" and version "42" this yields <SIS_VERSION V_NOM_TABLA='ENVIOS'
	 * RV_VERSION='42' />. A null field appears as the text null.
	 */
	public String getSincro() {
		String sincro = "<" + TABLE + " " + V_NOM_TABLA + "='" + getvNomTabla()
				+ "' " + RV_VERSION + "='" + getRvVersion() + "' />";

		return sincro;
	}

}
