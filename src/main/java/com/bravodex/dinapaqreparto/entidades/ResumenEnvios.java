/*
 * Builds a per-service-type summary of deliveries (ENVIOS) and pickups (RECOGIDAS) from the local
 * database, plus overall totals. cargarDatos first reads eight state codes from VAR_GEN, then
 * creates one Resumen per distinct service type, then runs one grouped count query per category
 * and writes each count into the matching Resumen while adding it to a running total. Lookups by
 * service code go through localizarResumenTipoServicio, which searches the resumenes list built
 * earlier, so that list must exist before any count step runs. Each database step opens the shared
 * adapter, queries and closes it inside its own try, so a failing step is logged and only its
 * figures stay at zero.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.Context;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class ResumenEnvios {

    /**
     * Each of these eight queries reads V_VALOR for one name in VAR_GEN; the value found is later
     * embedded as a quoted literal and compared with V_COD_TIPO_EST in the count queries.
     */
    private static String CONSULTA_ESTASIGREP = "select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep'";
    private static String CONSULTA_ESTLEIDO = "select V_VALOR from VAR_GEN where V_NOM = 'EstLeido'";
    private static String CONSULTA_ESTREAREP = "select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep'";
    private static String CONSULTA_ESTASIGREPR = "select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR'";
    private static String CONSULTA_ESTLEIDOREP = "select V_VALOR from VAR_GEN where V_NOM = 'EstLeidoRep'";
    private static String CONSULTA_ESTENTRREP = "select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep'";
    private static String CONSULTA_ESTCREARINCI = "select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci'";
    private static String CONSULTA_ESTCREARINCIR = "select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR'";

    /**
     * UNION removes duplicate code/description pairs across both tables, so a code seen with two
     * different descriptions yields two rows and therefore two Resumen entries sharing that code.
     */
    private static String CONSULTA_TIPOS_SERVICIOS = "select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from ENVIOS " +
            "union " +
            "select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from RECOGIDAS";

    /**
     * These Integer totals are null until cargarDatos runs, which resets them to zero; the
     * pending, realized, read and incident totals add up the query counts, while totalEnvios and
     * totalRecogidas are summed from the Resumen entries at the end.
     */
    private Integer totalEnvios;
    private Integer totalEnviosPendientes;
    private Integer totalEnviosRealizados;
    private Integer totalEnviosConIncidencias;
    private Integer totalRecogidas;
    private Integer totalRecogidasPendientes;
    private Integer totalRecogidasLeidas;
    private Integer totalRecogidasRealizadas;
    private Integer totalRecogidasConIncidencias;
    /**
     * Holds one Resumen per row of CONSULTA_TIPOS_SERVICIOS; cargarDatos replaces the whole list,
     * and the later count steps update entries found in it by service code.
     */
    private List<Resumen> resumenes;

    public Integer getTotalEnvios() {
        return totalEnvios;
    }

    public void setTotalEnvios(Integer totalEnvios) {
        this.totalEnvios = totalEnvios;
    }

    public Integer getTotalEnviosPendientes() {
        return totalEnviosPendientes;
    }

    public void setTotalEnviosPendientes(Integer totalEnviosPendientes) {
        this.totalEnviosPendientes = totalEnviosPendientes;
    }

    public Integer getTotalEnviosRealizados() {
        return totalEnviosRealizados;
    }

    public void setTotalEnviosRealizados(Integer totalEnviosRealizados) {
        this.totalEnviosRealizados = totalEnviosRealizados;
    }

    public Integer getTotalEnviosConIncidencias() {
        return totalEnviosConIncidencias;
    }

    public void setTotalEnviosConIncidencias(Integer totalEnviosConIncidencias) {
        this.totalEnviosConIncidencias = totalEnviosConIncidencias;
    }

    public Integer getTotalRecogidas() {
        return totalRecogidas;
    }

    public void setTotalRecogidas(Integer totalRecogidas) {
        this.totalRecogidas = totalRecogidas;
    }

    public Integer getTotalRecogidasPendientes() {
        return totalRecogidasPendientes;
    }

    public void setTotalRecogidasPendientes(Integer totalRecogidasPendientes) {
        this.totalRecogidasPendientes = totalRecogidasPendientes;
    }

    public Integer getTotalRecogidasLeidas() {
        return totalRecogidasLeidas;
    }

    public void setTotalRecogidasLeidas(Integer totalRecogidasLeidas) {
        this.totalRecogidasLeidas = totalRecogidasLeidas;
    }

    public Integer getTotalRecogidasRealizadas() {
        return totalRecogidasRealizadas;
    }

    public void setTotalRecogidasRealizadas(Integer totalRecogidasRealizadas) {
        this.totalRecogidasRealizadas = totalRecogidasRealizadas;
    }

    public Integer getTotalRecogidasConIncidencias() {
        return totalRecogidasConIncidencias;
    }

    public void setTotalRecogidasConIncidencias(Integer totalRecogidasConIncidencias) {
        this.totalRecogidasConIncidencias = totalRecogidasConIncidencias;
    }

    public List<Resumen> getResumenes() {
        return resumenes;
    }

    public void setResumenes(List<Resumen> resumenes) {
        this.resumenes = resumenes;
    }

    /**
     * Order matters: the state codes must be read before the count queries that embed them, the
     * resumenes list must be filled before the counts are attached to it, and the final loop must
     * come last because it reads the per-type totals.
     */
    public void cargarDatos(Context context) {

        LogManager.getInstance().logInfo("Cargando datos");

        //Inicializamos los datos
        totalEnvios = 0;
        // Zeroing at the start keeps repeated calls from piling up, since every later step uses +=
        // on these fields.
        totalEnviosPendientes = 0;
        totalEnviosRealizados = 0;
        totalEnviosConIncidencias = 0;
        totalRecogidas = 0;
        totalRecogidasPendientes = 0;
        totalRecogidasLeidas = 0;
        totalRecogidasRealizadas = 0;
        totalRecogidasConIncidencias = 0;

        /*
            Obtenemos los estados necesarios de configuraciones
         */
        String strEstadoREPREC = "";
        // If this lookup fails or finds no row, the state stays as the empty string and the query
        // using it compares V_COD_TIPO_EST with '', which can only match rows with an empty state.
        try {

            PDACliente.getInstanceDBAdapter(context).open(false);
            // If VAR_GEN has no row for this name, the variable stays empty. If there are several
            // rows, only the first one is
            // read.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTASIGREPR);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoREPREC = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREPREC", e);
        }

        // strEstadoREP selects the deliveries counted as pending.
        String strEstadoREP = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTASIGREP);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoREP = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREP", e);
        }

        // strEstadoINCREC selects the pickups counted as having incidents.
        String strEstadoINCREC = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTCREARINCIR);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoINCREC = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoINCREC", e);
        }

        // strEstadoINC selects the deliveries counted as having incidents.
        String strEstadoINC = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTCREARINCI);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoINC = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoINC", e);
        }

        // strEstadoENT_REA selects the deliveries counted as done.
        String strEstadoENT_REA = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTENTRREP);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoENT_REA = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoENT_REA", e);
        }

        // strEstadoLEIREP selects the pickups counted as read.
        String strEstadoLEIREP = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTLEIDOREP);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoLEIREP = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoLEIREP", e);
        }

        // strEstadoLEI is paired with strEstadoREPREC in the pending pickups query.
        String strEstadoLEI = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTLEIDO);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoLEI = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoLEI", e);
        }

        // strEstadoREA selects the pickups counted as done.
        String strEstadoREA = "";
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_ESTREAREP);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    strEstadoREA = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREA", e);
        }


        /*
            Obtenemos los tipos de servicios de los envios y recogidas
         */
        try {
            // The list is only replaced after the query call succeeds, so if open or query throws,
            // resumenes keeps its earlier value, which is null on the first call.
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(CONSULTA_TIPOS_SERVICIOS);
            resumenes = new ArrayList<>();
            if (cursor != null) {
                // On an empty cursor moveToFirst returns false and isAfterLast is true, so no
                // Resumen is added and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Each new Resumen starts with only its service type; the count steps below
                    // fill in its figures.
                    resumenes.add(new Resumen(
                            new TipoServicio(cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV")))));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener los tipos de servicios", e);
        }

        /*
            Obtenemos los datos de los envios por tipo de servicio
         */
        try {
            // A delivery counts as pending when its state equals strEstadoREP and its U_GUID has
            // no row in SINC_ENTREGA_ENVIOS nor in SINC_ENVIOS_INCIDENCIA, so one recorded in
            // either table drops out of pending.
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select E.V_COD_TIPO_SERV, E.V_DES_TIPO_SERV, count(*) as CONT from ENVIOS E" +
                            " where E.V_COD_TIPO_EST = '" + strEstadoREP + "' " +
                            "  and not exists(select SEE.U_GUID from SINC_ENTREGA_ENVIOS SEE " +
                            "                 where SEE.U_GUID = E.U_GUID) " +
                            "  and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI " +
                            "                 where SEI.U_GUID_ENV = E.U_GUID) " +
                            "group by E.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Resumen resumen = localizarResumenTipoServicio(
                                new TipoServicio(
                                        cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                        cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                        int index = resumenes.indexOf(resumen);
                        // The setter replaces the Resumen value while the total adds, so two count
                        // rows resolved to the same Resumen leave only the last count there but
                        // both in totalEnviosPendientes.
                        resumen.setEnviosPendientes(cursor.getInt(cursor.getColumnIndex("CONT")));
                        totalEnviosPendientes += cursor.getInt(cursor.getColumnIndex("CONT"));
                        resumenes.set(index, resumen);
                        cursor.moveToNext();
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener los envios pendientes", e);
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // A delivery counts as done when its state equals strEstadoENT_REA or its U_GUID is in
            // SINC_ENTREGA_ENVIOS; nothing here excludes the incident table, so a delivery in both
            // tables is counted here and in the incident step.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select E.V_COD_TIPO_SERV, E.V_DES_TIPO_SERV, count(*) as CONT from ENVIOS E" +
                            " where E.V_COD_TIPO_EST = '" + strEstadoENT_REA + "' " +
                            "  or exists(select SEE.U_GUID from SINC_ENTREGA_ENVIOS SEE " +
                            "            where SEE.U_GUID = E.U_GUID) " +
                            "group by E.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // With resumenes [A, B] and a row whose code is C, the search checks A and B,
                    // finds neither and returns B, so C's count is written onto B and still added
                    // to the total.
                    Resumen resumen = localizarResumenTipoServicio(
                            new TipoServicio(
                                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                    // The result is null only when resumenes is null or empty, in which case the
                    // row is skipped and the total does not change.
                    if (resumen != null) {
                        int index = resumenes.indexOf(resumen);
                        resumen.setEnviosRealizados(cursor.getInt(cursor.getColumnIndex("CONT")));
                        resumenes.set(index, resumen);
                        totalEnviosRealizados += cursor.getInt(cursor.getColumnIndex("CONT"));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener los envios realizados", e);
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // A delivery counts as having an incident when its state equals strEstadoINC or its
            // U_GUID appears as U_GUID_ENV in SINC_ENVIOS_INCIDENCIA.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select E.V_COD_TIPO_SERV, E.V_DES_TIPO_SERV, count(*) as CONT from ENVIOS E" +
                            " where E.V_COD_TIPO_EST = '" + strEstadoINC + "' " +
                            "  or exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI " +
                            "            where SEI.U_GUID_ENV = E.U_GUID) " +
                            "group by E.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Resumen resumen = localizarResumenTipoServicio(
                            new TipoServicio(
                                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                    if (resumen != null) {
                        int index = resumenes.indexOf(resumen);
                        resumen.setEnviosConIncidentas(cursor.getInt(cursor.getColumnIndex("CONT")));
                        resumenes.set(index, resumen);
                        totalEnviosConIncidencias += cursor.getInt(cursor.getColumnIndex("CONT"));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener los envios con incidencias", e);
        }

        /*
            Obtenemos los datos de las recogidas por tipo de servicio
         */
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // A pickup counts as pending when its state is either strEstadoREPREC or strEstadoLEI
            // and its U_GUID is in none of the three pickup sync tables; a failed lookup leaves ''
            // in its slot of the IN list.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select R.V_COD_TIPO_SERV, R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R" +
                            " where R.V_COD_TIPO_EST in ('" + strEstadoREPREC + "', '" + strEstadoLEI + "') " +
                            "  and not exists(select SRL.U_GUID from SINC_RECOGIDAS_LEIDAS SRL " +
                            "                 where SRL.U_GUID = R.U_GUID) " +
                            "  and not exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
                            "                 where SRR.U_GUID = R.U_GUID) " +
                            "  and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
                            "                 where SRI.U_GUID_REC = R.U_GUID) " +
                            "group by R.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Resumen resumen = localizarResumenTipoServicio(
                            new TipoServicio(
                                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                    if (resumen != null) {
                        int index = resumenes.indexOf(resumen);
                        resumen.setRecogidasPendientes(cursor.getInt(cursor.getColumnIndex("CONT")));
                        resumenes.set(index, resumen);
                        totalRecogidasPendientes += cursor.getInt(cursor.getColumnIndex("CONT"));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener las recogidas pendientes", e);
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // The parentheses are needed because AND binds tighter than OR in SQL; without them
            // the two not-exists filters would only apply to the exists branch, and rows in state
            // strEstadoLEIREP would be counted even if already done or with an incident.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select R.V_COD_TIPO_SERV, R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R" +
                            " where (R.V_COD_TIPO_EST = '" + strEstadoLEIREP + "' " +
                            "  or exists(select SRL.U_GUID from SINC_RECOGIDAS_LEIDAS SRL " +
                            "            where SRL.U_GUID = R.U_GUID)) " +
                            "  and not exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
                            "                 where SRR.U_GUID = R.U_GUID) " +
                            "  and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
                            "                 where SRI.U_GUID_REC = R.U_GUID) " +
                            "group by R.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Resumen resumen = localizarResumenTipoServicio(
                            new TipoServicio(
                                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                    if (resumen != null) {
                        int index = resumenes.indexOf(resumen);
                        resumen.setRecogidasLeidas(cursor.getInt(cursor.getColumnIndex("CONT")));
                        resumenes.set(index, resumen);
                        totalRecogidasLeidas += cursor.getInt(cursor.getColumnIndex("CONT"));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener las recogidas leidas", e);
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // A pickup counts as done when its state equals strEstadoREA or its U_GUID is in
            // SINC_RECOGIDAS_REALIZADAS, with no exclusion of the incident table.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select R.V_COD_TIPO_SERV, R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R" +
                            " where R.V_COD_TIPO_EST = '" + strEstadoREA + "' " +
                            "  or exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
                            "            where SRR.U_GUID = R.U_GUID) " +
                            "group by R.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Resumen resumen = localizarResumenTipoServicio(
                            new TipoServicio(
                                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                    if (resumen != null) {
                        int index = resumenes.indexOf(resumen);
                        resumen.setRecogidasRealizadas(cursor.getInt(cursor.getColumnIndex("CONT")));
                        resumenes.set(index, resumen);
                        totalRecogidasRealizadas += cursor.getInt(cursor.getColumnIndex("CONT"));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener las recogidas realizadas", e);
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            // A pickup counts as having an incident when its state equals strEstadoINCREC or its
            // U_GUID appears as U_GUID_REC in SINC_RECOGIDAS_INCIDENCIA.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                    "select R.V_COD_TIPO_SERV, R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R" +
                            " where R.V_COD_TIPO_EST = '" + strEstadoINCREC + "' " +
                            "  or exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
                            "            where SRI.U_GUID_REC = R.U_GUID) " +
                            "group by R.V_COD_TIPO_SERV"
            );
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Resumen resumen = localizarResumenTipoServicio(
                            new TipoServicio(
                                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV"))));
                    if (resumen != null) {
                        int index = resumenes.indexOf(resumen);
                        resumen.setRecogidasConIncidentas(cursor.getInt(cursor.getColumnIndex("CONT")));
                        resumenes.set(index, resumen);
                        totalRecogidasConIncidencias += cursor.getInt(cursor.getColumnIndex("CONT"));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener las recogidas con incidencias", e);
        }

        // The null check covers a first call where the service-type step failed; for example, two
        // entries whose getTotalEnvios are 3 and 5 give totalEnvios 8.
        for (int i = 0; resumenes != null && i < resumenes.size(); i++) {
            totalEnvios += resumenes.get(i).getTotalEnvios();
            totalRecogidas += resumenes.get(i).getTotalRecogidas();
            resumenes.get(i).getTotalEnvios().intValue();
            resumenes.get(i).getTotalRecogidas().intValue();
        }

    }

    /**
     * Searches resumenes in order, comparing only getvCod with equals and ignoring the
     * description; it returns null only when the list is null or empty.
     */
    private Resumen localizarResumenTipoServicio(TipoServicio tipoServicio) {

        LogManager.getInstance().logInfo("Localizando resumen tipo servicio");

        int index = 0;
        boolean encontrado = false;
        if (resumenes != null && !resumenes.isEmpty()) {

            // Si no se encuentra el tipo de servicio se devuelve el ultimo resumen
            while (!encontrado && index < resumenes.size()) {

                if (resumenes.get(index).getTipoServicio().getvCod().equals(tipoServicio.getvCod())) {
                    encontrado = true;
                }
                index++;
            }
            // index is increased after the match is seen, so index - 1 is its position: for [A, B,
            // C] and code B, index goes 0 to 1, B matches at 1, index becomes 2, the loop stops
            // and get(1) returns B.
            return resumenes.get(index - 1);
        } else {
            return null;
        }
    }
}
