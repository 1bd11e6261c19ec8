/*
 * Builds and stores a log-upload record in SINC_ENVIO_LOG for the Entidad base class. Each record
 * holds a timestamp, the device's ANDROID_ID and a message. registraEnvioLog fills the row from
 * the activity's configuration and the system clock, then inserts it and logs the result.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.provider.Settings;

import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.Date;

public class SincEnvioLog extends Entidad {


    public final static String TABLE="SINC_ENVIO_LOG";

    /**
     * These names are not among the columns returned by getAbstractFields.
     */
    public static final String ENVIO_LOG="SIS_ENVIO_LOG";
    public static final String D_FEC_HORA_ENVIO_LOG="D_FEC_HORA_ENVIO_LOG";
    public static final String V_SERIAL="V_SERIAL";
    public static final String V_MSG="V_MSG";
    public static final String B_BACKUP_BD="B_BACKUP_BD";
    public static final String D_FECHA_LOG="D_FECHA_LOG";


    private String dFecHoraEnvioLog;
    private String vSerial;
    private String vMsg;


    /**
     * Sets the inherited uGuid field directly, so this instance can be matched by
     * getAbstractWhere.
     */
    public SincEnvioLog(String uGuid) {
        this.uGuid = uGuid;
    }

    public SincEnvioLog() {
    }

    public String getdFecHoraEnvioLog() {
        return dFecHoraEnvioLog;
    }

    public void setdFecHoraEnvioLog(String dFecHoraEnvioLog) {
        this.dFecHoraEnvioLog = dFecHoraEnvioLog;
    }

    public String getvSerial() {
        return vSerial;
    }

    public void setvSerial(String vSerial) {
        this.vSerial = vSerial;
    }

    public String getvMsg() {
        return vMsg;
    }

    public void setvMsg(String vMsg) {
        this.vMsg = vMsg;
    }


    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        valReturn.put(D_FEC_HORA_ENVIO_LOG, this.getdFecHoraEnvioLog());
        valReturn.put(V_SERIAL, this.getvSerial());
        valReturn.put(V_MSG, this.getvMsg());
        valReturn.put(Entidad.U_GUID, getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                D_FEC_HORA_ENVIO_LOG, V_SERIAL, V_MSG,U_GUID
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


    /**
     * The caller supplies the GUID, so calling twice with the same value tries to insert two rows
     * with that GUID. Nothing here catches exceptions, so a database error reaches the caller.
     */
    public static void registraEnvioLog(DinaActivity dnActivity,String strUnico,String strMsg){
        Configuracion configuracion = dnActivity.getConfiguracion();

        ContentValues contentValues= new ContentValues();

        contentValues.put(U_GUID,strUnico);
        // The device clock is shifted by the configured app-to-server difference before
        // formatting. With an offset of 60000 ms, a device time of 10:00:00 is stored as 10:01:00.
        // The result uses the dd/MM/yyyy HH:mm:ss format.
        contentValues.put(D_FEC_HORA_ENVIO_LOG,
                Funciones.dateToString(new Date(System.currentTimeMillis()+configuracion.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
        // The serial column holds the Android secure ANDROID_ID, read through the passed
        // activity's content resolver.
        contentValues.put(V_SERIAL, Settings.Secure.getString(dnActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        contentValues.put(V_MSG,strMsg);

        // The adapter comes from DinaActivity.getActivity(), not from the dnActivity argument.
        PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).open(true);

        // open(true) returns the adapter, so the insert is chained directly onto it.
        long code = PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).open(true).insert(TABLE,null,contentValues);

        // A result of -1 counts as a failed insert and is logged as an error. Any other id is
        // logged as success.
        if(code==-1){
            LogManager.getInstance().logError("No se ha podido registrar el envio de log.");
        }else{
            LogManager.getInstance().logInfo("Registrado envío de log.");
        }
    }
}
