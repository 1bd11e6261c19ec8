/*
 * Shows the current courier's envíos and recogidas as a list read from the local database, and
 * lets the user reorder, select or mark them. onCreate wires the views and the custom ActionBar,
 * which holds the filter, sort and "show envíos / show recogidas" state. onResume calls
 * actualizaListReparto, which runs cargaDatos to pick one of four SQL builders from the
 * LIST_ACTIVITY extra, maps every row into a Repartos and binds a new ListadoAdapter. In reorder
 * mode a DragSortListView replaces the plain list, the drop listener rewrites I_ORDEN_REPARTO
 * values, and guardarCambiosOrden writes them back and flags the OrdenRep sync task. onBackPressed
 * closes the open panels and modes one at a time before finishing.
 */
package com.bravodex.dinapaqreparto;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.ListadoAdapter;
import com.bravodex.dinapaqreparto.dragndroplist.DragSortListView;
import com.bravodex.dinapaqreparto.entidades.DireccionesCorregidas;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.bravodex.dinapaqreparto.utils.rtspinner.RTSpinner;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Most of its state is re-derived from the database on every actualizaListReparto call, so
 * in-memory edits such as an unsaved reorder last only until the next reload.
 */
public class ListadoActivity extends DinaActivity {

    /**
     * Custom bar that owns the filter and sort panels, the options drawer and the filter and order
     * preferences that every query builder below reads.
     */
    private ActionBar actionBar;

    /**
     * Drag-and-drop list shown only in reorder mode; it and lv_listado are toggled so that exactly
     * one of them is visible.
     */
    private DragSortListView dslv_reordenar;
    private ListView lv_listado;
    /**
     * repartos holds the rows of the last load in query order; repartosAux is a snapshot taken on
     * each drop whose elements are the same Repartos objects, so order values set through it are
     * seen through repartos too.
     */
    private List<Repartos> repartos, repartosAux;
    /**
     * Replaced on every reload and when entering reorder mode; the drop and remove listeners act
     * on whatever adapter this field holds at that moment.
     */
    private ListadoAdapter adapter;
    /**
     * Empty-list message picked by cargaDatos to match the current list type; stays empty when the
     * list type is not recognised.
     */
    private String strSinResultado;
    /**
     * boOrdenCambiado is set by a drop that moves an item and cleared by salirOrdenacion;
     * boModoSeleccion stays null until the first actualizaListReparto sets it to false.
     */
    private Boolean boOrdenCambiado = false, boModoSeleccion;

    /**
     * Returns the adapter currently bound, which is the reorder adapter after reordenarListado has
     * run.
     */
    public ListadoAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onBackPressed() {
        // Back press undoes one layer at a time: options drawer, then order panel, then filter
        // panel, then reorder mode, then selection mode, and only then closes the activity.
        if (actionBar.getRlNavOpciones().getVisibility() == View.VISIBLE) {
            actionBar.getRlNavOpciones().setVisibility(View.GONE);
        } else {
            if (actionBar.getLl_orden().getVisibility() == View.VISIBLE) {
                actionBar.getLl_orden().setVisibility(View.GONE);
                // Closing the order panel re-checks its drawer entry so the menu still reflects
                // which option was last open.
                actionBar.getNavOpciones().getMenu().findItem(R.id.nav_ordenar).setChecked(true);
            } else if (actionBar.getLl_filtro().getVisibility() == View.VISIBLE) {
                actionBar.getLl_filtro().setVisibility(View.GONE);
                actionBar.getNavOpciones().getMenu().findItem(R.id.nav_filtrar).setChecked(true);
            } else if (dslv_reordenar.getVisibility() == View.VISIBLE) {
                // Leaving reorder mode after a drop asks for confirmation, because salirOrdenacion
                // reloads from the database and any order not saved with guardarCambiosOrden is
                // lost.
                if (boOrdenCambiado) {
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_men_cancelar)
                            .setTitle(getResources().getString(R.string.descartar_cambios))
                            .setMessage(getResources().getString(R.string.cambios_orden_reparto))
                            .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    salirOrdenacion();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), null)
                            .show();
                } else {
                    salirOrdenacion();
                }
            } else if (actionBar.getLogoSeleccionar().getVisibility() == View.VISIBLE) {
                // The selection logo being visible means selection mode is on; seleccionar then
                // toggles boModoSeleccion back to false and clears the checks.
                actionBar.getLogoSeleccionar().setVisibility(View.GONE);
                seleccionar();
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listado);
        // The launching intent must carry a LIST_ACTIVITY extra; getExtras returns null when there
        // are no extras, and this value later decides which query cargaDatos builds.
        setListActivity((String) getIntent().getExtras().get("LIST_ACTIVITY"));

        // Configuracion is used later for the app/server time offset when stamping recogidas as
        // read.
        setConfiguracion(new Configuracion(this));

        lv_listado = (ListView) findViewById(R.id.lv_listado);
        // The normal list starts visible and the reorder list hidden; reordenarListado and
        // salirOrdenacion swap them.
        lv_listado.setVisibility(View.VISIBLE);
        dslv_reordenar = (DragSortListView) findViewById(R.id.dslv_reordenar);
        dslv_reordenar.setVisibility(View.GONE);

        //ActionBar
        actionBar = (ActionBar) findViewById(R.id.actionbar_repartos);
        // The activity is registered statically on ActionBar before any ActionBar setup, and again
        // in onResume, so the bar's callbacks reach this instance.
        ActionBar.setActivity(this);
        actionBar.inicializaVariable();
        actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        actionBar.mostrarBtnVolver();
        actionBar.setAccionOpciones(new ActionBar.OptionsAction(R.drawable.ic_ab_opciones, this));
        actionBar.mostrarBtnOpciones();
        // The filter and order panels and their controls are handed to the ActionBar, which shows,
        // hides and reads them; onBackPressed later checks their visibility through the bar's
        // getters.
        actionBar.setLl_filtro((LinearLayout) findViewById(R.id.ll_filtro));
        actionBar.setLl_orden((LinearLayout) findViewById(R.id.ll_orden));
        actionBar.setRtspinner_filtro((RTSpinner) findViewById(R.id.rtspinner_filtro));
        actionBar.setRtspinner_orden((RTSpinner) findViewById(R.id.rtspinner_ordenacion));
        actionBar.setIv_ordenacion((ImageView) findViewById(R.id.iv_ordenacion));
        actionBar.setEt_filtro((EditText) findViewById(R.id.et_filtro));
        actionBar.setLl_opciones((LinearLayout) findViewById(R.id.ll_rejilla_body));

        //Cargamos las preferencias de filtrado
        actionBar.getPreferenciasFiltrado();

        //Eliminamos las direcciones corregidas cuyo codigo tenga 22 caracteres
        for (Iterator<DireccionesCorregidas> iterator = ActionBar.getListaDireccionesCorregidas().iterator(); iterator.hasNext(); ) {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the shared list; entries whose code is exactly 22 characters long are dropped and
            // all others are kept.
            if (iterator.next().getStrCodigo().length() == 22) {
                iterator.remove();
            }
        }

        //Vaciamos la lista de envios a notificar
        ActionBar.setListEnviosNotificar(null);
    }

    /**
     * Reloads rows from the database and rebinds the normal list; it runs on every resume, after
     * reordering ends and after recogidas are marked as read.
     */
    public void actualizaListReparto() {
        cargaDatos();
        // cargaDatos always assigns a fresh list, so in practice only the empty case shows the "no
        // results" views with the message it picked.
        if (repartos == null || repartos.isEmpty()) {
            ((TextView) findViewById(R.id.tv_sin_resultado)).setText(strSinResultado);
            findViewById(R.id.tv_sin_resultado).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sin_resultado).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_sin_resultado).setVisibility(View.GONE);
            findViewById(R.id.ll_sin_resultado).setVisibility(View.GONE);
        }

        // A new adapter is built on every reload rather than refreshing the old one, so the
        // adapter field always matches the freshly loaded list.
        adapter = new ListadoAdapter(this, repartos);
        lv_listado.setAdapter(adapter);

        // Reloading always leaves selection mode, because the new adapter has no checked rows.
        boModoSeleccion = false;

        RelativeLayout rl_nav_opciones = (RelativeLayout) findViewById(R.id.rl_nav_opciones);
        NavigationView nv_opciones = (NavigationView) findViewById(R.id.nav_opciones);
        // The options drawer is rebuilt for the current list type, which also undoes the reorder
        // menu set by reordenarListado.
        actionBar.setNavOpciones(rl_nav_opciones, nv_opciones, getListActivity());
    }

    /**
     * Builds the SQL for the current list type, runs it and turns each row into a Repartos in
     * query order, relying on every SELECT branch producing the same aliased column names read
     * below.
     */
    private void cargaDatos() {
        //Iniciamos la variable de repartos
        repartos = new ArrayList<>();

        // Opened with false before reading; the read-only meaning of the flag is not established
        // by this code.
        PDACliente.getInstanceDBAdapter(this).open(false);
        strSinResultado = "";

        String strNavigation = "";
        String strQuery = "";

        // Any LIST_ACTIVITY value other than the four listed leaves strNavigation empty, so the
        // next switch matches nothing and both strQuery and strSinResultado stay empty.
        switch (getListActivity()) {
            case "NAV_REPARTOS_LIST_ACTIVITY":
                strNavigation = "NAV_REPARTOS_LIST_ACTIVITY";
                break;
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                strNavigation = "NAV_RECOGIDAS_LIST_ACTIVITY";
                break;
            case "NAV_INFORME_REALIZADOS_ACTIVITY":
                strNavigation = "NAV_INFORME_REALIZADOS_ACTIVITY";
                break;
            case "NAV_INFORME_INCIDENCIAS_ACTIVITY":
                strNavigation = "NAV_INFORME_INCIDENCIAS_ACTIVITY";
                break;

        }

        // Each list type has its own query builder and its own empty-list message.
        switch (strNavigation) {
            case "NAV_REPARTOS_LIST_ACTIVITY":
                strQuery = getQueryRepartos();
                strSinResultado = getResources().getString(R.string.no_hay_repartos);
                break;
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                strQuery = getQueryRecogidas();
                strSinResultado = getResources().getString(R.string.no_hay_recogidas);
                break;
            case "NAV_INFORME_REALIZADOS_ACTIVITY":
                strQuery = getQueryInformeRealizados();
                strSinResultado = getResources().getString(R.string.no_hay_realizados);
                break;
            case "NAV_INFORME_INCIDENCIAS_ACTIVITY":
                strQuery = getQueryInformeIncidencias();
                strSinResultado = getResources().getString(R.string.no_hay_incidencias);
                break;
        }

        // The query text embeds the filter and sort state held by actionBar at this moment, so a
        // change in the bar only shows after a reload.
        Cursor cursor = PDACliente.getInstanceDBAdapter(this).query(strQuery);

        // The loop starts at the first row and stops past the last; with no rows isAfterLast is
        // true at once and repartos stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Since repartos starts empty and rows are read in order, the position always equals
            // the current size, so each row is appended. The code joins three columns: for
            // recogidas the first two are selected as empty strings, so the code is just V_COD.
            // The date is turned from MM/dd/yyyy into dd/MM/yyyy, spaces are removed from the
            // phone and the observations are trimmed.
            repartos.add(cursor.getPosition(), new Repartos(cursor.getInt(cursor.getColumnIndex("I_TIPO")),
                    cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO")) + cursor.getString(cursor.getColumnIndex("V_COD_AGE_ORI")) + cursor.getString(cursor.getColumnIndex("V_COD_SERVICIO")),
                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV")),
                    cursor.getString(cursor.getColumnIndex("V_REMITENTE")),
                    cursor.getString(cursor.getColumnIndex("V_NOMBRE")),
                    cursor.getString(cursor.getColumnIndex("V_DIRECCION")),
                    cursor.getString(cursor.getColumnIndex("V_POBLACION")),
                    cursor.getString(cursor.getColumnIndex("V_C_POSTAL")),
                    cursor.getInt(cursor.getColumnIndex("I_BULTOS")),
                    Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex("D_FECHA_HORA_ASIG")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"),
                    cursor.getString(cursor.getColumnIndex("V_HORARIO")),
                    cursor.getString(cursor.getColumnIndex("U_GUID")),
                    cursor.getInt(cursor.getColumnIndex("I_ORDEN_REPARTO")),
                    cursor.getString(cursor.getColumnIndex("V_TIPO_TRANS")),
                    cursor.getString(cursor.getColumnIndex("V_TLF")).replaceAll(" ", ""),
                    cursor.getString(cursor.getColumnIndex("V_OBS")).trim()));
            cursor.moveToNext();
        }
        // The cursor is closed here; the database opened above is not closed in this method.
        cursor.close();
    }

    // Duplica las comillas simples del valor de filtrado para usarlo dentro de un literal SQL
    private String getPrefFiltradoValorEscapado() {
        // For example a value of O'Neil becomes O''Neil, so the quote stays inside the '%…%'
        // pattern added by the query builders.
        return String.valueOf(actionBar.getPrefFiltradoValor()).replace("'", "''");
    }

    /**
     * Builds the route query: open recogidas (type 1) and pending envíos (type 0), each optional
     * by the ActionBar flags, joined by UNION, with a single ORDER BY on the whole result.
     */
    private String getQueryRepartos() {
        String strQuery = "";

        //Sacamos las recogidas
        if (actionBar.isBoMostrarRecogidas()) {
            // Recogidas are mapped onto the shared columns: the origin name, address, town,
            // postcode and phone become the displayed ones, and the destination name goes in
            // V_REMITENTE. They are included when their state equals the EstLeidoRep value from
            // VAR_GEN or they have a read record, and excluded once they have a done or incidence
            // record.
            strQuery += "Select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 1 AS I_TIPO"
                    + ", '' AS V_COD_AGE_CARGO"
                    + ", '' AS V_COD_AGE_ORI"
                    + ", V_COD AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_DES AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_ORI AS V_NOMBRE"
                    + ", V_DIR_ORI AS V_DIRECCION"
                    + ", V_POB_ORI AS V_POBLACION"
                    + ", V_CP_ORI AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_ORI AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", '' AS D_FECHA_HORA_ASIG"
                    + ", R." + Recogidas.U_GUID + " AS U_GUID from RECOGIDAS R where "
                    + "(R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM in ('EstLeidoRep')) "
                    + " or exists(select SRL." + SincRecogidasLeidas.U_GUID + " from SINC_RECOGIDAS_LEIDAS SRL where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID + ")"
                    + ")"
                    + "and not exists(select SRR." + SincRecogidasRealizadas.U_GUID + " from SINC_RECOGIDAS_REALIZADAS SRR where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") "
                    + "and not exists("
                    + "select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI where SRI.U_GUID_REC = R." + Recogidas.U_GUID
                    + ") ";

            // An active filter appends the ActionBar's WHERE fragment as is, right after this
            // branch's conditions; only with no active filter is the saved preference applied as a
            // LIKE on one field.
            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%'";
                }
            }
        }

        // The joining keyword is only added when both branches are present, so a single branch
        // never ends up with a dangling UNION.
        if (actionBar.isBoMostrarEnvios() && actionBar.isBoMostrarRecogidas()) {
            strQuery += "union all ";
        }

        //Sacamos los repartos
        if (actionBar.isBoMostrarEnvios()) {
            // Envíos use destination fields and the delivery assignment date; rows are kept while
            // their state equals the EstAsigRep value and they have neither a delivery nor an
            // incidence sync record.
            strQuery += "Select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 0 AS I_TIPO"
                    + ", V_COD_AGE_CARGO"
                    + ", V_COD_AGE_ORI"
                    + ", V_ALBARAN AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_ORI AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_DES AS V_NOMBRE"
                    + ", V_DIR_DES AS V_DIRECCION"
                    + ", V_POB_DES AS V_POBLACION"
                    + ", V_CP_DES AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_DES AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG"
                    + ", E.U_GUID AS U_GUID from ENVIOS E where "
                    + "E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRep')) "
                    + "and not exists(select "
                    + "SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID) "
                    + "and not exists("
                    + "select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID) ";

            // Same filter rule as for recogidas, applied to this SELECT only; each SELECT in the
            // compound gets its own copy of the condition.
            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%'";
                }
            }


            // The same envíos select is appended with a plain UNION, which keeps only distinct
            // rows of the combined result.
            strQuery += "union Select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 0 AS I_TIPO"
                    + ", V_COD_AGE_CARGO"
                    + ", V_COD_AGE_ORI"
                    + ", V_ALBARAN AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_ORI AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_DES AS V_NOMBRE"
                    + ", V_DIR_DES AS V_DIRECCION"
                    + ", V_POB_DES AS V_POBLACION"
                    + ", V_CP_DES AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_DES AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG"
                    + ", E.U_GUID AS U_GUID from ENVIOS E where "
                    + "E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRep')) "
                    + "and not exists(select "
                    + "SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID) "
                    + "and not exists("
                    + "select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID"
                    + ") ";

            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%'";
                }
            }
        }

        // ORDER BY closes the whole compound, so the sort field from the ActionBar must name one
        // of the aliased output columns. If neither branch was added, the string holds only this
        // clause.
        strQuery += " ORDER BY " + actionBar.getStrCampoOrderBy() + " " + actionBar.getStrDireccionOrderBy();

        return strQuery;
    }

    /**
     * Builds the recogidas list query, which ignores the show envíos / show recogidas flags and
     * always returns only recogidas.
     */
    private String getQueryRecogidas() {
        // Rows are kept when their state equals the EstAsigRepR or EstLeido value in VAR_GEN and
        // they have no read, done or incidence sync record yet, so marking a recogida as read
        // removes it from this list on the next reload.
        String strQuery = "Select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                + ", 1 AS I_TIPO"
                + ", '' AS V_COD_AGE_CARGO"
                + ", '' AS V_COD_AGE_ORI"
                + ", V_COD AS V_COD_SERVICIO"
                + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                + ", V_NOM_DES AS V_REMITENTE"
                + ", V_HORARIO AS V_HORARIO"
                + ", V_NOM_ORI AS V_NOMBRE"
                + ", V_DIR_ORI AS V_DIRECCION"
                + ", V_POB_ORI AS V_POBLACION"
                + ", V_CP_ORI AS V_C_POSTAL"
                + ", I_BUL AS I_BULTOS"
                + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                + ", V_TLF_ORI AS V_TLF"
                + ", V_OBS AS V_OBS"
                + ", '' AS D_FECHA_HORA_ASIG"
                + ", R." + Recogidas.U_GUID + " AS U_GUID from RECOGIDAS R  "
                + "where "
                + "("
                + "R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR') "
                + "OR "
                + "R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstLeido')"
                + ")"
                + " and not exists(select "
                + "SRL." + SincRecogidasLeidas.U_GUID + " from SINC_RECOGIDAS_LEIDAS SRL where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID + ") "
                + "and not exists(select "
                + "SRR." + SincRecogidasRealizadas.U_GUID + " from SINC_RECOGIDAS_REALIZADAS SRR where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") "
                + "and not exists(select "
                + "SRI." + SincRecogidasIncidencia.U_GUID + " from SINC_RECOGIDAS_INCIDENCIA SRI where SRI." + SincRecogidasIncidencia.U_GUID + " = R." + Recogidas.U_GUID + ") ";

        // Same filter rule as the other builders: the ActionBar WHERE fragment when filtering,
        // otherwise the saved LIKE preference if there is one.
        if (actionBar.isBoFiltrado()) {
            strQuery += actionBar.getStrWhere();
        } else {
            if (actionBar.isBoHayPreferenciasFiltrado()) {
                strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%'";
            }
        }

        // Unlike getQueryRepartos there is always a SELECT before the ORDER BY here.
        strQuery += " ORDER BY " + actionBar.getStrCampoOrderBy() + " " + actionBar.getStrDireccionOrderBy();

        return strQuery;
    }

    /**
     * Builds the report of completed work: delivered envíos and done recogidas, each included
     * according to the ActionBar flags.
     */
    private String getQueryInformeRealizados() {
        String strQuery = "";
        if (actionBar.isBoMostrarEnvios()) {
            // An envío counts as completed when its state equals the EstEntrRep or EstEntrParcial
            // value, or when a delivery sync record exists for it even if the state has not
            // changed yet.
            strQuery += "Select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 0 AS I_TIPO"
                    + ", V_COD_AGE_CARGO"
                    + ", V_COD_AGE_ORI"
                    + ", V_ALBARAN AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_ORI AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_DES AS V_NOMBRE"
                    + ", V_DIR_DES AS V_DIRECCION"
                    + ", V_POB_DES AS V_POBLACION"
                    + ", V_CP_DES AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_DES AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG"
                    + ", E.U_GUID AS U_GUID from ENVIOS E where "
                    + "(E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep') "
                    + "or E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrParcial') "
                    + "or exists(select "
                    + "SEE." + SincEntregaEnvios.U_GUID
                    + " from SINC_ENTREGA_ENVIOS SEE "
                    + "where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)"
                    + ") ";

            // The LIKE branch ends with a space so the following " union" and " ORDER BY"
            // fragments stay separate tokens.
            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%' ";
                }
            }

            // The envíos select is repeated with a plain UNION, so the combined envíos rows come
            // out distinct.
            strQuery += " union select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 0 AS I_TIPO"
                    + ", V_COD_AGE_CARGO"
                    + ", V_COD_AGE_ORI"
                    + ", V_ALBARAN AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_ORI AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_DES AS V_NOMBRE"
                    + ", V_DIR_DES AS V_DIRECCION"
                    + ", V_POB_DES AS V_POBLACION"
                    + ", V_CP_DES AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_DES AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG"
                    + ", E.U_GUID AS U_GUID from ENVIOS E where "
                    + "(E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep') "
                    + "or E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrParcial') "
                    + "or exists(select "
                    + "SEE." + SincEntregaEnvios.U_GUID
                    + " from SINC_ENTREGA_ENVIOS SEE "
                    + "where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)"
                    + ") ";

            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%' ";
                }
            }
        }

        // UNION is only placed between the two branches when both are shown.
        if (actionBar.isBoMostrarEnvios() && actionBar.isBoMostrarRecogidas()) {
            strQuery += " union ";
        }

        if (actionBar.isBoMostrarRecogidas()) {
            // A recogida counts as done when its state equals the EstReaRep value or a done sync
            // record exists for it; the fragment ends without a space, and the filter and ORDER BY
            // pieces that follow begin with one.
            strQuery += "select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 1 AS I_TIPO"
                    + ", '' AS V_COD_AGE_CARGO"
                    + ", '' AS V_COD_AGE_ORI"
                    + ", V_COD AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_DES AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_ORI AS V_NOMBRE"
                    + ", V_DIR_ORI AS V_DIRECCION"
                    + ", V_POB_ORI AS V_POBLACION"
                    + ", V_CP_ORI AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_ORI AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", '' AS D_FECHA_HORA_ASIG"
                    + ", R." + Recogidas.U_GUID + " AS U_GUID from RECOGIDAS R where "
                    + "(R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep') "
                    + " or exists(select "
                    + "SRR." + SincRecogidasRealizadas.U_GUID
                    + " from SINC_RECOGIDAS_REALIZADAS SRR "
                    + "where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + "))";

            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%' ";
                }
            }
        }

        // With both flags off the query reduces to the ORDER BY clause alone.
        strQuery += " ORDER BY " + actionBar.getStrCampoOrderBy() + " " + actionBar.getStrDireccionOrderBy();

        return strQuery;
    }

    /**
     * Builds the incidence report: envíos and recogidas with an incidence, each included according
     * to the ActionBar flags.
     */
    private String getQueryInformeIncidencias() {
        String strQuery = "";

        if (actionBar.isBoMostrarEnvios()) {
            // An envío is listed when its state equals the EstCrearInci value or an incidence sync
            // record exists, but it is left out once a delivery sync record exists, so a delivered
            // envío drops out of this report.
            strQuery += "Select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 0 AS I_TIPO"
                    + ", V_COD_AGE_CARGO"
                    + ", V_COD_AGE_ORI"
                    + ", V_ALBARAN AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_ORI AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_DES AS V_NOMBRE"
                    + ", V_DIR_DES AS V_DIRECCION"
                    + ", V_POB_DES AS V_POBLACION"
                    + ", V_CP_DES AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_DES AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG"
                    + ", E.U_GUID AS U_GUID from ENVIOS E where "
                    + "((E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') "
                    + "or exists("
                    + "select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID"
                    + "))"
                    + "and not exists(select "
                    + "SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)) ";

            // The same filter rule as the other builders applies to this select.
            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%' ";
                }
            }

            // The envíos select is appended a second time through a plain UNION, which returns
            // distinct rows.
            strQuery += " union Select "
                    + " I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 0 AS I_TIPO"
                    + ", V_COD_AGE_CARGO"
                    + ", V_COD_AGE_ORI"
                    + ", V_ALBARAN AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_ORI AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_DES AS V_NOMBRE"
                    + ", V_DIR_DES AS V_DIRECCION"
                    + ", V_POB_DES AS V_POBLACION"
                    + ", V_CP_DES AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_DES AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG"
                    + ", E.U_GUID AS U_GUID from ENVIOS E where "
                    + "((E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') "
                    + "or exists("
                    + "select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID"
                    + "))"
                    + "and not exists(select "
                    + "SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)) ";

            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%' ";
                }
            }
        }

        // The joining UNION is only added when both kinds are shown.
        if (actionBar.isBoMostrarEnvios() && actionBar.isBoMostrarRecogidas()) {
            strQuery += "union ";
        }

        if (actionBar.isBoMostrarRecogidas()) {
            // A recogida is listed when its state equals the EstCrearInciR value or it has a row
            // in SINC_RECOGIDAS_INCIDENCIA matched on U_GUID_REC.
            strQuery += "select I_ORDEN_REPARTO AS I_ORDEN_REPARTO"
                    + ", 1 AS I_TIPO"
                    + ", '' AS V_COD_AGE_CARGO"
                    + ", '' AS V_COD_AGE_ORI"
                    + ", V_COD AS V_COD_SERVICIO"
                    + ", V_COD_TIPO_SERV AS V_COD_TIPO_SERV"
                    + ", V_DES_TIPO_SERV AS V_DES_TIPO_SERV"
                    + ", V_NOM_DES AS V_REMITENTE"
                    + ", V_HORARIO AS V_HORARIO"
                    + ", V_NOM_ORI AS V_NOMBRE"
                    + ", V_DIR_ORI AS V_DIRECCION"
                    + ", V_POB_ORI AS V_POBLACION"
                    + ", V_CP_ORI AS V_C_POSTAL"
                    + ", I_BUL AS I_BULTOS"
                    + ", V_TIPO_TRANS AS V_TIPO_TRANS"
                    + ", V_TLF_ORI AS V_TLF"
                    + ", V_OBS AS V_OBS"
                    + ", '' AS D_FECHA_HORA_ASIG"
                    + ", R." + Recogidas.U_GUID + " AS U_GUID from RECOGIDAS R where "
                    + "(R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR')"
                    + "  or exists(select "
                    + "SRI.U_GUID_REC"
                    + " from SINC_RECOGIDAS_INCIDENCIA SRI "
                    + "where SRI.U_GUID_REC =  R." + Recogidas.U_GUID + "))";

            // Same filter rule as the other builders applies to the recogidas select.
            if (actionBar.isBoFiltrado()) {
                strQuery += actionBar.getStrWhere();
            } else {
                if (actionBar.isBoHayPreferenciasFiltrado()) {
                    strQuery += " and " + actionBar.getPrefFiltradoCampo() + " like '%" + getPrefFiltradoValorEscapado() + "%' ";
                }
            }
        }

        // Final ordering for the report, taken from the ActionBar's current sort field and
        // direction.
        strQuery += " ORDER BY" + " " + actionBar.getStrCampoOrderBy() + " " + actionBar.getStrDireccionOrderBy();

        return strQuery;
    }

    /**
     * Writes each item's I_ORDEN_REPARTO from repartosAux back to its own table. If the loop ends
     * with boActualizar set, it marks the OrdenRep task in SIS_TAREAS as not done and leaves
     * reorder mode. Without at least one drop repartosAux is null and nothing happens.
     */
    private void actualizaTablaOrdenRepartos() {
        if (repartosAux != null && !repartosAux.isEmpty()) {
            boolean boActualizar = false;
            // Items are written one by one, each with its own open and close, so one failing item
            // does not stop the rest.
            for (int i = 0; i < repartosAux.size(); i++) {
                String strTabla, strCampo;

                Repartos repartos = repartosAux.get(i);

                // I_TIPO comes from the query builders: 0 marks rows selected from ENVIOS and any
                // other value rows from RECOGIDAS.
                if (repartos.getTipo() == 0) {
                    strCampo = "U_GUID";
                    strTabla = "ENVIOS";
                } else {
                    strCampo = Recogidas.U_GUID;
                    strTabla = "RECOGIDAS";
                }

                // The existence check is made first so that items no longer present in their table
                // are skipped without an update.
                Cursor cursor = PDACliente.getInstanceDBAdapter(this).query("Select " + strCampo + " from " + strTabla + " where " + strCampo + " like '" + repartos.getuGuid() + "'");
                // A null cursor is counted as "not found", so the item is skipped.
                boolean boExiste = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }

                if (boExiste) {
                    try {
                        // The connection is opened for this one update and closed again in the
                        // finally block below, whether or not the update threw.
                        PDACliente.getInstanceDBAdapter(this).openForThread(true);

                        ContentValues contentValues = new ContentValues();
                        // Only the order column is changed; all other fields of the row are left
                        // as they are.
                        contentValues.put("I_ORDEN_REPARTO", repartos.getOrdenReparto());

                        // A -1 result only logs the item's code and GUID; it does not stop the
                        // loop.
                        if (PDACliente.getInstanceDBAdapter(this).update(strTabla, contentValues, "U_GUID = '" + repartos.getuGuid() + "'", null) == -1) {
                            LogManager.getInstance().logInfo("No se ha actualizado el orden " + repartos.getOrdenReparto() + " para el reparto " + repartos.getCodigo() + " - " + repartos.getuGuid());
                        }
                    } catch (Exception ex) {
                        // A throw clears the flag and continue jumps past the line below that sets
                        // it to true, so the flag holds the outcome of the last item processed.
                        boActualizar = false;
                        LogManager.getInstance().logInfo("No se ha actualizado el orden " + repartos.getOrdenReparto() + " para el reparto " + repartos.getCodigo() + " - " + repartos.getuGuid());
                        continue;
                    } finally {
                        try {
                            PDACliente.getInstanceDBAdapter(this).close();
                        } catch (Exception ex) {
                            LogManager.getInstance().logError(" ", ex);
                        }
                    }
                }
                // Reached both by found items that did not throw and by items that were skipped
                // because they no longer exist.
                boActualizar = true;
            }

            //Activamos la tarea de orden de repartos
            if (boActualizar) {
                // Clearing B_HECHO on the OrdenRep task is the step that flags the new order for
                // syncing, per the log message below.
                try {
                    PDACliente.getInstanceDBAdapter(this).openForThread(true);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("B_HECHO", false);

                    if (PDACliente.getInstanceDBAdapter(this).update("SIS_TAREAS", contentValues, "V_TAREA = 'OrdenRep'", null) != -1) {
                        // Leaving reorder mode only happens when this task update does not report
                        // -1; otherwise the user stays in reorder mode with the edits still shown.
                        salirOrdenacion();
                    }
                } catch (Exception ex) {
                    LogManager.getInstance().logError("No se ha actualizado la tabla SIS_TAREAS para que se sincronice dicho orden", ex);
                } finally {
                    try {
                        PDACliente.getInstanceDBAdapter(this).close();
                    } catch (Exception ex) {
                        LogManager.getInstance().logError(" ", ex);
                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Every return to the activity rebinds the bar to this instance and reloads the list, so
        // changes made on other screens show up here.
        super.onResume();
        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
        // The selection button is hidden because actualizaListReparto below always resets
        // selection mode to off.
        actionBar.ocultarBtnSeleccion();
        actualizaListReparto();
    }

    /**
     * Enters reorder mode: switches the drawer to the reorder menu, swaps the lists and binds a
     * new adapter over the same repartos list to the drag list.
     */
    public void reordenarListado() {
        RelativeLayout rl_nav_opciones = (RelativeLayout) findViewById(R.id.rl_nav_opciones);
        NavigationView nv_opciones = (NavigationView) findViewById(R.id.nav_opciones);
        actionBar.setNavOpciones(rl_nav_opciones, nv_opciones, "NAV_REORDENAR_REPARTOS");

        //Mostramos la vista de reordenacion y cambiamos el adapter del listado
        dslv_reordenar.setVisibility(View.VISIBLE);
        lv_listado.setVisibility(View.GONE);
        // The field is replaced so that onDrop and onRemove, which read this field, work on the
        // adapter the drag list actually shows.
        adapter = new ListadoAdapter(this, repartos);
        dslv_reordenar.setAdapter(adapter);

        // Listeners are attached after the adapter so they act on the adapter just set.
        dslv_reordenar.setDropListener(onDrop);
        dslv_reordenar.setRemoveListener(onRemove);

        // Shows a toast with the reordering hint when reorder mode starts.
        Funciones.mostrarMensajeAviso(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.reordenacion_reparto));
    }

    /**
     * Called from outside this class to save the order; the work is in
     * actualizaTablaOrdenRepartos.
     */
    public void guardarCambiosOrden() {
        actualizaTablaOrdenRepartos();
    }

    /**
     * Reloading from the database rebuilds repartos and the normal adapter, so any reorder that
     * was not saved is dropped when the lists are swapped back.
     */
    public void salirOrdenacion() {
        boOrdenCambiado = false;
        actualizaListReparto();
        dslv_reordenar.setVisibility(View.GONE);
        lv_listado.setVisibility(View.VISIBLE);
    }

    /**
     * Marks every row shown as read by inserting one SINC_RECOGIDAS_LEIDAS record each, after the
     * user confirms; with an empty list nothing happens.
     */
    public void marcarRecogidasLeidas() {
        if (!repartos.isEmpty()) {
            //Vibrazo
            Vibrate.execute();

            // The inserts only run when the user answers yes in the confirmation dialog; answering
            // no closes it without changes.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_men_confirmar)
                    .setTitle(getResources().getString(R.string.lectura_recogida))
                    .setMessage(getResources().getString(R.string.confirma_marcar_leida))
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogManager.getInstance().logInfo("Marcando las recogidas como leidas");

                            // Opened with true for the inserts and closed once after the loop
                            // rather than per row.
                            PDACliente.getInstanceDBAdapter(getActivity()).open(true);

                            // Every shown row is marked, not only checked ones; the loop does not
                            // look at the row type.
                            for (int i = 0; i < repartos.size(); i++) {
                                LogManager.getInstance().logInfo("Marcamos la recogida como leida " + repartos.get(i).getCodigo() + " | " + repartos.get(i).getuGuid());

                                try {
                                    ContentValues recogidasLeidas = new ContentValues();
                                    recogidasLeidas.put(SincRecogidasLeidas.U_GUID, repartos.get(i).getuGuid());
                                    // The stamp is the device clock shifted by the configured
                                    // app/server offset, formatted as dd/MM/yyyy HH:mm:ss; for
                                    // example an offset of 60000 ms moves it one minute ahead.
                                    recogidasLeidas.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                                    PDACliente.getInstanceDBAdapter(getActivity()).insert("SINC_RECOGIDAS_LEIDAS", null, recogidasLeidas);
                                } catch (Exception ex) {
                                    // A failed insert shows an error toast and the loop moves on
                                    // to the next row.
                                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getActivity()), getResources().getString(R.string.error_marcar_recogida_leida));
                                }
                            }

                            PDACliente.getInstanceDBAdapter(getActivity()).close();

                            // After the reload these recogidas are excluded from the recogidas
                            // list, whose query skips rows with a read record, while the route
                            // query includes them through the same table.
                            actualizaListReparto();
                        }
                    })
                    .setNegativeButton("NO", null)
                    .show();
        }
    }

    /**
     * Toggles selection mode; with an empty list it does nothing. Before actualizaListReparto
     * first sets boModoSeleccion it is null, and unboxing it would throw.
     */
    public void seleccionar() {
        if (!repartos.isEmpty()) {
            // Turning off hides the selection button and clears the adapter's checks.
            if (boModoSeleccion) {
                boModoSeleccion = false;
                actionBar.ocultarBtnSeleccion();
                adapter.setChecked(false);
            } else {
                // Turning on refreshes the rows and hands the adapter to the ActionBar as the
                // target of its selection action.
                boModoSeleccion = true;
                adapter.notifyDataSetChanged();
                actionBar.setAccionSeleccion(adapter);
            }
        }
    }

    /**
     * May return null before the first actualizaListReparto, since the field is not initialised
     * where it is declared.
     */
    public Boolean isModoSeleccion() {
        return boModoSeleccion;
    }


    //****** Eventos ******

    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        // Moves the dragged item in the adapter, then reassigns I_ORDEN_REPARTO in repartosAux so
        // the order values, read by position before the move, follow the new row order.
        @Override
        public void drop(int from, int to) {
            // Dropping an item where it started changes nothing and does not mark the order as
            // changed.
            if (from != to) {
                boOrdenCambiado = true;
                // Snapshot taken before the adapter is changed, so the indexes from and to below
                // refer to the positions before this move.
                repartosAux = new ArrayList<>(repartos);
                DragSortListView sortListView = dslv_reordenar;
                // The item is taken from the adapter at its old position, then removed and
                // reinserted at the new one.
                Repartos Aitem = (Repartos) adapter.getItem(from);

                adapter.remove(Aitem);
                adapter.insert(Aitem, to);

                // The drag list's check state is moved along with the item so checks stay on the
                // same row.
                sortListView.moveCheckState(from, to);
                adapter.notifyDataSetChanged();

                List<Integer> listIds = new ArrayList<Integer>();
                // The sign gives the direction: a positive difference means the item moved up the
                // list, a negative one down.
                int diferencia = from - to;
                // Adjacent items just swap their two order values; this gives the same result as
                // the general rotation below, so the method returns early.
                if ((Math.abs(diferencia) == 1)) { //Si cambiamos dos adyacentes
                    int Fid = repartosAux.get(from).getOrdenReparto();
                    int Tid = repartosAux.get(to).getOrdenReparto();

                    repartosAux.get(from).setOrdenReparto(Tid);          //El elemento se cambia del from al to, asi que el que estaba en el to pasa al from
                    repartosAux.get(to).setOrdenReparto(Fid);            // El que estaba en el from ocupa el to
                    return;
                }

                // The order values are copied before any change, so the shifts below read the
                // original values and not ones already rewritten.
                for (int i = 0; i < repartosAux.size(); i++) {
                    listIds.add(repartosAux.get(i).getOrdenReparto());
                }

                // Moving up, e.g. orders [10,20,30,40] with from 3 and to 1: the items at 1 and 2
                // take 30 and 40, and the moved item takes 20, so the new row order reads
                // 10,20,30,40 again.
                if (diferencia > 0)  // si from>to es hacia arriba
                {
                    int temp = listIds.get(to);
                    for (int i = 0; i < repartosAux.size(); i++) {
                        if (i >= to && i < from) // El que esta en el to ocupo ahora el siguiente hasta el from
                        {
                            repartosAux.get(i).setOrdenReparto(listIds.get(i + 1));
                        }
                    }
                    // temp was read before the loop changed the value at to, so the moved item
                    // gets the original order of its target slot.
                    repartosAux.get(from).setOrdenReparto(temp);          //El elemento se cambia del from al to, asi que el que estaba en el to pasa al from
                }
                else {                            // Va hacia abajo
                    // Moving down, e.g. orders [10,20,30,40] with from 1 and to 3: the moved item
                    // takes 40 and the items at 2 and 3 take 20 and 30, keeping the order values
                    // ascending along the new row order.
                    for (int i = 0; i < repartosAux.size(); i++) {
                        if (i == from) // estoy en el from
                        {
                            repartosAux.get(i).setOrdenReparto(listIds.get(to));
                        }
                        else if (i > from && i <= to) // El que esta en el siguiente al from ocupo ahora el from y despues en los siguientes
                        {
                            repartosAux.get(i).setOrdenReparto(listIds.get(i - 1));
                        }
                    }
                }
            }
        }
    };
    /**
     * Removes a row from the drag list only; repartosAux and the database are not touched, so the
     * row comes back on the next reload.
     */
    private final DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            DragSortListView sortListView = dslv_reordenar;
            Repartos Aitem = (Repartos) adapter.getItem(which);

            adapter.remove(Aitem);
            // Clears the check state of the removed position so later rows keep their own checks.
            sortListView.removeCheckState(which);
            adapter.notifyDataSetChanged();
        }
    };
}
