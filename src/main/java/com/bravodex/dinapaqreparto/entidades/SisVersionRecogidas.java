/*
 * Holds four pickup-side version strings for a SIS_VERSION row, mirroring the shipment holder.
 * getSincro renders them as one SIS_VERSION element string, and getAbstractValues renders them as
 * ContentValues keyed by column. The table name and the date are read from SisVersion getters at
 * call time.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SisVersionRecogidas extends SisVersion{
	private String rvVersionRec;
	private String rvVersionRecInc;
	private String rvVersionRecEst;
	private String rvVersionRecSegDir;
	
	public String getRvVersionRec() {
		return rvVersionRec;
	}
	public void setRvVersionRec(String rvVersionRec) {
		this.rvVersionRec = rvVersionRec;
	}
	public String getRvVersionRecInc() {
		return rvVersionRecInc;
	}
	public void setRvVersionRecInc(String rvVersionRecInc) {
		this.rvVersionRecInc = rvVersionRecInc;
	}
	public String getRvVersionRecEst() {
		return rvVersionRecEst;
	}
	public void setRvVersionRecEst(String rvVersionRecEst) {
		this.rvVersionRecEst = rvVersionRecEst;
	}
	public String getRvVersionRecSegDir() {
		return rvVersionRecSegDir;
	}
	public void setRvVersionRecSegDir(String rvVersionRecSegDir) {
		this.rvVersionRecSegDir = rvVersionRecSegDir;
	}
	/**
	 * Attributes are emitted in the order REC, REC_EST, REC_INC, REC_SEG_DIR. Values go in
	 * unchanged between single quotes, and a null field prints as null.
	 */
	@Override
	public String getSincro() {
		return "<SIS_VERSION V_NOM_TABLA = '"+getvNomTabla()+"' RV_VERSION_REC ='"+getRvVersionRec()+"' RV_VERSION_REC_EST ='"+getRvVersionRecEst()+"' RV_VERSION_REC_INC ='"+getRvVersionRecInc()+"' RV_VERSION_REC_SEG_DIR ='"+getRvVersionRecSegDir()+"' />";
	}
	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
	 */
	@Override
	protected ContentValues getAbstractValues() {
        // Besides the attributes getSincro emits, this also adds V_FECHA from the superclass.
        ContentValues initialValues = new ContentValues();
        initialValues.put("V_NOM_TABLA", getvNomTabla());
        initialValues.put("RV_VERSION_REC", getRvVersionRec());
        initialValues.put("RV_VERSION_REC_EST", getRvVersionRecEst());
        initialValues.put("RV_VERSION_REC_INC", getRvVersionRecInc());
        initialValues.put("RV_VERSION_REC_SEG_DIR", getRvVersionRecSegDir());
        initialValues.put("V_FECHA", getvFecha());
        return initialValues;
	}		
}
