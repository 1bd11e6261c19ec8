package com.bravodex.dinapaqreparto.utils;

/**
 * Parametro con nombre: de una llamada al servicio web o un extra de un intent. Quien lo usa toma
 * getValor().toString().
 */
public class TipoParametro {

	private String id;
	private Object valor;

	public TipoParametro(String id, Object valor) {
		this.id = id;
		this.valor = valor;
	}

	public String getId() {
		return id;
	}

	public Object getValor() {
		return valor;
	}

}
