/*
 * Holds one shipment's pending change, which of insert, update or delete applies, plus its GUID
 * and code, all fixed at construction with no setters.
 */
package com.bravodex.dinapaqreparto.entidades;

/**
 * Shipment notification holder, the counterpart of RecogidasNotificar. vCodEnvio is
 * cargo + origin + albaran.
 */
public class EnviosNotificar {

	/**
	 * Boxed flags may be null, and unboxing a null getter result in a condition throws
	 * NullPointerException.
	 */
	private Boolean boInsert;
	private Boolean boUpdate;
	private Boolean boDelete;
	private String uGuid;
	private String vCodEnvio;

	public EnviosNotificar(Boolean boInsert, Boolean boUpdate, Boolean boDelete, String uGuid, String vCodEnvio) {
		super();
		this.boInsert = boInsert;
		this.boUpdate = boUpdate;
		this.boDelete = boDelete;
		this.uGuid = uGuid;
		this.vCodEnvio = vCodEnvio;
	}

	public Boolean getBoInsert() {
		return boInsert;
	}

	public Boolean getBoUpdate() {
		return boUpdate;
	}

	public Boolean getBoDelete() {
		return boDelete;
	}

	public String getuGuid() {
		return uGuid;
	}

	public String getvCodEnvio() {
		return vCodEnvio;
	}
}
