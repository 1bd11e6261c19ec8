package com.bravodex.dinapaqreparto.entidades;

/**
 * Clase Resumen usada para representar el resumen de los repartos de un tipo 
 * de servicio en concreto.
 * 
 */
public class Resumen {
	
	/**
	 *	ATRIBUTOS
	 */	
	// Tipo de servicio
	private TipoServicio tipoServicio;

	// Envios	
	private Integer enviosPendientes;
	/**
	 * Counts are boxed Integer. If any is set to null, the getTotal* methods throw
	 * NullPointerException when unboxing.
	 */
	private Integer enviosConIncidentas;
	private Integer enviosRealizados;
	
	// Recogidas
	private Integer recogidasPendientes;
	private Integer recogidasConIncidentas;
	private Integer recogidasRealizadas;
	private Integer recogidasLeidas;

	/**
	 * CONSTRUCTORES
	 */
	
	/**
	 * Constructor de la clase Resumen al que hay que pasarle el tipo de servicio.
	 * Se inicializan todos los contadores a cero.
	 * @param tipoServicio
	 */
	public Resumen(TipoServicio tipoServicio){
		// Every counter starts at 0, so the totals can be summed before any setter runs.
		super();
		this.tipoServicio = tipoServicio;
				
		enviosPendientes = 0;
		enviosConIncidentas = 0;
		enviosRealizados = 0;
		recogidasPendientes = 0;
		recogidasConIncidentas = 0;
		recogidasRealizadas = 0;
		recogidasLeidas = 0;
	}
	
	/**
	 * MÉTODOS
	 */
	
	/**
	 * Devuelve el tipo de servicio
	 * @return TipoServicio
	 */
	public TipoServicio getTipoServicio() {
		return tipoServicio;
	}

	/**
	 * Establece el tipo de servicio
	 * @param tipoServicio
	 */
	public void setTipoServicio(TipoServicio tipoServicio) {
		this.tipoServicio = tipoServicio;
	}
	
	/**
	 * Devuelve el número de envíos pendientes
	 * @return Integer
	 */
	public Integer getEnviosPendientes() {
		return enviosPendientes;
	}
	
	/**
	 * Establece el número de envíos pendientes
	 * @param enviosPendientes
	 */
	public void setEnviosPendientes(Integer enviosPendientes) {
		this.enviosPendientes = enviosPendientes;
	}
	
	/**
	 * Devuelve el número de envíos con incidentas
	 * @return Integer
	 */
	public Integer getEnviosConIncidentas() {
		return enviosConIncidentas;
	}
	
	/**
	 * Establece el número de envíos con incidentas
	 * @param enviosConIncidentas
	 */
	public void setEnviosConIncidentas(Integer enviosConIncidentas) {
		this.enviosConIncidentas = enviosConIncidentas;
	}
	
	/**
	 * Devuelve el número de envíos realizados 
	 * @return Integer
	 */
	public Integer getEnviosRealizados() {
		return enviosRealizados;
	}
	
	/**
	 * Establece el número de envíos realizados
	 * @param enviosRealizados
	 */
	public void setEnviosRealizados(Integer enviosRealizados) {
		this.enviosRealizados = enviosRealizados;
	}
	
	/**
	 * Devuelve el número de recogidas leidas 
	 * @return Integer
	 */
	public Integer getRecogidasLeidas() {
		return recogidasLeidas;
	}
	
	/**
	 * Establece el número de recogidas leidas 
	 * @param recogidasLeidas
	 */
	public void setRecogidasLeidas(Integer recogidasLeidas) {
		this.recogidasLeidas = recogidasLeidas;
	}
	
	/**
	 * Devuelve el número de recogidas pendientes 
	 * @return Integer
	 */
	public Integer getRecogidasPendientes() {
		return recogidasPendientes;
	}
	
	/**
	 * Establece el número de recogidas pendientes
	 * @param recogidasPendientes
	 */
	public void setRecogidasPendientes(Integer recogidasPendientes) {
		this.recogidasPendientes = recogidasPendientes;
	}
	
	/**
	 * Devuelve el número de recogidas con incidentas
	 * @return Integer
	 */
	public Integer getRecogidasConIncidentas() {
		return recogidasConIncidentas;
	}
	
	/**
	 * Establece el número de recogidas con incidentas
	 * @param recogidasConIncidentas
	 */
	public void setRecogidasConIncidentas(Integer recogidasConIncidentas) {
		this.recogidasConIncidentas = recogidasConIncidentas;
	}
	
	/**
	 * Devuelve el número de recogidas realizadas 
	 * @return Integer
	 */
	public Integer getRecogidasRealizadas() {
		return recogidasRealizadas;
	}
	
	/**
	 * Establece el número de recogidas realizadas
	 * @param recogidasRealizadas
	 */
	public void setRecogidasRealizadas(Integer recogidasRealizadas) {
		this.recogidasRealizadas = recogidasRealizadas;
	}

	/**
	 * Envios have three states, so their total is the sum of incident, pending and realized.
	 */
	public Integer getTotalEnvios() {
		return getEnviosConIncidentas() + getEnviosPendientes() + getEnviosRealizados();
	}

	/**
	 * Recogidas add a fourth state, leidas, to the same sum. Example: 2 incident + 3 pending + 4
	 * realized + 1 read gives 10.
	 */
	public Integer getTotalRecogidas() {
		return getRecogidasConIncidentas() + getRecogidasPendientes() + getRecogidasRealizadas() + getRecogidasLeidas();
	}

	/**
	 * Sum of both totals. Example: 9 envios plus 10 recogidas gives 19.
	 */
	public Integer getTotal() {
		return getTotalEnvios() + getTotalRecogidas();
	}
	
	
	
}
