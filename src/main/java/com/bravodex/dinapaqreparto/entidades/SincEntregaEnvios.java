/*
 * Holds the delivery data for a shipment and maps it to SINC_ENTREGA_ENVIOS for the Entidad base
 * class. The data is the recipient's name, DNI, observations, date and the GPS latitude and
 * longitude. Every value is a plain string. getAbstractValues and getAbstractFields cover the same
 * seven columns, and getAbstractWhere matches rows by GUID substring.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincEntregaEnvios extends Entidad {

    public static final String TABLE = "SINC_ENTREGA_ENVIOS";
    public static final String V_NOM = "V_NOM";
    public static final String V_DNI = "V_DNI";
    public static final String V_OBS = "V_OBS";
    public static final String D_FEC = "D_FEC";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";

    private String vNom;
    private String vDni;
    private String vObs;
    /**
     * The date is kept as text and stored exactly as set, with no formatting applied here.
     */
    private String dFec;
    /**
     * The coordinates are strings, so no numeric range or precision is enforced before storage.
     */
    private String vLatitud;
    private String vLongitud;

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

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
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
    protected ContentValues getAbstractValues() {
        // Each column is keyed by name, so the order of the puts does not need to match
        // getAbstractFields.
        ContentValues valReturn = new ContentValues();
        valReturn.put(V_NOM, getvNom());
        valReturn.put(V_DNI, getvDni());
        valReturn.put(V_OBS, getvObs());
        valReturn.put(D_FEC, getdFec());
        valReturn.put(V_LATITUD, getvLatitud());
        valReturn.put(V_LONGITUD, getvLongitud());
        valReturn.put(U_GUID, getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        // Lists the same seven columns that getAbstractValues writes, starting with the date.
        return new String[]{
                D_FEC, V_NOM, V_DNI, V_OBS, V_LATITUD, V_LONGITUD, U_GUID
        };
    }

    @Override
    protected String getAbstractWhere() {
        // LIKE with wildcards on both sides matches any U_GUID that contains this GUID.
        return U_GUID + " like '%"+this.getuGuid()+"%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
