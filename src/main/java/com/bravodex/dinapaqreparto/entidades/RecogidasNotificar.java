/*
 * Plain holder that pairs a pickup's guid and code with three flags that mark whether it should be
 * notified as an insert, an update or a delete.
 */
package com.bravodex.dinapaqreparto.entidades;

public class RecogidasNotificar {
	
	/**
	 * The flags are boxed Boolean, so the no-argument constructor leaves them null. Unboxing one
	 * in a condition before it is set throws NullPointerException.
	 */
	private Boolean boInsert;
	private Boolean boUpdate;
    private Boolean boDelete;
	private String uGuid;
	private String vCodRec;
	
	public Boolean getBoInsert() {
		return boInsert;
	}


	public void setBoInsert(Boolean boInsert) {
		this.boInsert = boInsert;
	}


	public Boolean getBoUpdate() {
		return boUpdate;
	}


	public void setBoUpdate(Boolean boUpdate) {
		this.boUpdate = boUpdate;
	}

    public Boolean getBoDelete() {
        return boDelete;
    }

    public void setBoDelete(Boolean boDelete) {
        this.boDelete = boDelete;
    }

	public RecogidasNotificar() {
		super();
	}


	/**
	 * Sets all five fields directly. Nothing stops several flags from being true at once.
	 */
	public RecogidasNotificar(Boolean boInsert, Boolean boUpdate, Boolean boDelete, String uGuid, String vCodRec) {
		super();
		this.boInsert = boInsert;
		this.boUpdate = boUpdate;
        this.boDelete = boDelete;
		this.uGuid = uGuid;
		this.vCodRec = vCodRec;
	}

	public String getuGuid() {
		return uGuid;
	}

	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}

	public String getvCodRec() {
		return vCodRec;
	}

	public void setvCodRec(String vCodRec) {
		this.vCodRec = vCodRec;
	}
}
