/*
 * Turns each row of the auto-assignment delivery table into a self-closing
 * SINC_AUTO_ASIGNA_REP_ENVIO XML node. Both readers open the adapter and walk the cursor. For each
 * row they load the guid and V_COD_ENV into this object's fields, then call the inherited
 * getFormatXml, so those fields always hold the row being formatted. abstractGetSincro joins the
 * nodes into one string, and abstractGetNodos returns them as a list.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepEnvio;

import java.util.ArrayList;
import java.util.List;

public class SincroAutoAsignaRepEnvio extends TipoSincro {

    public static final String NODE = "SINC_AUTO_ASIGNA_REP_ENVIO";

    /**
     * Code of the current cursor row. Each loop step overwrites it, so it only matches a row
     * between its setter call and getFormatXml.
     */
    private String vCodEnvio;

    private SincAutoAsignaRepEnvio entidad;

    /**
     * Constructor
     * @param dbAdapter
     */
    public SincroAutoAsignaRepEnvio(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincAutoAsignaRepEnvio();
    }

    public String getvCodEnvio() {
        return vCodEnvio;
    }

    public void setvCodEnvio(String vCodEnvio) {
        this.vCodEnvio = vCodEnvio;
    }

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);

        // All query arguments after the table and fields are null. An empty table skips the loop,
        // and the result stays the empty string.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        String retorno = "";
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setuGuid(c.getString(c.getColumnIndex(SincAutoAsignaRepEnvio.U_GUID)));
                setvCodEnvio(c.getString(c.getColumnIndex("V_COD_ENV")));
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

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                setuGuid(c.getString(c.getColumnIndex(SincAutoAsignaRepEnvio.U_GUID)));
                setvCodEnvio(c.getString(c.getColumnIndex("V_COD_ENV")));

                retorno.add(getFormatXml());

            }
        }
        c.close();
        dbAdapter.close();

        return retorno;
    }

    @Override
    protected String abstractGetXml() {
        // A row with a null or empty guid gives no node at all. Otherwise guid g1 and code 123
        // give a SINC_AUTO_ASIGNA_REP_ENVIO node with the guid attribute 'g1' and V_COD_ENV='123'.
        // A null code is written as the text null.
        if (getuGuid() == null || getuGuid().equals("")) {
            return "";
        }
        return "<" + NODE + " "
                + SincAutoAsignaRepEnvio.U_GUID + "='" + getuGuid() + "' "
                + "V_COD_ENV='" + getvCodEnvio() + "' "
                + "/>";
    }

}
