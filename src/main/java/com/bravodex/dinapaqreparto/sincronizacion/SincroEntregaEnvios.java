/*
 * Serialises every row of the delivery table as a SINC_ENTREGA_ENVIOS XML node carrying recipient
 * name, DNI, observations, date and coordinates. Both readers open the adapter with the flag true,
 * unlike the other sync types here. They load each row's columns into this object's fields,
 * including the inherited date and guid, and then call the inherited getFormatXml. That call comes
 * after all setters so the node reflects the current row. abstractGetSincro returns the nodes
 * joined and abstractGetNodos returns them as a list; an empty table gives an empty string or an
 * empty list.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnvios extends TipoSincro {

    public static final String NODE = "SINC_ENTREGA_ENVIOS";

    /**
     * Per-row values. Every cursor step overwrites all five, together with the inherited date and
     * guid.
     */
    private String vNom;
    private String vDni;
    private String vObs;
    private String vLatitud;
    private String vLongitud;

    private SincEntregaEnvios entidad;

    /**
     * Constructor
     *
     * @param dbAdapter
     */
    public SincroEntregaEnvios(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEntregaEnvios();
    }

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public String getvDni() {
        return vDni;
    }

    public void setvDni(String vDni) {
        this.vDni = vDni;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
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

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(true);

        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        String retorno = "";
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Name, DNI and observations pass through reemplazarCaracteresXML before they are
                // stored. Date, guid and coordinates are copied as read, and all of them end up
                // inside single-quoted attributes.
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuid(c.getString(c.getColumnIndex(SincEntregaEnvios.U_GUID)));
                setvDni(Funciones.reemplazarCaracteresXML(c.getString(c.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXML(c.getString(c.getColumnIndex("V_NOM"))));
                setvObs(Funciones.reemplazarCaracteresXML(c.getString(c.getColumnIndex("V_OBS"))));
                setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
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

        dbAdapter.openForThread(true);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // This is the same column mapping as in abstractGetSincro. A change to one must be
                // repeated in the other to keep the string and list outputs alike.
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuid(c.getString(c.getColumnIndex(SincEntregaEnvios.U_GUID)));
                setvDni(Funciones.reemplazarCaracteresXML(c.getString(c.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXML(c.getString(c.getColumnIndex("V_NOM"))));
                setvObs(Funciones.reemplazarCaracteresXML(c.getString(c.getColumnIndex("V_OBS"))));
                setvLatitud(c.getString(c.getColumnIndex("V_LATITUD")));
                setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD")));
                // Nodes are added in cursor order, one per row.
                retorno.add(getFormatXml());

            }
        }

        c.close();
        dbAdapter.close();

        return retorno;
    }

    @Override
    protected String abstractGetXml() {
        // There is no guid check here, so every row yields a node. The guid goes through
        // reemplazarCadenas with the brace patterns and an empty replacement. A null latitude is
        // printed as the text null, giving V_LATITUD='null'.
        return "<" + NODE + " "
                + SincEntregaEnvios.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
                + "V_NOM='" + getvNom() + "' "
                + "V_DNI='" + getvDni() + "' "
                + "V_OBS='" + getvObs() + "' "
                + "D_FEC='" + getdFec() + "' "
                + "V_LATITUD='" + getvLatitud() + "' "
                + "V_LONGITUD='" + getvLongitud() + "' "
                + "/>";
    }

}
