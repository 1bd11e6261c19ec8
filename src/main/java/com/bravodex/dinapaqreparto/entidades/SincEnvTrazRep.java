/*
 * Records one trace row per assigned shipment code in SINC_ENV_TRAZ_REP, and maps that row for the
 * Entidad base class. The static grabaEnvTrazRep is called after an auto-assigned shipment is
 * saved. It inserts the code with a new GUID and only logs the outcome.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.content.Context;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.UUID;

public class SincEnvTrazRep extends Entidad{
    public static final String TABLE="SINC_ENV_TRAZ_REP";
    public static final String V_COD_ENV="V_COD_ENV";


    /**
     * Starts as an empty string rather than null, so a new instance stores "" until the code is
     * set.
     */
    private String strCodEnv="";


    public String getStrCodEnv() {
        return strCodEnv;
    }

    public void setStrCodEnv(String strCodEnv) {
        this.strCodEnv = strCodEnv;
    }


    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        valReturn.put(V_COD_ENV, this.getStrCodEnv());
        valReturn.put(U_GUID, this.getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                V_COD_ENV, U_GUID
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


    /** Graba la traza del envio asignado
     *
     * @param strCodEnv codigo del envio asignado
     */
    public static void grabaEnvTrazRep(Context cx, String strCodEnv){

        // Each call generates a new UUID, so tracing the same code twice produces two separate
        // rows.
        ContentValues val= new ContentValues();
        val.put(U_GUID,UUID.randomUUID().toString());
        val.put(V_COD_ENV,strCodEnv);

        try{
            PDACliente.getInstanceDBAdapter(cx).open(true);
            // Only a positive row id counts as saved. Both 0 and -1 are logged as "not saved".
            if(PDACliente.getInstanceDBAdapter(cx).insert(TABLE,null,val)>0){
                LogManager.getInstance().logInfo("Grababa la traza del envío "+strCodEnv);
            }else{
                LogManager.getInstance().logInfo("No se ha grabado la traza del envío "+strCodEnv);
            }
        }catch (Exception ex){
            // Exceptions are logged and swallowed, so the caller carries on even when the trace
            // row was not written.
            LogManager.getInstance().logError("Error al grabar la traza del envío "+strCodEnv,ex);
        }

    }
}
