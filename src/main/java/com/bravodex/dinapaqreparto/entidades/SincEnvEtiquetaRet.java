package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

/**
 * Maps SINC_ENV_ETIQUETA_RET rows for the Entidad base class. Each row holds a charge agency code,
 * an origin agency code, a delivery note number and a return label value, all as strings keyed by
 * U_GUID. The getAbstract overrides give the base class the table, the five columns, their values
 * and a GUID substring filter.
 */
public class SincEnvEtiquetaRet extends Entidad{

    public static final String TABLE = "SINC_ENV_ETIQUETA_RET";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String V_ETIQ_RET = "V_ETIQ_RET";


    /**
     * Charge agency code, stored in V_COD_AGE_CARGO.
     */
    private String vCodAgeCargo;
    /**
     * Origin agency code, stored in V_COD_AGE_ORI.
     */
    private String vCodAgeOri;
    private String vAlbaran;
    /**
     * Return label value, stored in V_ETIQ_RET.
     */
    private String vEtiqRet;

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }
    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public String getvEtiqRet() {
        return vEtiqRet;
    }

    public void setvEtiqRet(String vEtiqRet) {
        this.vEtiqRet = vEtiqRet;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Writes all four fields plus the GUID. A null field is stored as a null column value.
        ContentValues valReturn = new ContentValues();
        valReturn.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        valReturn.put(V_COD_AGE_ORI, getvCodAgeOri());
        valReturn.put(V_ALBARAN, getvAlbaran());
        valReturn.put(V_ETIQ_RET, getvEtiqRet());
        valReturn.put(U_GUID, getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        // The column order matches the order used in getAbstractValues.
        return new String[]{
                V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_ETIQ_RET, U_GUID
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
