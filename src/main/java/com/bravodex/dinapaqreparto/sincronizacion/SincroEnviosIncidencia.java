/*
 * Exports every row of the delivery-incident table described by SincEnviosIncidencia as
 * SINC_ENVIOS_INCIDENCIA elements carrying the GUID, delivery GUID, code, date, coordinates and
 * observations. abstractGetSincro joins the elements into a single string, and abstractGetNodos
 * returns them one per row. In both, each row is first copied into this object's fields and the
 * inherited getFormatXml then reads them, so every row overwrites the values of the one before.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnviosIncidencia extends TipoSincro {

    public static final String NODE = "SINC_ENVIOS_INCIDENCIA";

    /**
     * Current-row values. Only vObs is XML-escaped when read; the others reach the XML exactly as
     * stored in the database.
     */
    private String vCod;
    private String vLatitud;
    private String vLongitud;
    private String uGuidEnv;

    private String vObs;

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

    /**
     * Supplies only the table and column list used by the distinct query.
     */
    private SincEnviosIncidencia entidad;

    public SincroEnviosIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEnviosIncidencia();
    }

    public String getuGuidEnv() {
        return uGuidEnv;
    }

    public void setuGuidEnv(String uGuidEnv) {
        this.uGuidEnv = uGuidEnv;
    }

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    @Override
    protected String abstractGetSincro() {
        String formatted = "";
        Cursor tmp;
        dbAdapter.openForThread(false);
        tmp = dbAdapter.query(true, entidad.getTable(),
                entidad.getFields(), null, null, null, null, null, null);

        // A null cursor and zero rows both skip the loop and return the empty string; the separate
        // null check below still closes any cursor that exists.
        if ((tmp != null) && (tmp.getCount() > 0)) {
            tmp.moveToFirst();

            while (!tmp.isAfterLast()) {
                this.setvCod(tmp.getString(tmp.getColumnIndex("V_COD")));
                // D_FEC is stored through the inherited setdFec, and abstractGetXml reads it back
                // with getdFec.
                this.setdFec(tmp.getString(tmp.getColumnIndex("D_FEC")));
                this.setvLatitud(tmp.getString(tmp.getColumnIndex("V_LATITUD")));
                this.setvLongitud(tmp.getString(tmp.getColumnIndex("V_LONGITUD")));
                this.setuGuidEnv(tmp.getString(tmp.getColumnIndex("U_GUID_ENV")));
                this.setuGuid(tmp.getString(tmp.getColumnIndex(SincEnviosIncidencia.U_GUID)));
                this.setvObs(Funciones.reemplazarCaracteresXML(tmp.getString(tmp.getColumnIndex("V_OBS"))));

                // Strings are concatenated row by row, so the result holds one self-closed element
                // after another with no separator.
                formatted = formatted + this.getFormatXml();
                tmp.moveToNext();
            }
        }

        if (tmp != null) {
            tmp.close();
        }
        dbAdapter.close();

        return formatted;
    }

    @Override
    protected String abstractGetXml() {
        // Braces are removed from both GUIDs by replacing each brace pattern with an empty string,
        // so {AA-1} becomes AA-1.
        return "<" + NODE + " " + SincEnviosIncidencia.U_GUID + "='"
                + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuid())
                + "' " + "U_GUID_ENV='"
                + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuidEnv())
                + "' " + "V_COD='" + this.getvCod() + "' " + "D_FEC='"
                + this.getdFec() + "' " + "V_LATITUD='"
                + this.getvLatitud() + "' " + "V_LONGITUD='"
                + this.getvLongitud() + "' " + "V_OBS='"
                + this.getvObs() + "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listDatos = new ArrayList<>();
        Cursor tmp;

        dbAdapter.openForThread(false);
        tmp = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if ((tmp != null) && (tmp.getCount() > 0)) {
            tmp.moveToFirst();

            while (!tmp.isAfterLast()) {
                this.setvCod(tmp.getString(tmp.getColumnIndex("V_COD")));
                this.setdFec(tmp.getString(tmp.getColumnIndex("D_FEC")));
                this.setvLatitud(tmp.getString(tmp.getColumnIndex("V_LATITUD")));
                this.setvLongitud(tmp.getString(tmp.getColumnIndex("V_LONGITUD")));
                this.setuGuidEnv(tmp.getString(tmp.getColumnIndex("U_GUID_ENV")));
                this.setuGuid(tmp.getString(tmp.getColumnIndex(SincEnviosIncidencia.U_GUID)));
                this.setvObs(Funciones.reemplazarCaracteresXML(tmp.getString(tmp.getColumnIndex("V_OBS"))));

                // Entries are the bare elements, with no SINC_IMAGENES wrapper.
                listDatos.add(this.getFormatXml());
                tmp.moveToNext();
            }
        }

        if (tmp != null) {
            tmp.close();
        }
        dbAdapter.close();

        return listDatos;
    }

}
