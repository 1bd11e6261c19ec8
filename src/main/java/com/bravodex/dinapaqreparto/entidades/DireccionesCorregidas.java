package com.bravodex.dinapaqreparto.entidades;

/**
 * Shipment or pickup whose address the office corrected. strCodigo is cargo + origin + albaran
 * (22 characters) for a shipment and V_COD (10 characters) for a pickup.
 */
public class DireccionesCorregidas {

	private String strCodigo;
	private String strGuid;
	private String strDireccion;

	public DireccionesCorregidas(String strCodigo, String strGuid, String strDireccion) {
		super();
		this.strCodigo = strCodigo;
		this.strGuid = strGuid;
		this.strDireccion = strDireccion;
	}

	public String getStrCodigo() {
		return strCodigo;
	}

	public String getStrDireccion() {
		return strDireccion;
	}
}
