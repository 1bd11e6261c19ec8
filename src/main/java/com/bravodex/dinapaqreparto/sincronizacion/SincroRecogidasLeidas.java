/*
 * Turns each row of the SincRecogidasLeidas table into a SINC_RECOGIDAS_LEIDAS element that
 * carries only a GUID and a date, using the inherited uGuid and dFec fields as the per-row buffer.
 * abstractGetSincro joins the elements into one string, and abstractGetNodos returns them one per
 * list entry. Both open the adapter, read every row and close it before returning.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroRecogidasLeidas extends TipoSincro
{
    public static final String NODE ="SINC_RECOGIDAS_LEIDAS";

    private SincRecogidasLeidas entidad;

    public SincroRecogidasLeidas(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasLeidas();
    }

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        String cadena = "";

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Only the two inherited fields are loaded; getFormatXml renders whatever they
                // hold, so these setters must run before it for each row.
                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasLeidas.U_GUID)));

                // Concatenated without separators; an empty table returns "".
                cadena+=getFormatXml();

                // siguiente
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();

        return cadena;
    }

    @Override
    protected String abstractGetXml() {
        // The attribute name is taken from SincRecogidasIncidencia.U_GUID, not
        // SincRecogidasLeidas; the GUID has its '{' and '}' regex matches replaced by empty text,
        // and D_FEC is written as stored.
        return "<"+NODE+" "+SincRecogidasIncidencia.U_GUID+"='"+Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getuGuid())+"' "
                +"D_FEC='"+getdFec()+"' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listaNodos = new ArrayList<String>();

        dbAdapter.openForThread(false);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);


        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasLeidas.U_GUID)));

                // One element per row; an empty table yields an empty list.
                listaNodos.add(getFormatXml());

                // siguiente
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();

        return listaNodos;
    }
}
