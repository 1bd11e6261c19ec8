/*
 * Holds a GPS fix for SINC_POSICION_GPS: date, latitude and longitude, all as strings.
 * getAbstractValues and getAbstractFields carry just those three columns, and the where clause is
 * built from the base class GUID.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincPosicionGPS extends Entidad {

	public static final String TABLE = "SINC_POSICION_GPS";
	public static final String D_FEC = "D_FEC";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";

	/**
	 * Coordinates are kept as text and stored unchanged; no parsing or range check happens here.
	 */
	private String vLatitud;
	private String vLongitud;
	private String dFec;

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

	public String getdFec() {
		return dFec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(D_FEC, getdFec());
		contentValues.put(V_LATITUD, getvLatitud());
		contentValues.put(V_LONGITUD, getvLongitud());

		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = { D_FEC, V_LATITUD, V_LONGITUD };
		return campos;
	}
	@Override
	protected String getAbstractWhere(){
		// There are no % wildcards here, so the U_GUID value must match the whole pattern rather
		// than contain it. Quotes are doubled, and a null GUID becomes the text "null".
		String where =  U_GUID + " like '" + String.valueOf(getuGuid()).replace("'", "''") + "'";
		
		return where;
	}
	@Override
	protected String getAbstractTable(){	
		return TABLE;
	
	}

}
