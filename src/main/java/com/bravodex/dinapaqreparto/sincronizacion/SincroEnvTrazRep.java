/*
 * Reads every row of the delivery-trace table described by SincEnvTrazRep with a distinct query
 * and turns each row into a SINC_ENV_TRAZ_REP element that holds its GUID and V_COD_ENV.
 * abstractGetSincro concatenates all the elements into one string, and abstractGetNodos returns
 * them as a list with one entry per row. Both store the row in this object's fields before calling
 * the inherited getFormatXml.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincEnvTrazRep;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnvTrazRep extends TipoSincro {

    public static final String NODE = "SINC_ENV_TRAZ_REP";

    /**
     * Supplies only the table name and column list for the queries; it holds no row data.
     */
    private SincEnvTrazRep entidad;
    private String strCodEnv;

    public SincroEnvTrazRep(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEnvTrazRep();
    }

    public String getStrCodEnv() {
        return strCodEnv;
    }

    public void setStrCodEnv(String strCodEnv) {
        this.strCodEnv = strCodEnv;
    }

    @Override
    protected String abstractGetSincro() {
        StringBuilder strBuilder = new StringBuilder();

        dbAdapter.openForThread(true);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(),
                entidad.getFields(), null, null, null, null, null, null);

        // A null cursor or an empty table yields an empty string.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    this.setuGuid(cursor.getString(cursor
                            .getColumnIndex(SincEnvTrazRep.U_GUID)));
                    // V_COD_ENV is XML-escaped here when it is read, so abstractGetXml inserts it
                    // without further changes.
                    this.setStrCodEnv(Funciones.reemplazarCaracteresXML(cursor.getString(cursor
                            .getColumnIndex("V_COD_ENV"))));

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
    protected String abstractGetXml() {
        // Each brace pattern in the GUID is replaced with an empty string, so {7F-01} gives 7F-01.
        return "<" + NODE + " "
                + SincEnvTrazRep.U_GUID
                + "='"
                + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "",
                this.getuGuid())
                + "' "
                + "V_COD_ENV"
                + "='"
                + this.getStrCodEnv()
                + "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {

        List<String> listDatos = new ArrayList<String>();
        dbAdapter.openForThread(true);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(),
                entidad.getFields(), null, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    this.setuGuid(cursor.getString(cursor
                            .getColumnIndex(SincEnvTrazRep.U_GUID)));
                    this.setStrCodEnv(Funciones.reemplazarCaracteresXML(cursor.getString(cursor
                            .getColumnIndex("V_COD_ENV"))));

                    // Unlike the image classes, each list entry is the bare element with no
                    // SINC_IMAGENES wrapper.
                    listDatos.add(this.getFormatXml());
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        dbAdapter.close();

        return listDatos;
    }

}
