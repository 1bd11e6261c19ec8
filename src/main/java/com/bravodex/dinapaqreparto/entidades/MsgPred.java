/*
 * Maps one predefined message to and from MSG_PRED through the Entidad hooks: values and fields
 * list the same three columns, and the lookup clause selects the row by its GUID.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

/**
 * Row of MSG_PRED: a predefined message, its code and the U_GUID that identifies the row.
 */
public class MsgPred extends Entidad {

    public static final String TABLE = "MSG_PRED";
    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";

    private String vCod;
    private String vDes;

    public String getvCod() {
        return vCod;
    }
    public void setvCod(String vCod) {
        this.vCod = vCod;
    }
    public String getvDes() {
        return vDes;
    }
    public void setvDes(String vDes) {
        this.vDes = vDes;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(V_COD, getvCod());
        initialValues.put(V_DES, getvDes());
        initialValues.put(U_GUID, getuGuid());
        return initialValues;
    }

    @Override
    protected String[] getAbstractFields() {
        String[] fields = {V_COD,V_DES,U_GUID};
        return fields;
    }

    /**
     * With no % wildcards, like matches the whole GUID, and single quotes are doubled so the
     * literal stays intact. String.valueOf turns a null GUID into the text "null".
     */
    @Override
    protected String getAbstractWhere() {
        // Rows are identified by U_GUID, not by V_COD.
        return U_GUID+" like '"+String.valueOf(getuGuid()).replace("'", "''")+"'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
