/*
 * Packages pickup stamp capture images as base64 inside SINC_DOC_CAP_REC XML nodes, reading each
 * image from the entity's image directory as the row's guid plus .jpeg. Every cursor row sets the
 * guid and then the encoded image, after which the inherited getFormatXml renders those fields.
 * abstractGetSincro joins the nodes and lets encoding exceptions escape once its finally block has
 * closed the cursor and adapter. abstractGetNodos catches them per row and wraps each node in
 * SINC_IMAGENES. Rows whose encoding is null or blank are deleted while being formatted.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincDocCapRec;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.Image2Base64;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class SincroDocCapRec extends TipoSincro {

    public static final String NODE = "SINC_DOC_CAP_REC";

    private static final String T_IMAGEN = "T_IMAGEN";
    /**
     * Encoded image of the row being formatted. It must be set after setuGuid for the same row.
     */
    private String tImagen;

    private SincDocCapRec entidad;

    /**
     * Constructor
     * @param dbAdapter
     */
    public SincroDocCapRec(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincDocCapRec();
    }

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    @Override
    protected String abstractGetSincro() {
        LogManager.getInstance().logInfo("Obtenemos las capturas de sello para montar el xml...");

        dbAdapter.openForThread(false);

        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        String retorno = "";
        try {
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                setuGuid(c.getString(c.getColumnIndex(SincDocCapRec.U_GUID)));

                // Guid r5 reads r5.jpeg, using the stored guid, braces included if present. An
                // exception here ends the whole method, but the finally block still releases the
                // cursor and adapter.
                settImagen(Image2Base64.encodeTobase64(SincDocCapRec.getDirImagenes(), c.getString(c.getColumnIndex(SincDocCapRec.U_GUID)) + ".jpeg"));

                retorno += getFormatXml();
            }
        }
        } finally {
        c.close();
        dbAdapter.close();
        }

        LogManager.getInstance().logInfo("Xml: " + retorno);

        return retorno;
    }

    @Override
    protected String abstractGetXml() {
        LogManager.getInstance().logInfo("Montando nodo doccaprec " + getuGuid());
        // With no usable image the node cannot be built. The record is removed from the entity's
        // table by guid and empty text is returned, so that capture is not offered again on later
        // reads.
        if (tImagen == null || tImagen.trim().equals("")) {
            // Sin imagen no se puede enviar: se borra el registro
            LogManager.getInstance().logError("No existe la imagen doccaprec " + getuGuid() + ", la eliminamos");
            dbAdapter.openForThread(false);
            dbAdapter.delete(entidad.getTable(), "U_GUID = ?", new String[]{getuGuid()});
            return "";
        }

        // The guid attribute is passed through reemplazarCadenas with brace patterns and an empty
        // replacement. T_IMAGEN carries the base64 text as is.
        return "<" + NODE + " "
                + SincDocCapRec.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
                + T_IMAGEN + "='" + gettImagen() + "'"
                + "/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        LogManager.getInstance().logInfo("Obtenemos las capturas de sello para montar el xml...");
        List<String> retorno = new ArrayList<>();

        dbAdapter.openForThread(false);

        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                setuGuid(c.getString(c.getColumnIndex(SincDocCapRec.U_GUID)));

                // The try covers both encoding and node building. Any exception logs the expected
                // path and skips only this row, so the list holds one entry per successfully
                // encoded capture.
                try {
                    settImagen(Image2Base64.encodeTobase64(SincDocCapRec.getDirImagenes(), c.getString(c.getColumnIndex(SincDocCapRec.U_GUID)) + ".jpeg"));
                    // Each entry is its own SINC_IMAGENES wrapper around one node.
                    retorno.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                } catch (Exception e) {
                    LogManager.getInstance().logError("Imagen no encontrada " + SincDocCapRec.getDirImagenes() + c.getString(c.getColumnIndex(SincDocCapRec.U_GUID)) + ".jpeg");
                }
            }
        }
        c.close();
        dbAdapter.close();

        LogManager.getInstance().logInfo("Xml: " + retorno);

        return retorno;
    }

}
