/*
 * Pairs a service code with its description, and toString returns the description, so any text
 * rendering of the object shows vDes (null if unset) rather than the code.
 */
package com.bravodex.dinapaqreparto.entidades;

public class TipoServicio {
	
	
	private String vCod;
	private String vDes;
	
	
	
	public TipoServicio(String vCod, String vDes) {
		super();
		this.vCod = vCod;
		this.vDes = vDes;
	}
	public String getvCod() {
		return vCod;
	}
	public void setvCod(String vCod) {
		this.vCod = vCod;
	}
	public String getvDes() {
		return vDes;
	}
	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
	@Override
	public String toString() {
		return vDes;
	}
	

}
