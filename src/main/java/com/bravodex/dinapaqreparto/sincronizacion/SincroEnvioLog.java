/*
 * Exports every row of the log table described by SincEnvioLog as SINC_ENVIO_LOG XML elements
 * carrying the GUID, the log timestamp, V_SERIAL and V_MSG. abstractGetSincro joins the elements
 * into one string, and abstractGetNodos returns one element per row. Each loop first stores the
 * row's escaped values in this object's fields, then calls the inherited getFormatXml, which reads
 * those fields back.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincEnvioLog;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnvioLog extends TipoSincro {

    public static final String NODE = "SINC_ENVIO_LOG";
    /**
     * Gives only the table name and columns for the distinct query; the row values live in the
     * fields below.
     */
    private final SincEnvioLog entidad;

    /**
     * Scratch values for the current cursor row. Each is XML-escaped when stored, because
     * abstractGetXml puts it into a single-quoted attribute unchanged.
     */
    private String dFecHoraEnvioLog;
    private String vSerial;
    private String vMsg;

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

    public SincroEnvioLog(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEnvioLog();
    }

    @Override
    protected String abstractGetSincro() {
        StringBuilder strBuilder = new StringBuilder();

        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (cursor != null) {
            // A null cursor or an empty table leaves the result as an empty string.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    this.setdFecHoraEnvioLog(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ENVIO_LOG"))));
                    this.setvSerial(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_SERIAL"))));
                    this.setvMsg(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_MSG"))));
                    // The GUID is escaped as well, and abstractGetXml later also removes its
                    // braces.
                    this.setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincEnvioLog.U_GUID))));

                    strBuilder.append(this.getFormatXml());
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return strBuilder.toString();
    }

    @Override
    protected String abstractGetXml() {
        // Attributes come out in the order SincEnvioLog.U_GUID, D_FEC_HORA_ENVIO_LOG, V_SERIAL,
        // V_MSG. Because the brace patterns are replaced with an empty string, a GUID {9C} is
        // written as 9C.
        return "<" + NODE + " " +
                SincEnvioLog.U_GUID + "='" +
                Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.getuGuid()) +
                "' " +
                "D_FEC_HORA_ENVIO_LOG" + "='" +
                this.getdFecHoraEnvioLog() +
                "' " +
                "V_SERIAL" + "='" +
                this.getvSerial() +
                "' " +
                "V_MSG" + "='" +
                this.getvMsg() +
                "' " +
                "/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listDatos = new ArrayList<>();

        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    this.setdFecHoraEnvioLog(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ENVIO_LOG"))));
                    this.setvSerial(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_SERIAL"))));
                    this.setvMsg(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_MSG"))));
                    this.setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincEnvioLog.U_GUID))));

                    // One element per row with no SINC_IMAGENES wrapper; an empty table gives an
                    // empty list.
                    listDatos.add(this.getFormatXml());
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return listDatos;
    }

}
