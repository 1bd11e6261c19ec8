/*
 * Holds the shipment-side version strings of a SIS_VERSION row and renders them in two forms:
 * getSincro builds one SIS_VERSION element string, and getAbstractValues builds ContentValues
 * keyed by column name. Both read the table name through the SisVersion getter, and
 * getAbstractValues also reads the date. Whatever the superclass holds at call time is what gets
 * written. The setters only store strings; no value is checked or parsed here.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SisVersionEnvios extends SisVersion{

	private String rvVersionEnv;
	private String rvVersionEnvInc;
	private String rvVersionEnvEst;
	private String rvVersionEnvSegDir;
	private String rvVersionEnvPlanRutas;
	
	public String getRvVersionEnv() {
		return rvVersionEnv;
	}
	public void setRvVersionEnv(String rvVersionEnv) {
		this.rvVersionEnv = rvVersionEnv;
	}
	public String getRvVersionEnvInc() {
		return rvVersionEnvInc;
	}
	public void setRvVersionEnvInc(String rvVersionEnvInc) {
		this.rvVersionEnvInc = rvVersionEnvInc;
	}
	public String getRvVersionEnvEst() {
		return rvVersionEnvEst;
	}
	public void setRvVersionEnvEst(String rvVersionEnvEst) {
		this.rvVersionEnvEst = rvVersionEnvEst;
	}
	public String getRvVersionEnvSegDir() {
		return rvVersionEnvSegDir;
	}
	public void setRvVersionEnvSegDir(String rvVersionEnvSegDir) {
		this.rvVersionEnvSegDir = rvVersionEnvSegDir;
	}
	
	public String getRvVersionEnvPlanRutas() {
		return rvVersionEnvPlanRutas;
	}
	public void setRvVersionEnvPlanRutas(String rvVersionEnvPlanRutas) {
		this.rvVersionEnvPlanRutas = rvVersionEnvPlanRutas;
	}

	/**
	 * Each value is concatenated between single quotes exactly as held, so a null field appears as
	 * the text null. For example, table ENVIOS with version 12 yields V_NOM_TABLA = 'ENVIOS'
	 * RV_VERSION_ENV ='12' followed by the other attributes.
	 */
	@Override
	public String getSincro() {
		return "<SIS_VERSION V_NOM_TABLA = '"+getvNomTabla()+"' RV_VERSION_ENV ='"+getRvVersionEnv()+"' RV_VERSION_ENV_EST ='"+getRvVersionEnvEst()+"' RV_VERSION_ENV_INC ='"+getRvVersionEnvInc()+"' RV_VERSION_ENV_SEG_DIR ='"+getRvVersionEnvSegDir()+"' />";
	}	

	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
	 */
	@Override
	protected ContentValues getAbstractValues() {
        // Keys are column names. V_FECHA comes from the superclass date, which getSincro leaves
        // out.
        ContentValues initialValues = new ContentValues();
        initialValues.put("V_NOM_TABLA", getvNomTabla());
        initialValues.put("RV_VERSION_ENV_EST", getRvVersionEnvEst());
        initialValues.put("RV_VERSION_ENV", getRvVersionEnv());
        initialValues.put("RV_VERSION_ENV_INC", getRvVersionEnvInc());	
        initialValues.put("RV_VERSION_ENV_SEG_DIR", getRvVersionEnvSegDir());	
        initialValues.put("V_FECHA", getvFecha());
        return initialValues;
	}
}
