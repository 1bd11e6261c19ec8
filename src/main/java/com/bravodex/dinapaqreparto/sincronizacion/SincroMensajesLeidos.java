/*
 * Turns every row of the SincMensajesLeidos table into a SINC_MENSAJES_LEIDOS element carrying the
 * row's GUID and date. abstractGetSincro concatenates the elements, and abstractGetNodos returns
 * them one per list entry. Both loops store the row in the inherited uGuid and dFec fields and
 * render it before moving on, and both open and close the adapter themselves.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;

import java.util.ArrayList;
import java.util.List;

public class SincroMensajesLeidos extends TipoSincro {

	public static final String NODE = "SINC_MENSAJES_LEIDOS";
	private SincMensajesLeidos entidad;

	public SincroMensajesLeidos(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincMensajesLeidos();
	}

	@Override
	protected String abstractGetSincro() {
		StringBuilder sb = new StringBuilder();

		dbAdapter.openForThread(false);
		// The GUID column is read through the SincMensajesLeidos.U_GUID constant, so it stays in
		// step with the attribute name written by abstractGetXml.
		Cursor c = dbAdapter.query(true, entidad.getTable(),
				entidad.getFields(), null, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				setuGuid(c.getString(c.getColumnIndex(SincMensajesLeidos.U_GUID)));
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
		// The attribute name comes from the same constant used to read the cursor, giving
		// <SINC_MENSAJES_LEIDOS U_GUID-constant='g' D_FEC='d' />.
		return "<" + NODE + " " + SincMensajesLeidos.U_GUID + "='" + getuGuid() +
				"' D_FEC='" + getdFec() + "' />";
	}

	@Override
	protected List<String> abstractGetNodos() {
		// One rendered element per row, in cursor order; an empty table gives an empty list.
		List<String> aux = new ArrayList<String>();

		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(),
				entidad.getFields(), null, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				setuGuid(c.getString(c.getColumnIndex(SincMensajesLeidos.U_GUID)));
				setdFec(c.getString(c.getColumnIndex("D_FEC")));

				aux.add(getFormatXml());
			}
		}

		c.close();
		dbAdapter.close();

		return aux;
	}
}
