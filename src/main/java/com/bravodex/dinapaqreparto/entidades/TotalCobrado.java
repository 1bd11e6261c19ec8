/*
 * Keeps three collected amounts as floats that start at 0, and reports their sum on demand.
 */
package com.bravodex.dinapaqreparto.entidades;

/**
 * Esta clase almacena los totales cobrados por tipo
 */
public class TotalCobrado {
	
	private float fReembolsos = 0;
	private float fCobClientes = 0;
	private float fPortesDebidos = 0;
	
	public float getfReembolsos() {
		return fReembolsos;
	}
	public void setfReembolsos(float fReembolsos) {
		this.fReembolsos = fReembolsos;
	}
	public float getfCobClientes() {
		return fCobClientes;
	}
	public void setfCobClientes(float fCobClientes) {
		this.fCobClientes = fCobClientes;
	}
	public float getfPortesDebidos() {
		return fPortesDebidos;
	}
	public void setfPortesDebidos(float fPortesDebidos) {
		this.fPortesDebidos = fPortesDebidos;
	}
	/**
	 * The sum is recomputed on each call, never stored. For example, 10.5 + 20 + 4.5 gives 35.0,
	 * subject to float rounding.
	 */
	public float getfTotal() {
		return fReembolsos+fCobClientes+fPortesDebidos;
	}
		

}
