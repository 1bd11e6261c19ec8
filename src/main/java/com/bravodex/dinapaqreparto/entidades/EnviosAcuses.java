package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

/**
 * Downloaded acknowledgement file of a shipment, row of ENVIOS_ACUSES. The rows are written with
 * raw SQL; this class gives the column names.
 */
public class EnviosAcuses extends Entidad {

    public static final String TABLE = "ENVIOS_ACUSES";
    public static final String U_GUID_ENV = "U_GUID_ENV";
    public static final String V_FICHERO = "V_FICHERO";

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        valReturn.put(U_GUID, getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                U_GUID_ENV, U_GUID, V_FICHERO
        };
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '%" + String.valueOf(getuGuid()).replace("'", "''") + "%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
