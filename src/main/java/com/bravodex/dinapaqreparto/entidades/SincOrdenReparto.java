package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

/**
 * Carries a shipment code and its position in the delivery order. getQuery reads both from ENVIOS,
 * and its column aliases match V_COD_ENVIO and I_ORDEN, the names used by getAbstractValues and
 * getAbstractFields.
 */
public class SincOrdenReparto extends Entidad {

	public static final String V_COD_ENVIO = "V_COD_ENVIO";	
	public static final String I_ORDEN = "I_ORDEN";
	
	private String vCodEnvio;
	private int iOrdenReparto;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(V_COD_ENVIO, getvCodEnvio());
		contentValues.put(I_ORDEN, getiOrdenReparto());

		return contentValues;
	}
	
	@Override
	protected String[] getAbstractFields() {
		String[] campos = { V_COD_ENVIO, I_ORDEN };
		return campos;
	}
	
	@Override
	protected String getAbstractWhere(){
		// Builds an exact pattern on the shipment code without wildcards; quotes in the code are
		// doubled.
		String where =  V_COD_ENVIO + " like '" + String.valueOf(getvCodEnvio()).replace("'", "''") + "'";
		
		return where;
	}
	
	@Override
	protected String getAbstractTable(){	
		return null;
	
	}
	
	/**
	 * The int field is boxed on return, so this never yields null, and an unset order reads as 0.
	 */
	public Integer getiOrdenReparto() {
		return iOrdenReparto;
	}

	public void setiOrdenReparto(int iOrdenReparto) {
		this.iOrdenReparto = iOrdenReparto;
	}

	public String getvCodEnvio() {
		return vCodEnvio;
	}

	public void setvCodEnvio(String vCodEnvio) {
		this.vCodEnvio = vCodEnvio;
	}

	public String getQuery(){
		// The shipment code is the concatenation of three ENVIOS columns. For example,
		// V_COD_AGE_CARGO "01", V_COD_AGE_ORI "02" and V_ALBARAN "123" give "0102123". Rows come
		// back sorted by I_ORDEN_REPARTO.
		return "select I_ORDEN_REPARTO as  I_ORDEN, (V_COD_AGE_CARGO || V_COD_AGE_ORI || V_ALBARAN) as V_COD_ENVIO from ENVIOS order by I_ORDEN_REPARTO";
	}
	
}
