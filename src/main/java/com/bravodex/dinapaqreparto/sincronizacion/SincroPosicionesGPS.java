/*
 * Reads stored GPS positions from the SincPosicionGPS table and renders each one as a
 * SINC_POSICION_GPS element with latitude, longitude and date. getSincro joins the elements into
 * one string, and abstractGetNodos returns them as a list. Both open the adapter and load each row
 * into this object's fields. They call getFormatXml before the next row and close the adapter at
 * the end. getFormatXml is overridden here, so the element is built directly instead of through
 * abstractGetXml.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincPosicionGPS;

import java.util.ArrayList;
import java.util.List;

public class SincroPosicionesGPS extends TipoSincro {

    public static final String NODE = "SINC_POSICION_GPS";
    private String vLatitud;
    private String vLongitud;
    /**
     * Holds its own date, and getdFec and setdFec are overridden to use this field, so the date
     * written by the loops is the one rendered here.
     */
    private String dFec;
    private SincPosicionGPS entidad;

    public SincroPosicionesGPS(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincPosicionGPS();
    }

    public String getvLatitud() {
        // Values over 15 characters keep their first 14: "-3.703790123456789" (18 characters)
        // becomes "-3.70379012345". The cut is stored back in the field.
        if (vLatitud != null && !vLatitud.isEmpty() &&
                vLatitud.length() > 15) {
            vLatitud = vLatitud.substring(0, 14);
        }
        return vLatitud;
    }

    public void setvLatitud(String vLatitud) {
        this.vLatitud = vLatitud;
    }

    public String getvLongitud() {
        if (vLongitud != null && !vLongitud.isEmpty() &&
                vLongitud.length() > 15) {
            vLongitud = vLongitud.substring(0, 14);
        }
        return vLongitud;
    }

    public void setvLongitud(String vLongitud) {
        this.vLongitud = vLongitud;
    }

    @Override
    public String getdFec() {
        return dFec;
    }

    @Override
    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    @Override
    public String getSincro() {
        StringBuilder sb = new StringBuilder();

        dbAdapter.openForThread(false);
        // An empty string is passed as the selection where the other sync classes pass null.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), "", null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                setdFec(c.getString(c.getColumnIndex("D_FEC")));

                sb.append(getFormatXml());
            }
        }

        c.close();
        dbAdapter.close();

        return sb.toString();
    }

    @Override
    protected String abstractGetSincro() {
        return null;
    }

    @Override
    protected String abstractGetXml() {
        return null;
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> aux = new ArrayList<String>();

        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), "", null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                setdFec(c.getString(c.getColumnIndex("D_FEC")));

                aux.add(getFormatXml());
            }
        }

        c.close();
        dbAdapter.close();

        return aux;
    }

    @Override
    public String getFormatXml() {
        // A row with latitude 40.4, longitude -3.7 and date d renders as <SINC_POSICION_GPS
        // V_LATITUD='40.4' V_LONGITUD='-3.7' D_FEC='d' />.
        return "<" + NODE + " V_LATITUD='" + getvLatitud() +
                "' V_LONGITUD='" + getvLongitud() + "' D_FEC='" +
                getdFec() + "' />";
    }

}
