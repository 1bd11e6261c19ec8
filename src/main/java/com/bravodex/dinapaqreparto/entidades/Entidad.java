package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

/**
 * Base of the rows read from and written to the database and the sync document. Each subclass
 * names its table, columns, values and lookup clause through the four getAbstract* hooks.
 */
public abstract class Entidad {

    public static final String U_GUID = "U_GUID";

    protected String uGuid;

    public String getuGuid() {
        return uGuid;
    }

    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }

    /**
     * Returns the subclass's TABLE constant itself: Sincronizacion compares it with == .
     */
    public String getTable() {
        return getAbstractTable();
    }

    public String[] getFields() {
        return getAbstractFields();
    }

    /**
     * Raw SQL condition without the "where" keyword.
     */
    public String getWhere() {
        return getAbstractWhere();
    }

    public ContentValues getValues() {
        return getAbstractValues();
    }

    protected abstract ContentValues getAbstractValues();

    protected abstract String[] getAbstractFields();

    protected abstract String getAbstractWhere();

    protected abstract String getAbstractTable();
}
