/*
 * Maps the single-column SINC_DOC_CAP_REC table, keyed only by U_GUID, for the Entidad base class.
 * It also points to the "docCapRec" external directory used for pickup document images.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

import com.bravodex.dinapaqreparto.DinaActivity;

import java.io.File;

public class SincDocCapRec extends Entidad {

    public static final String TABLE = "SINC_DOC_CAP_REC";

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        valReturn.put(Entidad.U_GUID, getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // The GUID is matched as a substring through LIKE wildcards.
        return U_GUID + " like '%"+this.getuGuid()+"%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    public static File getDirImagenes(){
        return DinaActivity.getDirExternal("docCapRec");
    }

    /**
     * Same substring filter as getAbstractWhere, but for a GUID given by the caller.
     */
    public static String getWhereDelete(String strUBdGuid){
        return U_GUID + " like '%"+strUBdGuid+"%'";
    }

}
