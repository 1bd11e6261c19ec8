package com.bravodex.dinapaqreparto.entidades;

/**
 * Field offered by the filter and sort spinners: the SQL column and the label shown for it.
 * An empty vCod means no field.
 */
public class CampoFiltro {

	private String vCod;
	private String vDes;

	public CampoFiltro(String vCod, String vDes) {
		this.vCod = vCod;
		this.vDes = vDes;
	}

	public String getvCod() {
		return vCod;
	}

	@Override
	public String toString() {
		return vDes;
	}
}
