/*
 * Sends stamp capture images, stored as <guid>.jpeg files in the entity's image directory, as
 * base64 inside SINC_DOC_CAP XML nodes. For each table row the guid is loaded and the matching
 * file is encoded into tImagen. The inherited getFormatXml then builds the node from those fields.
 * abstractGetSincro concatenates the nodes, and abstractGetNodos logs and skips rows whose image
 * fails to encode. abstractGetXml deletes a row whose encoding came back null or blank.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.Image2Base64;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class SincroDocCap extends TipoSincro {

    public static final String NODE = "SINC_DOC_CAP";

    private static final String T_IMAGEN = "T_IMAGEN";
    /**
     * Base64 text of the current row's image. It is replaced on each row before that row's node is
     * built.
     */
    private String tImagen;

    private SincDocCap entidad;

    /**
     * Constructor
     * @param dbAdapter
     */
    public SincroDocCap(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincDocCap();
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

                setuGuid(c.getString(c.getColumnIndex(SincDocCap.U_GUID)));

                // The file name uses the guid exactly as stored, so guid g1 reads g1.jpeg from the
                // image directory. If encoding throws, the loop stops and the finally block still
                // closes the cursor and adapter before the exception reaches the caller.
                settImagen(Image2Base64.encodeTobase64(SincDocCap.getDirImagenes(), c.getString(c.getColumnIndex(SincDocCap.U_GUID)) + ".jpeg"));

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
        LogManager.getInstance().logInfo("Montando nodo doccap " + getuGuid());
        // A null or blank encoding produces no node text. The row is deleted from the entity's
        // table by guid, so later reads of that table no longer return it.
        if (tImagen == null || tImagen.trim().equals("")) {
            // Sin imagen no se puede enviar: se borra el registro
            LogManager.getInstance().logError("No existe la imagen doccap " + getuGuid() + ", la eliminamos");
            dbAdapter.openForThread(false);
            dbAdapter.delete(entidad.getTable(), "U_GUID = ?", new String[]{getuGuid()});
            return "";
        }

        // The guid attribute goes through reemplazarCadenas with the brace patterns and an empty
        // replacement. The file name above used the guid unchanged.
        return "<" + NODE + " "
                + SincDocCap.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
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

                setuGuid(c.getString(c.getColumnIndex(SincDocCap.U_GUID)));

                // Failure is handled per row: the error is logged with the full path and the loop
                // moves on. A missing file therefore drops only that capture from the list.
                try {
                    settImagen(Image2Base64.encodeTobase64(SincDocCap.getDirImagenes(), c.getString(c.getColumnIndex(SincDocCap.U_GUID)) + ".jpeg"));
                    // Each node is wrapped in its own SINC_IMAGENES element, unlike the plain
                    // concatenation from abstractGetSincro.
                    retorno.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                } catch (Exception e) {
                    LogManager.getInstance().logError("Imagen no encontrada " + SincDocCap.getDirImagenes() + c.getString(c.getColumnIndex(SincDocCap.U_GUID)) + ".jpeg");
                }
            }
        }
        c.close();
        dbAdapter.close();

        LogManager.getInstance().logInfo("Xml: " + retorno);

        return retorno;
    }

}
