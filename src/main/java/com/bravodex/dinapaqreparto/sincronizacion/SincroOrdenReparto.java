/*
 * Lists each shipment code with its delivery-order position as ENVIO elements, using the query
 * supplied by SincOrdenReparto. This class overrides getSincro directly instead of filling
 * abstractGetSincro. getSincro and abstractGetNodos share one pattern: open the adapter, load each
 * row into vCodEnvio and iOrdenReparto, render it, then close.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincOrdenReparto;

import java.util.ArrayList;
import java.util.List;

public class SincroOrdenReparto extends TipoSincro {

	public static final String NODE = "ENVIO";
	private String vCodEnvio;
	private int iOrdenReparto;
	private SincOrdenReparto entidad;

	public SincroOrdenReparto(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincOrdenReparto();
	}

	@Override
	public String getSincro() {
		StringBuilder sb = new StringBuilder();

		dbAdapter.openForThread(false);
		// The query text comes whole from entidad.getQuery, so its result must include the
		// V_COD_ENVIO and I_ORDEN columns read below.
		Cursor c = dbAdapter.query(entidad.getQuery());

		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				setvCodEnvio(c.getString(c.getColumnIndex("V_COD_ENVIO")));
				// I_ORDEN is read as an int, so it is written back as a plain decimal number.
				setiOrdenReparto(c.getInt(c.getColumnIndex("I_ORDEN")));

				sb.append(getFormatXml());
			}
		}

		c.close();
		dbAdapter.close();

		return sb.toString();
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> aux = new ArrayList<String>();

		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(entidad.getQuery());

		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				setvCodEnvio(c.getString(c.getColumnIndex("V_COD_ENVIO")));
				setiOrdenReparto(c.getInt(c.getColumnIndex("I_ORDEN")));

				aux.add(getFormatXml());
			}
		}

		c.close();
		dbAdapter.close();

		return aux;
	}

	@Override
	protected String abstractGetXml() {
		// Shipment code A1 with order 3 renders as <ENVIO V_COD_ENVIO='A1' I_ORDEN='3' />.
		return "<ENVIO V_COD_ENVIO='" + getvCodEnvio() +
				"' I_ORDEN='" + getiOrden() + "' />";
	}

	public String getvCodEnvio() {
		return vCodEnvio;
	}

	public void setvCodEnvio(String vCodEnvio) {
		this.vCodEnvio = vCodEnvio;
	}

	public int getiOrden() {
		return iOrdenReparto;
	}

	public void setiOrdenReparto(int iOrdenReparto) {
		this.iOrdenReparto = iOrdenReparto;
	}

	@Override
	protected String abstractGetSincro() {
		return null;
	}
}
