/*
 * Maps SINC_DOC_CAP_ACUSE rows, each linking a capture GUID to a shipment GUID and a date, for the
 * Entidad base class. The getAbstract overrides give the base class the table, three columns,
 * their values and a GUID substring filter.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class SincDocCapAcuse extends Entidad {

    public static final String TABLE = "SINC_DOC_CAP_ACUSE";
    public static final String D_FEC = "D_FEC";
    public static final String U_GUID_ENV = "U_GUID_ENV";

    /**
     * Not part of getAbstractValues or getAbstractFields, so it is never stored through the base
     * class.
     */
    private String tImagen;
    /**
     * The date is kept as a string and stored as given, with no parsing.
     */
    private String dFec;
    private String uGuidEnvio;

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public String getuGuidEnvio() {
        return uGuidEnvio;
    }

    public void setuGuidEnvio(String uGuidEnvio) {
        this.uGuidEnvio = uGuidEnvio;
    }

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        valReturn.put(U_GUID, this.getuGuid());
        // The shipment GUID goes into the U_GUID_ENV column, separate from the row's own U_GUID.
        valReturn.put(U_GUID_ENV, getuGuidEnvio());
        valReturn.put(D_FEC, getdFec());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                U_GUID,U_GUID_ENV,D_FEC
        };
    }

    @Override
    protected String getAbstractWhere() {
        // The column name is written literally here, whereas the other entities use the U_GUID
        // constant. It is a substring match through LIKE wildcards.
        return "U_GUID like '%"+this.getuGuid()+"%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Static substring filter for a GUID given by the caller.
     */
    public static String getWhereDelete(String strUBdGuid){
        return U_GUID + " like '%"+strUBdGuid+"%'";
    }
}
