/*
 * Has the same shape as VarGenInciAusenteMotivos but for VAR_GEN_INCI_NAM_MOTIVOS: an integer id,
 * a reason text and the GUID. These are handed to Entidad through the values, the field list, a
 * GUID where clause and the table name.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class VarGenInciNamMotivos extends Entidad {

	public static final String TABLE = "VAR_GEN_INCI_NAM_MOTIVOS";
	
	public static final String I_ID = "I_ID";
	public static final String V_MOTIVO = "V_MOTIVO";
	
	/**
	 * An id that was never set stays 0 and is stored as 0 in I_ID.
	 */
	private int iId;
	private String vMotivo;
	
	public int getiId() {
		return iId;
	}
	public void setiId(int iId) {
		this.iId = iId;
	}
	public String getvMotivo() {
		return vMotivo;
	}
	public void setvMotivo(String vMotivo) {
		this.vMotivo = vMotivo;
	}
	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(I_ID, getiId());
		initialValues.put(V_MOTIVO,getvMotivo());
		initialValues.put(Entidad.U_GUID, getuGuid());
		return initialValues;
	}
	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractFields()
	 */
	@Override
	protected String[] getAbstractFields() {
		// Matches getAbstractValues column for column and in the same order.
		String[] fields = {I_ID,V_MOTIVO,U_GUID};
		return fields;
	}
	/* (non-Javadoc)
	 * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractWhere()
	 */
	@Override
	protected String getAbstractWhere() {
		// The row is found by GUID only, so two rows sharing an I_ID stay distinct.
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
