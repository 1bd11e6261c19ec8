/*
 * Records a delivery acknowledgement in SINC_FIRMAS_ACUSE: its own GUID, the shipment GUID, a
 * date, the signature text and a delivery type. The Entidad overrides supply the row, the column
 * list, a where clause on the record's own U_GUID and the table name. The static getWhereDelete
 * filters on the shipment GUID instead, so all acknowledgements of one shipment can be addressed
 * at once.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincFirmasAcuse extends Entidad {

	public static final String TABLE = "SINC_FIRMAS_ACUSE";

	public static final String T_FIRMA = "T_FIRMA";
	public static final String U_GUID_ENV = "U_GUID_ENV";
	public static final String D_FEC = "D_FEC";
	public static final String V_TIPO_ENTREGA = "V_TIPO_ENTREGA";

	/**
	 * Values for V_TIPO_ENTREGA: "E" marks a delivery recorded without a signature and "F" one
	 * with a signature. setvTipoEntrega does not check which value it receives.
	 */
	public static final String TIPO_ENTREGA_SIN_FIRMA = "E";
	public static final String TIPO_ENTREGA_CON_FIRMA = "F";

	private String tFirma;
	/**
	 * This field is written to the U_GUID_ENV column, although the field and its accessors use the
	 * longer name uGuidEnvio.
	 */
	private String uGuidEnvio;
	private String dFec;
	private String vTipoEntrega;

	public String gettFirma() {
		return tFirma;
	}

	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}

	public String getuGuidEnvio() {
		return uGuidEnvio;
	}

	public void setuGuidEnvio(String uGuidEnvio) {
		this.uGuidEnvio = uGuidEnvio;
	}

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public String getvTipoEntrega() {
		return vTipoEntrega;
	}

	public void setvTipoEntrega(String vTipoEntrega) {
		this.vTipoEntrega = vTipoEntrega;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(U_GUID, getuGuid());
		contentValues.put(T_FIRMA, gettFirma());
		contentValues.put(U_GUID_ENV, getuGuidEnvio());
		contentValues.put(D_FEC, getdFec());
		contentValues.put(V_TIPO_ENTREGA, getvTipoEntrega());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { U_GUID, T_FIRMA, U_GUID_ENV, D_FEC, V_TIPO_ENTREGA };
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
	
	/**
	 * Filters on U_GUID_ENV with a substring match. An acknowledgement is selected if the
	 * shipment GUID it belongs to contains the given shipment GUID.
	 */
	public static String getWhereDelete(String uGuidEnv){
		// Doubling single quotes keeps a GUID with an apostrophe inside the literal; for example
		// a'b becomes the pattern '%a''b%'.
		String where =  U_GUID_ENV + " like '%" + String.valueOf(uGuidEnv).replace("'", "''") + "%'";
	
		return where;
	}

}
