/*
 * Looks up a scanned barcode in the local SQLite tables and opens the matching shipment or pickup
 * detail screen, with extras that say which buttons to show. A shipment barcode is split into
 * agency and albarán fields. If that shipment exists, up to three state queries run in a fixed
 * order to choose its buttons. A pickup barcode is matched whole against V_COD, and all four state
 * queries run before a priority chain picks the screen. Any code that is not found goes to the
 * auto-assignment helpers instead. Every query opens the adapter returned by
 * PDACliente.getInstanceDBAdapter and closes it right after its cursor is closed, so no connection
 * stays open between steps.
 */
package com.bravodex.dinapaqreparto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepEnvio;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepRecogida;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;

/**
 * Holds only static helpers and no fields, so calls share nothing but the database adapter
 * obtained from PDACliente.
 */
public class Busqueda {

    //duplica las comillas simples para que el valor no pueda cerrar el literal SQL
    private static String escaparSql(CharSequence valor){
        // For example a'b becomes a''b, which SQLite reads back as the three characters a'b.
        // Percent signs and underscores pass through unchanged, so they still act as LIKE
        // wildcards in the callers.
        return valor.toString().replace("'", "''");
    }

    /**
     * Reads the barcode as three fixed fields: characters 0 to 5 are V_COD_AGE_CARGO, 6 to 11 are
     * V_COD_AGE_ORI and 12 to 21 are V_ALBARAN. It needs at least 22 characters, or subSequence
     * throws before any query runs. Anything after position 22 is ignored here and in the extra
     * passed to the detail screen.
     */
    public static void buscarEnvio(String codBar, Activity activity){
        LogManager.getInstance().logInfo("Buscando envio: " + codBar);

        boolean encontrado = false;
        Cursor c = null;
        // The base context is used for the database and to start the detail screen, which is why
        // the intent later needs FLAG_ACTIVITY_NEW_TASK.
        Context c2 = activity.getBaseContext();
        PDACliente.getInstanceDBAdapter(c2).open(false);
        // This distinct query only proves that at least one matching shipment exists; the U_GUID
        // it returns is just logged.
        c = PDACliente.getInstanceDBAdapter(c2).query( true, "ENVIOS", new String[] {"U_GUID"},
                "V_COD_AGE_CARGO like '"+escaparSql(codBar.subSequence(0, 6))+"' and "
                        + "V_COD_AGE_ORI like '"+escaparSql(codBar.subSequence(6, 12))+"' and "
                        + "V_ALBARAN like '"+escaparSql(codBar.subSequence(12, 22))+"' ", null, null, null, null, null);

        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and encontrado stays false.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            try{
                LogManager.getInstance().logInfo(c.getString(c.getColumnIndex("U_GUID")));
                encontrado = true;
            }catch (Exception e) {
                LogManager.getInstance().logError("Error localizando el envio. ", e);
            }
            c.moveToNext();
        }
        c.close();
        PDACliente.getInstanceDBAdapter(c2).close();

        if(encontrado){
            //compruebo si el envio esta en estado asignado
            boolean esAsignado = false;
            boolean esEntregado = false;
            boolean esIncidentado = false;
            // The same three-field filter, under alias E, is reused by every state query below so
            // they all address the same shipment as the existence check.
            String condicion = " E.V_COD_AGE_CARGO like '"+escaparSql(codBar.subSequence(0, 6))+"' and "
                    + " E.V_COD_AGE_ORI like '"+escaparSql(codBar.subSequence(6, 12))+"' and "
                    + " E.V_ALBARAN like '"+escaparSql(codBar.subSequence(12, 22))+"' ";
            PDACliente.getInstanceDBAdapter(c2).open(false);
            // Assigned means the state equals the VAR_GEN value named EstAsigRep, with no local
            // delivery row and no local incident row. A shipment delivered on the device but not
            // yet synchronised therefore fails this test and falls through to the delivered check.
            String sql = "Select U_GUID from ENVIOS E "
                    + " where "+condicion+ " and ( "
                    + " E.V_COD_TIPO_EST = "
                    + " ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep') "
                    + " and not exists "
                    + " ( select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE "
                    + " where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID ) "
                    + " and not exists "
                    + " ( select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI "
                    + " where SEI.U_GUID_ENV = E.U_GUID ) "
                    + " ) ";
            c = PDACliente.getInstanceDBAdapter(c2).query(sql);
            if(c!=null && !c.isClosed() && c.getCount()>0){
                LogManager.getInstance().logInfo("El envio "+codBar+" esta pendiente de entrega.");
                esAsignado = true;
            }
            c.close();
            PDACliente.getInstanceDBAdapter(c2).close();

            // The delivered query runs only when the shipment is not assigned, and the incident
            // query only when it is also not delivered. So at most one of the three flags ends up
            // true.
            if(!esAsignado){
                PDACliente.getInstanceDBAdapter(c2).open(false);
                // Delivered means the state equals EstEntrRep or a row exists in
                // SINC_ENTREGA_ENVIOS. A shipment with both a delivery row and an incident row is
                // reported as delivered, because this query runs first.
                sql = "Select U_GUID from ENVIOS E "
                        + " where "+condicion+ " and ( "
                        + " E.V_COD_TIPO_EST = "
                        + " ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep' ) "
                        + " or exists "
                        + " ( select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE "
                        + " where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID ) "
                        + " ) ";
                c = PDACliente.getInstanceDBAdapter(c2).query(sql);
                if(c!=null && !c.isClosed() && c.getCount()>0){
                    LogManager.getInstance().logInfo("El envio "+codBar+" esta entregado.");
                    esEntregado = true;
                }
                c.close();
                PDACliente.getInstanceDBAdapter(c2).close();

                if(!esEntregado){
                    PDACliente.getInstanceDBAdapter(c2).open(false);
                    // Incident means the state equals EstCrearInci or a row exists in
                    // SINC_ENVIOS_INCIDENCIA for this shipment.
                    sql = "Select U_GUID from ENVIOS E "
                            + " where "+condicion+ " and ( "
                            + " E.V_COD_TIPO_EST = "
                            + " ( Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') "
                            + " or exists "
                            + " ( select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI "
                            + " where SEI.U_GUID_ENV = E.U_GUID ) "
                            + " )";
                    c = PDACliente.getInstanceDBAdapter(c2).query(sql);
                    if(c!=null && !c.isClosed() && c.getCount()>0){
                        LogManager.getInstance().logInfo("El envio "+codBar+" esta incidentado.");
                        esIncidentado = true;
                    }
                    c.close();
                    PDACliente.getInstanceDBAdapter(c2).close();
                }
            }

            // All button extras start false except the extended-detail one, and the branches below
            // only override some of them. A shipment that exists but matches none of the three
            // states opens with only the detail button.
            Intent activityDetalle = new Intent (c2, DetalleEnvioActivity.class);
            activityDetalle.putExtra("LIST_ACTIVITY", "NAV_DETALLE_ENVIO");
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK on Android.
            activityDetalle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the first 22 characters, the part used in the queries, identify the shipment on
            // the detail screen.
            activityDetalle.putExtra("envio", codBar.substring(0, 22));
            activityDetalle.putExtra("verBtnEntregar", false);
            activityDetalle.putExtra("verBtnCapturarSello", false);
            activityDetalle.putExtra("verBtnDetalleAmp", true);
            activityDetalle.putExtra("verBtnIncidentar", false);
            activityDetalle.putExtra("verBtnVerFotosIncidencias", false);
            activityDetalle.putExtra("verBtnFirmar", false);

            // These branches are mutually exclusive because of how the flags are set above. The
            // delivered branch only writes the same false values again.
            if(esEntregado){
                //si esta ya entregado se muestra sin botones para entregar
                activityDetalle.putExtra("verBtnEntregar", false);
                activityDetalle.putExtra("verBtnCapturarSello", false);
            }else if(esIncidentado){
                //si esta incidentado se muestra con los botones para entregar desactivados
                activityDetalle.putExtra("verBtnEntregar", false);
                activityDetalle.putExtra("verBtnCapturarSello", false);
                activityDetalle.putExtra("verBtnVerFotosIncidencias", true);
            }else if(esAsignado){
                //si esta asignado se muestra con los botones para entregar activados
                activityDetalle.putExtra("verBtnEntregar", true);
                activityDetalle.putExtra("verBtnCapturarSello", true);
                activityDetalle.putExtra("verBtnIncidentar", true);
                activityDetalle.putExtra("verBtnFirmar", true);
            }

            c2.startActivity(activityDetalle);
        }else{
            try{
                // An unknown shipment barcode is passed whole to the auto-assignment routine. Its
                // exceptions are logged and swallowed, so the caller gets no sign of failure.
                SincAutoAsignaRepEnvio.autoAsignacionEnvio(activity, codBar);
            }catch (Exception e) {
                LogManager.getInstance().logError("#Error autoAsignacionEnvio#", e);
            }
        }
    }

    /**
     * The whole barcode, with quotes doubled, is compared against RECOGIDAS.V_COD, so unlike
     * shipments no fixed length is required.
     */
    public static void buscarRecogida(String codBar, Activity activity){
        LogManager.getInstance().logInfo("Buscando recogida: " + codBar);

        //comprobamos si hay una recogida con ese codigo
        boolean encontrada = false;
        Cursor c = null;
        // The Activity itself serves as the context here, so the detail intents below need no
        // new-task flag.
        Context c2 = activity;
        String codBarSql = escaparSql(codBar);
        PDACliente.getInstanceDBAdapter(c2).open(false);
        c = PDACliente.getInstanceDBAdapter(c2).query( true, "RECOGIDAS", new String[]{Recogidas.U_GUID},
                "V_COD like '"+codBarSql+"' ", null, null, null, null, null);

        // The same existence loop as for shipments: an empty cursor leaves encontrada false and
        // sends the code to auto-assignment.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            try{
                LogManager.getInstance().logInfo(c.getString(c.getColumnIndex(Recogidas.U_GUID)));
                encontrada = true;
            }catch (Exception e) {
                LogManager.getInstance().logError("Error localizando la recogida. ", e);
            }
            c.moveToNext();
        }
        c.close();
        PDACliente.getInstanceDBAdapter(c2).close();

        if(encontrada){
            //comprobamos el estado de la recogida y lanzamos el activity apropiado
            boolean esSinLeer = false;
            boolean esLeida = false;
            boolean esRealizada = false;
            boolean esIncidentada = false;

            //estado sin leer = 'EstAsigRepR' o 'EstLeido' y no existe una fila en SINC_RECOGIDAS_LEIDAS, SINC_RECOGIDAS_REALIZADAS ni SINC_RECOGIDAS_INCIDENCIA
            PDACliente.getInstanceDBAdapter(c2).open(false);
            // Unread matches the states EstAsigRepR or EstLeido, and only when none of the three
            // synchronisation tables holds a row for this pickup.
            c = PDACliente.getInstanceDBAdapter(c2).query( "Select "+ Recogidas.U_GUID +" from RECOGIDAS R " +
                    " where R.V_COD like '"+ codBarSql +"' and (R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR') OR R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstLeido')) and " +
                    "not exists(select SRL."+ SincRecogidasLeidas.U_GUID +" from SINC_RECOGIDAS_LEIDAS SRL where SRL."+ SincRecogidasLeidas.U_GUID +" = R."+ Recogidas.U_GUID +") and " +
                    "not exists(select SRR."+ SincRecogidasRealizadas.U_GUID +" from SINC_RECOGIDAS_REALIZADAS SRR where SRR."+ SincRecogidasRealizadas.U_GUID +" = R."+ Recogidas.U_GUID +") and " +
                    "not exists(select SRI."+ SincRecogidasIncidencia.U_GUID +" from SINC_RECOGIDAS_INCIDENCIA SRI where SRI."+ SincRecogidasIncidencia.U_GUID +" = R."+ Recogidas.U_GUID +") ");
            if(c!=null && !c.isClosed() && c.getCount()>0){
                LogManager.getInstance().logInfo("La recogida "+codBar+"esta sin leer.");
                esSinLeer = true;
            }
            c.close();
            PDACliente.getInstanceDBAdapter(c2).close();

            //estado leida = 'EstLeidoRep' o existe una fila en SINC_RECOGIDAS_LEIDAS y no existe una fila en SINC_RECOGIDAS_REALIZADAS ni SINC_RECOGIDAS_INCIDENCIA
            PDACliente.getInstanceDBAdapter(c2).open(false);
            // Read matches the state EstLeidoRep or a row in SINC_RECOGIDAS_LEIDAS. A row in the
            // realised or incident tables excludes it, so a pickup that moved on locally is no
            // longer counted as read.
            c = PDACliente.getInstanceDBAdapter(c2).query( "Select "+Recogidas.U_GUID+" from RECOGIDAS R " +
                    "where R.V_COD like '"+codBarSql+"' and (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstLeidoRep') " +
                    " or exists(select SRL."+SincRecogidasLeidas.U_GUID+" from SINC_RECOGIDAS_LEIDAS SRL where SRL."+SincRecogidasLeidas.U_GUID+" = R."+Recogidas.U_GUID+"))" +
                    "and not exists(select SRR."+SincRecogidasRealizadas.U_GUID+" from SINC_RECOGIDAS_REALIZADAS SRR where SRR."+SincRecogidasRealizadas.U_GUID+" = R."+Recogidas.U_GUID+") " +
                    "and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI where SRI.U_GUID_REC = R." + Recogidas.U_GUID + ") ");
            if(c!=null && !c.isClosed() && c.getCount()>0){
                LogManager.getInstance().logInfo("La recogida "+codBar+"esta leida.");
                esLeida = true;
            }
            c.close();
            PDACliente.getInstanceDBAdapter(c2).close();

            //estado realizada = 'EstReaRep' o existe una fila en SINC_RECOGIDAS_REALIZADAS
            PDACliente.getInstanceDBAdapter(c2).open(false);
            // Realised matches the state EstReaRep or a row in SINC_RECOGIDAS_REALIZADAS, with no
            // exclusion of incidents.
            c = PDACliente.getInstanceDBAdapter(c2).query( "Select "+Recogidas.U_GUID+" from RECOGIDAS R " +
                    "where R.V_COD like '"+codBarSql+"' and (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep') " +
                    " or exists(select SRR."+SincRecogidasRealizadas.U_GUID+" from SINC_RECOGIDAS_REALIZADAS SRR where SRR."+SincRecogidasRealizadas.U_GUID+" = R."+Recogidas.U_GUID+"))");
            if(c!=null && !c.isClosed() && c.getCount()>0){
                LogManager.getInstance().logInfo("La recogida "+codBar+"esta realizada.");
                esRealizada = true;
            }
            c.close();
            PDACliente.getInstanceDBAdapter(c2).close();

            //estado incidentada = 'EstCrearInciR' o existe una fila en SINC_RECOGIDAS_INCIDENCIA
            PDACliente.getInstanceDBAdapter(c2).open(false);
            // Incident matches the state EstCrearInciR or a row in SINC_RECOGIDAS_INCIDENCIA
            // linked to this pickup.
            c = PDACliente.getInstanceDBAdapter(c2).query( "Select "+Recogidas.U_GUID+" from RECOGIDAS R " +
                    "where R.V_COD like '"+codBarSql+"' and (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') " +
                    " or exists(select SRI."+SincRecogidasIncidencia.U_GUID+" from SINC_RECOGIDAS_INCIDENCIA SRI where SRI."+SincRecogidasIncidencia.U_GUID+" LIKE  R."+Recogidas.U_GUID+"))");
            if(c!=null && !c.isClosed() && c.getCount()>0){
                LogManager.getInstance().logInfo("La recogida "+codBar+"esta incidentada.");
                esIncidentada = true;
            }
            c.close();
            PDACliente.getInstanceDBAdapter(c2).close();

            //pantalla para recoger
            if(esLeida){
                // A read pickup is the only case that offers the collect, incident, sign and stamp
                // actions.
                Intent activityDetalleRecogida = new Intent (c2, DetalleRecogidaActivity.class);
                activityDetalleRecogida.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                activityDetalleRecogida.putExtra("recogida", codBar);
                activityDetalleRecogida.putExtra("verBtnRecoger", true);
                activityDetalleRecogida.putExtra("verBtnIncidentar", true);
                activityDetalleRecogida.putExtra("verBtnDetalleAmp", true);
                activityDetalleRecogida.putExtra("verBtnLeer", false);
                activityDetalleRecogida.putExtra("verBtnVerFotosIncidencias", false);
                activityDetalleRecogida.putExtra("verBtnFirmar", true);
                activityDetalleRecogida.putExtra("verBtnCapturarSello", true);
                c2.startActivity(activityDetalleRecogida);
            }else if(esRealizada){
                Intent activityDetalleRecogida = new Intent (c2, DetalleRecogidaActivity.class);
                activityDetalleRecogida.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                activityDetalleRecogida.putExtra("recogida", codBar);
                activityDetalleRecogida.putExtra("verBtnRecoger", false);
                activityDetalleRecogida.putExtra("verBtnIncidentar", false);
                activityDetalleRecogida.putExtra("verBtnDetalleAmp", true);
                activityDetalleRecogida.putExtra("verBtnLeer", false);
                activityDetalleRecogida.putExtra("verBtnVerFotosIncidencias", false);
                activityDetalleRecogida.putExtra("verBtnFirmar", false);
                activityDetalleRecogida.putExtra("verBtnCapturarSello", false);
                c2.startActivity(activityDetalleRecogida);
            }else if(esIncidentada){
                // An incident pickup shows only the detail button and the incident photo viewer.
                Intent activityDetalleRecogida = new Intent (c2, DetalleRecogidaActivity.class);
                activityDetalleRecogida.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                activityDetalleRecogida.putExtra("recogida", codBar);
                activityDetalleRecogida.putExtra("verBtnRecoger", false);
                activityDetalleRecogida.putExtra("verBtnIncidentar", false);
                activityDetalleRecogida.putExtra("verBtnDetalleAmp", true);
                activityDetalleRecogida.putExtra("verBtnLeer", false);
                activityDetalleRecogida.putExtra("verBtnVerFotosIncidencias", true);
                activityDetalleRecogida.putExtra("verBtnFirmar", false);
                activityDetalleRecogida.putExtra("verBtnCapturarSello", false);
                c2.startActivity(activityDetalleRecogida);
            }else if(esSinLeer){
                // An unread pickup offers only the read action, besides the detail button.
                Intent activityDetalleRecogida = new Intent (c2, DetalleRecogidaActivity.class);
                activityDetalleRecogida.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                activityDetalleRecogida.putExtra("recogida", codBar);
                activityDetalleRecogida.putExtra("verBtnRecoger", false);
                activityDetalleRecogida.putExtra("verBtnIncidentar", false);
                activityDetalleRecogida.putExtra("verBtnDetalleAmp", true);
                activityDetalleRecogida.putExtra("verBtnLeer", true);
                activityDetalleRecogida.putExtra("verBtnVerFotosIncidencias", false);
                activityDetalleRecogida.putExtra("verBtnFirmar", false);
                activityDetalleRecogida.putExtra("verBtnCapturarSello", false);
                c2.startActivity(activityDetalleRecogida);
            }else{
                // Reached when the pickup exists but no state query matched; only the
                // extended-detail button is shown.
                Intent activityDetalleRecogida = new Intent (c2, DetalleRecogidaActivity.class);
                activityDetalleRecogida.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                activityDetalleRecogida.putExtra("recogida", codBar);
                activityDetalleRecogida.putExtra("verBtnRecoger", false);
                activityDetalleRecogida.putExtra("verBtnIncidentar", false);
                activityDetalleRecogida.putExtra("verBtnDetalleAmp", true);
                activityDetalleRecogida.putExtra("verBtnLeer", false);
                activityDetalleRecogida.putExtra("verBtnVerFotosIncidencias", false);
                activityDetalleRecogida.putExtra("verBtnFirmar", false);
                activityDetalleRecogida.putExtra("verBtnCapturarSello", false);
                c2.startActivity(activityDetalleRecogida);
            }
        }else{
            try{
                // An unknown pickup code goes to auto-assignment, and any exception there is
                // logged and not rethrown.
                SincAutoAsignaRepRecogida.autoAsignacionRecogida(activity, codBar);
            }catch (Exception e) {
                LogManager.getInstance().logError("#Error autoAsignacionRecogida#", e);
            }
        }
    }

    /**
     * Returns true unless some delivery date in ENVIOS or pickup date in RECOGIDAS, parsed as
     * MM/dd/yyyy, compares equal to Funciones.getFechaHoy(). Empty tables, or a query that returns
     * null, leave the answer true.
     */
    public static boolean esPrimeraSincronizacionDia(Context c){
        LogManager.getInstance().logInfo("Comprobando si es primera sincronizacion del dia...");
        boolean resp = true;
        Cursor c2 = null;
        try {
            PDACliente.getInstanceDBAdapter(c).open(false);
            // UNION ALL keeps duplicate dates, which is harmless because the loop only needs one
            // match.
            c2 = PDACliente.getInstanceDBAdapter(c).query( "Select D_FEC_ENTR as D_FECHA from ENVIOS E " +
                    " union all " +
                    "Select D_FEC_REC as D_FECHA from RECOGIDAS R ");
            if(c2 != null && c2.getCount()>0){
                String simpleFormat = "MM/dd/yyyy";
                c2.moveToFirst();
                while(!c2.isAfterLast()){
                    String fecha = c2.getString(c2.getColumnIndex("D_FECHA"));
                    // The first date equal to today settles the answer as false, and the loop
                    // stops there.
                    if(Funciones.stringToDate(fecha, simpleFormat).compareTo(Funciones.getFechaHoy()) == 0){
                        resp = false;
                        break;
                    }
                    c2.moveToNext();
                }
            }
        } catch (Exception e) {
            //ante un error se devuelve el valor calculado hasta ese momento
        }finally {
            // The cursor is closed only if the query produced one, but the adapter is closed in
            // every case, even when open or the query threw.
            if(c2 != null)
                c2.close();
            PDACliente.getInstanceDBAdapter(c).close();
        }
        // The result is logged whether it was fully computed or cut short by an exception.
        LogManager.getInstance().logInfo("Es primera sincronizacion del dia: " + resp);
        return resp;
    }

}
