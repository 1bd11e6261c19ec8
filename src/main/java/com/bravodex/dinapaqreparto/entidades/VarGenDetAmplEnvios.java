/*
 * Maps a VAR_GEN_DET_AMPL_ENVIOS row for Entidad: a field name, its description, a visibility
 * value and the GUID. The last two overrides supply GUID-based row selection and the table name.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class VarGenDetAmplEnvios extends Entidad {

	public static final String TABLE = "VAR_GEN_DET_AMPL_ENVIOS";
	
	public static final String V_CAMPO = "V_CAMPO";
	public static final String V_DES = "V_DES";
	public static final String B_VISIBLE = "B_VISIBLE";
	
	private String vCampo;
	private String vDes;
	/**
	 * Visibility is kept as a String, not a boolean, and is written unchanged; what text means
	 * visible is decided by whoever reads it.
	 */
	private String bVisible;
	
	public String getvCampo() {
		return vCampo;
	}
	public void setvCampo(String vCampo) {
		this.vCampo = vCampo;
	}
	public String getvDes() {
		return vDes;
	}
	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
	public String getbVisible() {
		return bVisible;
	}
	public void setbVisible(String bVisible) {
		this.bVisible = bVisible;
	}
	
	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(V_CAMPO,getvCampo());
		initialValues.put(V_DES,getvDes());
		initialValues.put(B_VISIBLE,getbVisible());
		initialValues.put(Entidad.U_GUID, getuGuid());
		return initialValues;
	}

	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractFields()
	 */
	@Override
	protected String[] getAbstractFields() {
		// Lists the same four columns, in the same order, as getAbstractValues.
		String[] fields = {V_CAMPO,V_DES,B_VISIBLE,U_GUID};
		return fields;
	}

	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractWhere()
	 */
	@Override
	protected String getAbstractWhere() {
		// The GUID alone identifies the row; V_CAMPO is not part of the match.
		return U_GUID+" like '"+getuGuid()+"'";
	}

	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractTable()
	 */
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}
