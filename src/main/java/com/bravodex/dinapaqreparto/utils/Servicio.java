package com.bravodex.dinapaqreparto.utils;

import java.util.List;

/**
 * Describe una llamada al servicio web: url base, metodo y parametros. ConexionSw deja en error
 * el motivo del ultimo fallo.
 */
public class Servicio {

	private String url;
	private String metodo;
	// Null when the method takes no parameters.
	private List<TipoParametro> parametros;
	private String error;

	public Servicio(String url, String metodo) {
		this.url = url;
		this.metodo = metodo;
	}

	public Servicio(String url, String metodo, List<TipoParametro> parametros) {
		this(url, metodo);
		this.parametros = parametros;
	}

	public String getUrl() {
		return url;
	}

	public String getMetodo() {
		return metodo;
	}

	public List<TipoParametro> getParametros() {
		return parametros;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
