/*
 * Builds SINC_AUTO_ASIGNA_REP_RECOGIDA XML nodes, one per row of the auto-assignment pickup table.
 * Each reader copies a row's guid and V_COD_REC into this object's fields before calling the
 * inherited getFormatXml, so the setters must run first for every row. abstractGetSincro returns
 * all nodes concatenated, and abstractGetNodos returns one list entry per row. abstractGetXml
 * renders the current fields as a single self-closing element.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepRecogida;

import java.util.ArrayList;
import java.util.List;

public class SincroAutoAsignaRepRecogida extends TipoSincro {

    public static final String NODE = "SINC_AUTO_ASIGNA_REP_RECOGIDA";

    /**
     * Pickup code of the row being formatted. It is replaced on every cursor step.
     */
    private String vCodRec;

    private SincAutoAsignaRepRecogida entidad;

    /**
     * Constructor
     * @param dbAdapter
     */
    public SincroAutoAsignaRepRecogida(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincAutoAsignaRepRecogida();
    }

    public String getvCodRec() {
        return vCodRec;
    }

    public void setvCodRec(String vCodRec) {
        this.vCodRec = vCodRec;
    }

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);

        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        String retorno = "";
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                setuGuid(c.getString(c.getColumnIndex(SincAutoAsignaRepRecogida.U_GUID)));
                setvCodRec(c.getString(c.getColumnIndex("V_COD_REC")));
                retorno += getFormatXml();
            }
        }

        c.close();
        dbAdapter.close();

        return retorno;
    }


    @Override
    protected List<String> abstractGetNodos() {
        List<String> retorno = new ArrayList<>();

        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        // With no rows the list comes back empty. The cursor and adapter are closed after the loop
        // in both readers.
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                setuGuid(c.getString(c.getColumnIndex(SincAutoAsignaRepRecogida.U_GUID)));
                setvCodRec(c.getString(c.getColumnIndex("V_COD_REC")));

                retorno.add(getFormatXml());

            }
        }
        c.close();
        dbAdapter.close();

        return retorno;
    }


    @Override
    protected String abstractGetXml() {
        // Rows lacking a guid are dropped by returning empty text. Guid g7 with code 55 renders as
        // a SINC_AUTO_ASIGNA_REP_RECOGIDA element with the guid attribute 'g7' and V_COD_REC='55'.
        if (getuGuid() == null || getuGuid().equals("")) {
            return "";
        }
        return "<" + NODE + " "
                + SincAutoAsignaRepRecogida.U_GUID + "='" + getuGuid() + "' "
                + "V_COD_REC='" + getvCodRec() + "' "
                + "/>";
    }

}
