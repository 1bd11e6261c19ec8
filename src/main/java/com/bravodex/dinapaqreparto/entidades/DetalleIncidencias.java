package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

/**
 * Photo of an incident, row of DETALLE_INCIDENCIAS. The inherited uGuid is the incident GUID
 * (U_GUID_INCI); the table has no U_GUID column.
 */
public class DetalleIncidencias extends Entidad {

    public static final String TABLE = "DETALLE_INCIDENCIAS";
    public static final String U_GUID_INCI = "U_GUID_INCI";
    public static final String U_GUID_ENVREC = "U_GUID_ENVREC";
    public static final String V_NOM_FIC = "V_NOM_FIC";

    private String uGuidEnvRec;
    private String vNomFic;
    // Element name of the sync node: SINC_ENV_INCIDENCIAS or SINC_REC_INCIDENCIAS
    private String vTipo;

    public void setuGuidEnvRec(String uGuidEnvRec) {
        this.uGuidEnvRec = uGuidEnvRec;
    }

    public String getvNomFic() {
        return vNomFic;
    }

    public void setvNomFic(String vNomFic) {
        this.vNomFic = vNomFic;
    }

    public String getvTipo() {
        return vTipo;
    }

    public void setvTipo(String vTipo) {
        this.vTipo = vTipo;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        valReturn.put(U_GUID_INCI, getuGuid());
        valReturn.put(U_GUID_ENVREC, uGuidEnvRec);
        valReturn.put(V_NOM_FIC, vNomFic);
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC
        };
    }

    @Override
    protected String getAbstractWhere() {
        // The server sends the GUIDs without braces, so they are matched as substrings. The
        // shipment/pickup GUID and the file name narrow the match only when they are set.
        String where = U_GUID_INCI + " like '%" + String.valueOf(getuGuid()).replace("'", "''") + "%'";
        if (uGuidEnvRec != null) {
            where += " and " + U_GUID_ENVREC + " like '%" + uGuidEnvRec.replace("'", "''") + "%'";
        }
        if (vNomFic != null) {
            where += " and " + V_NOM_FIC + " = '" + vNomFic.replace("'", "''") + "'";
        }
        return where;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
