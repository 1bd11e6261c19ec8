/*
 * Reads every row of the table described by a SincRecogidasIncidencia entity and renders each row
 * as one self-closing SINC_RECOGIDAS_INCIDENCIA XML element. abstractGetSincro joins the elements
 * into one string, and abstractGetNodos returns them with one element per list entry. Both readers
 * load a row into this object's fields, including the inherited uGuid and dFec, and then call
 * getFormatXml, which reaches abstractGetXml through TipoSincro. The markup therefore always
 * reflects the row loaded last, and concurrent calls on one instance would overwrite each other's
 * rows.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroRecogidasIncidencia extends TipoSincro
{
    public static final String NODE ="SINC_RECOGIDAS_INCIDENCIA";

    /**
     * Supplies the table name and column list for both queries; it is set once in the constructor
     * and only read afterwards.
     */
    private SincRecogidasIncidencia entidad;

    /**
     * Per-row buffer that the readers fill before each getFormatXml call; after a read it holds
     * the last row's value, or keeps its earlier value if the table was empty.
     */
    private String uGuidRec;
    private String vCod;
    private String vLatitud;
    private String vLongitud;
    private String vObs;

    public String getuGuidRec() {
        return uGuidRec;
    }

    public void setuGuidRec(String uGuidRec) {
        this.uGuidRec = uGuidRec;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvLatitud() {
        return vLatitud;
    }

    public void setvLatitud(String vLatitud) {
        this.vLatitud = vLatitud;
    }

    public String getvLongitud() {
        return vLongitud;
    }

    public void setvLongitud(String vLongitud) {
        this.vLongitud = vLongitud;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public SincroRecogidasIncidencia(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasIncidencia();
    }

    @Override
    protected String abstractGetSincro() {
        // The adapter is opened here and closed before returning, so each call manages its own
        // open/close pair.
        dbAdapter.openForThread(false);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        String cadena = "";

        // With no rows the loop is skipped and the result is the empty string.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                setvCod(cursor.getString(cursor.getColumnIndex("V_COD")));
                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
                setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
                setuGuidRec(cursor.getString(cursor.getColumnIndex("U_GUID_REC")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasIncidencia.U_GUID)));
                // Only V_OBS passes through Funciones.reemplazarCaracteresXML; the other columns
                // go into the attributes exactly as read.
                setvObs(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_OBS"))));

                // Elements are appended with no separator, so two rows give
                // "<SINC_RECOGIDAS_INCIDENCIA .../><SINC_RECOGIDAS_INCIDENCIA .../>".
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
        // Both GUIDs go through Funciones.reemplazarCadenas with the regex patterns for a literal
        // '{' and '}' and an empty replacement; every value is wrapped in single quotes.
        return "<"+NODE+" U_GUID='"+Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getuGuid())+"' "
                +"U_GUID_REC='"+Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getuGuidRec())+"' "
                +"V_COD='"+getvCod()+"' "
                +"D_FEC='"+getdFec()+"' "
                +"V_LATITUD='"+getvLatitud()+"' "
                +"V_LONGITUD='"+getvLongitud()+"' "
                +"V_OBS='"+getvObs()+"' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listaNodos = new ArrayList<String>();

        dbAdapter.openForThread(false);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);


        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                setvCod(cursor.getString(cursor.getColumnIndex("V_COD")));
                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
                setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
                setuGuidRec(cursor.getString(cursor.getColumnIndex("U_GUID_REC")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasIncidencia.U_GUID)));
                setvObs(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_OBS"))));

                // Loads rows the same way as abstractGetSincro but keeps each element as its own
                // entry; an empty table gives an empty list.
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
