/*
 * Turns every row of the SincMensajes table into a self-closing SINC_MENSAJES element. getSincro
 * returns one concatenated string, and getNodos returns a list with one element per row. Both
 * loops load the row into the vMensaje and dFec fields and render it before the cursor moves on.
 * Each call opens the adapter and closes it again when it is done.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincMensajes;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroMensajes extends TipoSincro {

	public static final String NODE = "SINC_MENSAJES";
	private String vMensaje;
	/**
	 * Supplies the table name and column list for both queries; the columns V_MENSAJE and D_FEC
	 * are read by name from its result.
	 */
	private SincMensajes entidad;

	public SincroMensajes(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincMensajes();
	}

	public String getvMensaje() {
		// A 300-character message is cut to its first 249 characters, and the cut version is also
		// stored back in the field.
		if (vMensaje != null && !vMensaje.isEmpty() &&
				vMensaje.length() > 250) {
			vMensaje = vMensaje.substring(0, 249);
		}
		return vMensaje;
	}

	public void setvMensaje(String vMensaje) {
		this.vMensaje = vMensaje;
	}

	@Override
	protected String abstractGetSincro() {
		StringBuilder sb = new StringBuilder();

		// Every filter argument is null, so the query returns the table as entidad defines it, and
		// the adapter is closed before returning.
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(),
				entidad.getFields(), null, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				// The message is escaped when rendered because it goes inside a single-quoted
				// attribute. A message over 250 characters is shortened by getvMensaje.
				setvMensaje(c.getString(c
						.getColumnIndex("V_MENSAJE")));
				setdFec(c.getString(c.getColumnIndex("D_FEC")));

				sb.append(getFormatXml());

			}
		}

		c.close();
		dbAdapter.close();

		return sb.toString();
	}

	@Override
	protected String abstractGetXml() {
		// A row with message "Hola" and date d renders as <SINC_MENSAJES V_MENSAJE='Hola'
		// D_FEC='d' />.
		return "<" + NODE + " V_MENSAJE='" + Funciones.reemplazarCaracteresXML(getvMensaje()) +
				"' D_FEC='" + getdFec() + "' />";
	}

	@Override
	protected List<String> abstractGetNodos() {
		// Same query and row loading as abstractGetSincro, but the elements are kept apart so that
		// each element can be handled on its own.
		List<String> aux = new ArrayList<String>();

		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(),
				entidad.getFields(), null, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				setvMensaje(c.getString(c
						.getColumnIndex("V_MENSAJE")));
				setdFec(c.getString(c.getColumnIndex("D_FEC")));

				aux.add(getFormatXml());
			}
		}

		c.close();
		dbAdapter.close();

		return aux;
	}
}
