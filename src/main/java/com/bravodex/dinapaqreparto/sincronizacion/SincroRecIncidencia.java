/*
 * Sends pickup incidences that are not yet synced, taken from DETALLE_INCIDENCIAS rows marked
 * RECOGIDAS with B_SINC = 0. Each row's image file is encoded to base64 and rendered with its
 * GUIDs, file name and observation. getSincro concatenates the elements, while getNodos wraps each
 * element in its own SINC_IMAGENES block. getFormatXml drops a row whose image is missing or blank
 * by deleting it from the database and rendering nothing.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.DetalleIncidencias;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.Image2Base64;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class SincroRecIncidencia extends SincroIncidencia {
	public static final String NODE = "SINC_REC_INCIDENCIAS";
	private String uGuidInci;
	private String uGuidEnvRec;

	public SincroRecIncidencia(DBAdapter dbAdapter) {
		// Only the adapter is set; the GUID, file and image fields are filled row by row by the
		// loops below.
		this.dbAdapter = dbAdapter;
	}

	public String getuGuidInci() {
		return uGuidInci;
	}

	public void setuGuidInci(String uGuidInci) {
		this.uGuidInci = uGuidInci;
	}

	public String getuGuidEnvRec() {
		return uGuidEnvRec;
	}

	public void setuGuidEnvRec(String uGuidEnvRec) {
		this.uGuidEnvRec = uGuidEnvRec;
	}


	@Override
	public String getSincro() {
		StringBuilder sb = new StringBuilder();

		dbAdapter.openForThread(false);
		// Only rows with V_TABLA = 'RECOGIDAS' and B_SINC = 0 are read; getNodos repeats the same
		// query, so a change here must be made in both places.
		String query = "select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC from DETALLE_INCIDENCIAS where V_TABLA = 'RECOGIDAS' and B_SINC = 0 ";
		Cursor c = dbAdapter.query(query);
		if (c != null) {
			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {


					setuGuidEnvRec(c.getString(c.getColumnIndex("U_GUID_ENVREC")));
					setuGuidInci(c.getString(c.getColumnIndex("U_GUID_INCI")));
					setvNomFic(c.getString(c.getColumnIndex("V_NOM_FIC")));
					setvObs(c.getString(c.getColumnIndex("V_OBS")));
					// The image is read using the untrimmed V_NOM_FIC column, not getvNomFic, so a
					// name over 30 characters still finds its file.
					settImagen(Image2Base64.encodeTobase64(SincRecogidasIncidencia.getDirImagenes(), c.getString(c.getColumnIndex("V_NOM_FIC"))));


					sb.append(getFormatXml());
				}
			}

			c.close();
		}
		dbAdapter.close();

		return sb.toString();
	}

	@Override
	public List<String> getNodos() {
		List<String> aux = new ArrayList<String>();

		dbAdapter.openForThread(false);
		String query = "select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC from DETALLE_INCIDENCIAS where V_TABLA = 'RECOGIDAS' and B_SINC = 0 ";
		Cursor c = dbAdapter.query(query);
		if (c != null) {
			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

					setuGuidEnvRec(c.getString(c.getColumnIndex("U_GUID_ENVREC")));
					setuGuidInci(c.getString(c.getColumnIndex("U_GUID_INCI")));
					setvNomFic(c.getString(c.getColumnIndex("V_NOM_FIC")));
					setvObs(c.getString(c.getColumnIndex("V_OBS")));
					settImagen(Image2Base64.encodeTobase64(SincRecogidasIncidencia.getDirImagenes(), c.getString(c.getColumnIndex("V_NOM_FIC"))));

					// The wrapper is added even when getFormatXml returns "" for a missing image,
					// which gives <SINC_IMAGENES></SINC_IMAGENES> for that row.
					aux.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
				}
			}

			c.close();
		}
		dbAdapter.close();

		return aux;
	}


	@Override
	public String getFormatXml() {
		LogManager.getInstance().logInfo("Montando nodo recIncidencia " + getuGuidInci());
		// A blank or whitespace-only encoding counts as missing, the same as null.
		if (gettImagen() == null || gettImagen().trim().equals("")) {
			LogManager.getInstance().logError("No existe la imagen recIncidencia " + getuGuidInci() +
					", la eliminamos");
			DetalleIncidencias incidencia = new DetalleIncidencias();
			incidencia.setuGuid(getuGuidInci());
			incidencia.setuGuidEnvRec(getuGuidEnvRec());

			dbAdapter.openForThread(false);
			// The row is chosen by incidencia.getWhere, built from the incidence GUID and the
			// pickup GUID. The adapter is reopened here without closing, and the caller's loop
			// closes it after the last row.
			dbAdapter.delete(incidencia.getTable(), incidencia.getWhere(), null);
			return "";
		} else {
			// The patterns for { and } are replaced with nothing, so a GUID stored as {X} is sent
			// as X. Only V_OBS is passed through reemplazarCaracteresXML.
			return "<" + NODE + " " + DetalleIncidencias.U_GUID +
					"='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuidInci()) + "' " +
					"U_GUID_REC='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"},
					"", getuGuidEnvRec()) +
					"' V_NOM_FIC='" + getvNomFic() +
					"' V_OBS='" + Funciones.reemplazarCaracteresXML(getvObs()) +
					"' T_IMAGEN='" + gettImagen() +
					"' />";
		}
	}
}
