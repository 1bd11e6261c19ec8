/*
 * Exports every signature row of the table described by SincFirmas as SINC_FIRMAS elements holding
 * the GUID and the T_FIRMA column. abstractGetSincro joins them into one string, while
 * abstractGetNodos wraps each element in its own SINC_IMAGENES node and returns a list. Both loops
 * set the fields before calling the inherited getFormatXml.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincFirmas;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroFirmas extends TipoSincro {
    public static final String NODE = "SINC_FIRMAS";

    /**
     * The current row's T_FIRMA, written into the attribute without escaping or any other change.
     */
    private String tFirma;

    private SincFirmas entidad;

    public SincroFirmas(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincFirmas();
    }

    public String gettFirma() {
        return tFirma;
    }

    public void settFirma(String tFirma) {
        this.tFirma = tFirma;
    }

    @Override
    protected String abstractGetSincro() {
        Cursor c;
        String formatted = "";

        dbAdapter.openForThread(false);
        c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);
        // A null cursor or zero rows returns the empty string; the separate null check below still
        // closes a non-null empty cursor.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                this.setuGuid(c.getString(c
                        .getColumnIndex(SincFirmas.U_GUID)));
                this.settFirma(c.getString(c
                        .getColumnIndex("T_FIRMA")));

                formatted = formatted + this.getFormatXml();
                c.moveToNext();
            }
        }

        if (c != null) {
            c.close();
        }
        dbAdapter.close();

        return formatted;
    }

    @Override
    protected String abstractGetXml() {
        // Braces are removed from the GUID by replacing each brace pattern with an empty string,
        // so {B2} gives B2.
        return "<" + NODE + " " +
                SincFirmas.U_GUID + "='" +
                Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuid()) + "' " +
                "T_FIRMA" + "='" +
                this.gettFirma() +
                "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listDatos = new ArrayList<>();

        Cursor c;

        dbAdapter.openForThread(false);
        c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                this.setuGuid(c.getString(c
                        .getColumnIndex(SincFirmas.U_GUID)));
                this.settFirma(c.getString(c
                        .getColumnIndex("T_FIRMA")));

                // Each signature becomes its own SINC_IMAGENES node, so two rows give a list of
                // two wrapped elements.
                listDatos.add("<SINC_IMAGENES>" + this.getFormatXml()
                        + "</SINC_IMAGENES>");
                c.moveToNext();
            }
        }

        if (c != null) {
            c.close();
        }
        dbAdapter.close();

        return listDatos;
    }

}
