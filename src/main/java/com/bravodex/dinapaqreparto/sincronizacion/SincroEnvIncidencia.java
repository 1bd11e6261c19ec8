/*
 * Collects the incident photos attached to deliveries that are still unsynced: it reads
 * DETALLE_INCIDENCIAS rows with V_TABLA 'ENVIOS' and B_SINC 0 and turns each one into a
 * SINC_ENV_INCIDENCIAS XML element that carries the image as Base64. getSincro joins all the
 * elements into one string, while getNodos returns one SINC_IMAGENES-wrapped element per row. Both
 * loops copy each row's columns into this object's fields and then call getFormatXml, which reads
 * them back, so the setters must run first. A row whose image gives no data is deleted from the
 * table instead of being sent.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.DetalleIncidencias;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.Image2Base64;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class SincroEnvIncidencia extends SincroIncidencia {
    /**
     * Per-row scratch values, overwritten for each cursor row and read by getFormatXml to fill
     * U_GUID and U_GUID_ENV.
     */
    private String uGuidInci;
    private String uGuidEnvRec;

    public static final String NODE = "SINC_ENV_INCIDENCIAS";

    public SincroEnvIncidencia(DBAdapter dbAdapter) {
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
        StringBuilder strBuilder = new StringBuilder();

        dbAdapter.openForThread(false);
        // Only ENVIOS rows with B_SINC 0 are picked; getNodos repeats the same query, so any
        // change to the filter has to be made in both places.
        StringBuilder strQuery = new StringBuilder().append("select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, " + "V_TABLA, B_SINC from DETALLE_INCIDENCIAS ")
                .append("where V_TABLA = 'ENVIOS' and B_SINC = 0 ");
        Cursor cursor = dbAdapter.query(strQuery.toString());

        if (cursor != null) {
            // A null cursor or zero rows leaves the builder empty, so the method returns an empty
            // string.
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    this.setuGuidInci(cursor.getString(cursor.getColumnIndex("U_GUID_INCI")));
                    this.setuGuidEnvRec(cursor.getString(cursor.getColumnIndex("U_GUID_ENVREC")));
                    this.setvNomFic(cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                    // V_OBS is escaped in getFormatXml, after getvObs shortens it, because it is
                    // written inside a single-quoted XML attribute.
                    this.setvObs(cursor.getString(cursor.getColumnIndex("V_OBS")));
                    // The image is read from SincEnviosIncidencia.getDirImagenes() with the row's
                    // V_NOM_FIC as the file name; if the encoding is null or blank, getFormatXml
                    // drops the row.
                    this.settImagen(Image2Base64.encodeTobase64(SincEnviosIncidencia.getDirImagenes(),
                            cursor.getString(cursor.getColumnIndex("V_NOM_FIC"))));

                    // Elements are appended with no separator, so three rows give three
                    // self-closed elements back to back.
                    strBuilder.append(this.getFormatXml());
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        dbAdapter.close();
        return strBuilder.toString();
    }

    @Override
    public List<String> getNodos() {
        List<String> listDatos = new ArrayList<>();

        dbAdapter.openForThread(true);
        StringBuilder strQuery = new StringBuilder().append("select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, " + "V_TABLA, B_SINC from DETALLE_INCIDENCIAS ")
                .append("where V_TABLA = 'ENVIOS' and B_SINC = 0 ");

        Cursor cursor = dbAdapter.query(strQuery.toString());

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    this.setuGuidInci(cursor.getString(cursor.getColumnIndex("U_GUID_INCI")));
                    this.setuGuidEnvRec(cursor.getString(cursor.getColumnIndex("U_GUID_ENVREC")));
                    this.setvNomFic(cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                    this.setvObs(cursor.getString(cursor.getColumnIndex("V_OBS")));
                    this.settImagen(Image2Base64.encodeTobase64(SincEnviosIncidencia.getDirImagenes(),
                            cursor.getString(cursor.getColumnIndex("V_NOM_FIC"))));

                    // Each element gets its own SINC_IMAGENES wrapper; when getFormatXml returns
                    // an empty string for a missing image, the list still receives an empty
                    // <SINC_IMAGENES></SINC_IMAGENES> entry.
                    listDatos.add("<SINC_IMAGENES>" + this.getFormatXml() + "</SINC_IMAGENES>");
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        dbAdapter.close();
        return listDatos;
    }

    @Override
    public String getFormatXml() {
        LogManager.getInstance().logInfo("Montando nodo envIncidencia " + this.getuGuid());

        // A null image and an image made only of whitespace are treated alike, because trim
        // reduces the latter to an empty string.
        if ((this.gettImagen() == null) || (this.gettImagen().trim().equals(""))) {
            // borramos la incidencia porque no existe la imagen
            LogManager.getInstance().logError("No existe la imagen envIncidencia " + this.getuGuid() + ", la eliminamos");
            // The delete key is built from the current row's incident GUID and delivery GUID,
            // passed through DetalleIncidencias.getWhere.
            DetalleIncidencias detalleIncidencias = new DetalleIncidencias();
            detalleIncidencias.setuGuid(this.getuGuidInci());
            detalleIncidencias.setuGuidEnvRec(this.getuGuidEnvRec());

            dbAdapter.openForThread(false);
            dbAdapter.delete(detalleIncidencias.getTable(), detalleIncidencias.getWhere(), null);
            return "";
        }
        // Each brace pattern in the GUIDs is replaced with an empty string, so {AB-12} becomes
        // AB-12; V_NOM_FIC and T_IMAGEN are written unchanged.
        StringBuilder strBuilder = new StringBuilder().
                append("<" + SincroEnvIncidencia.NODE + " ").
                // U_GUID
                        append(DetalleIncidencias.U_GUID + "='").
                        append(Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuidInci())).append("' ").
                // U_GUID_ENV
                        append("U_GUID_ENV" + "='").
                        append(Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuidEnvRec())).append("' ").
                // V_NOM_FIC
                        append("V_NOM_FIC" + "='").append(this.getvNomFic()).append("' ").
                // V_OBS
                        append("V_OBS" + "='").append(Funciones.reemplazarCaracteresXML(this.getvObs())).append("' ").
                // T_IMAGEN
                        append("T_IMAGEN" + "='").append(this.gettImagen()).append("' />");

        return strBuilder.toString();
    }
}
