/*
 * Builds the title bar shown on the app's activities and keeps status that they share. The
 * constructor inflates the bar and shows the identified user and the last sync time from
 * Configuracion. It then starts a 5-second Handler loop that redraws that text and the spinning
 * sync icon. Static methods query the local database and static lists to show or hide the
 * pending-message, pending-pickup, corrected-address and pending-sync icons on the activity held
 * in the static actividad field. The back, options and selection buttons keep Action objects in
 * their view tags, and onClick dispatches on them. The options drawer, filter panel and sort panel
 * write SQL where and order-by pieces into protected fields, which the activity reads back when
 * actualizaListado runs.
 */
package com.bravodex.dinapaqreparto.layouts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.Busqueda;
import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.EntregaMasivaActivity;
import com.bravodex.dinapaqreparto.EnviarMensajesActivity;
import com.bravodex.dinapaqreparto.FirmaAgrupadaActivity;
import com.bravodex.dinapaqreparto.IncidenciasActivity;
import com.bravodex.dinapaqreparto.ListadoActivity;
import com.bravodex.dinapaqreparto.MensajesActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.adapters.ListadoAdapter;
import com.bravodex.dinapaqreparto.entidades.CampoFiltro;
import com.bravodex.dinapaqreparto.entidades.DireccionesCorregidas;
import com.bravodex.dinapaqreparto.entidades.EnviosNotificar;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.RecogidasNotificar;
import com.bravodex.dinapaqreparto.entidades.RepMensajes;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.services.Services;
import com.bravodex.dinapaqreparto.utils.ConexionSw;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.DinaException;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Servicio;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.bravodex.dinapaqreparto.utils.rtspinner.RTSpinner;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Layout que muestra la barra de titulo de todas las actividades.
 * 
 * Se configura cada tipo de actividad para definir que acciones realiza.
 * 
 */
public class ActionBar extends RelativeLayout  implements View.OnClickListener,  NavigationView.OnNavigationItemSelectedListener {


    /**
     * Direction values held in strDireccionOrderBy. inicializaVariable starts with DESC, and the
     * sort panel's arrow flips between these two values.
     */
    public static final String ORDER_BY_ASC = "ASC";
    public static final String ORDER_BY_DESC = "DESC";
    //region Constantes
    private static final String LEIDO = "Leido";
    /**
     * Labels shown in the filter and sort spinners. Each cargaCamposFiltro* method pairs a label
     * with the column code that is written straight into the SQL, so only the label text is free
     * to change.
     */
    private static final String D_FECHA_HORA_ASIG = "Fecha y hora de asignacion";
    //Envíos
    private static final String V_COD_SERVICIO = "Servicio";
    private static final String V_TIPO_TRANS = "Tránsito";
    private static final String V_NOMBRE = "Nombre del destinatario";
    private static final String V_POBLACION = "Poblacion de destino";
    private static final String V_C_POSTAL = "C.Postal de destino";
    private static final String V_COD_TIPO_SERV = "Tipo de servicio";
    private static final String V_DIRECCION = "Direccion de destino";
    private static final String I_BULTOS = "Bultos";
    private static final String V_HORARIO = "Horario";
    private static final String I_ORDEN_REPARTO = "Orden reparto";
    //Recogidas
    private static final String V_COD = "Codigo";
    private static final String V_NOM_ORI = "Nombre del remitente";
    private static final String V_POB_ORI = "Poblacion de origen";
    private static final String V_CP_ORI = "C.Postal de origen";
    private static final String V_DIR_ORI = "Direccion de origen";
    /**
     * Same label as I_BULTOS, so the spinner text matches between lists while the column code
     * differs (I_BUL for pickups, I_BULTOS for deliveries).
     */
    private static final String I_BUL = "Bultos";
    //Mensajes
    private static final String FECHA_HORA_ALTA = "Fecha y hora de alta";
    private static final String MENSAJE = "Mensaje";
    //Incidencias
    private static final String V_DES = "Descripción";
    //endregion

    //region Variables Globales
    private static boolean hayRecogidasPendientes;
    /**
     * Cached results of the last hayMensajesSinLeer and hayRecogidasSinLeer runs. The public
     * static getters return them without touching the database, so they are only as fresh as the
     * last mostrarIconos or direct check.
     */
    private static boolean hayMensajesPendientes;
    /**
     * Shared static lists created lazily by their getters. The hayEnviosNotificar and
     * hayRecogidasNotificar checks treat a null list as empty without creating it.
     */
    private static List<EnviosNotificar> listEnviosNotificar;
    private static List<RecogidasNotificar> listRecogidasNotificar;
    private static List<DireccionesCorregidas> listaDireccionesCorregidas;
    /**
     * The activity whose views every static icon method looks up; each of those methods
     * dereferences it. It is set by the constructor, setActividad or setActivity and is replaced
     * whenever another bar is built, so icons always target the activity that built or registered
     * a bar last.
     */
    private static DinaActivity actividad;
    private static ImageView iv_sincronizacion;
    /**
     * Set by mostrarSincronizando and re-applied by runRefresh on every tick, so an activity shown
     * during a sync picks up the spinning icon within 5 seconds.
     */
    private static boolean mostrandoIconoSincronizando;
    /**
     * Changed only through setMostrarSincPendientes. mostrarIconos re-applies the stored value to
     * the current activity without changing it.
     */
    private static boolean haySincPendientes;
    /**
     * Options drawer container from the most recent setNavOpciones call. It is static so that
     * OptionsAction, a static nested class, can toggle it, and onNavigationItemSelected hides it.
     */
    private static RelativeLayout rl_nav_opciones;
    private Configuracion cfg;
    private ImageView logoVolver;
    private ImageView logoOpciones;
    private ImageView logoSeleccionar;
    private TextView info;
    //Panel de opciones
    protected String labelMenu;
    private NavigationView nav_opciones;
    /**
     * Listing options that the activity reads when it rebuilds its list. Menu items in
     * onNavigationItemSelected change them and then call actualizaListado.
     */
    protected boolean boMostrarEnvios; //Incluir envíos
    protected boolean boMostrarRecogidas; //Incluir recogidas
    protected boolean boVerLeidos;
    protected boolean boVerNoLeidos;
    protected boolean boVerHistorial;
    /**
     * Column code placed in ORDER BY. Every assignment in this class gives a non-empty code,
     * falling back to a per-list default when the spinner's empty entry is chosen.
     */
    protected String strCampoOrderBy;
    protected String strDireccionOrderBy;
    //Panel de filtrado
    protected boolean boFiltrado;
    /**
     * SQL fragment that starts with " and ", meant to be appended to the activity's where clause.
     * An empty string means no text filter.
     */
    protected String strWhere;
    protected String strCampoFiltrado;
    /**
     * Set to true only by getPreferenciasFiltrado when a saved column exists, and cleared by
     * borrarPrefFiltrado. verCapaFiltros reads it to preselect the saved column.
     */
    protected boolean boHayPreferenciasFiltrado;
    protected String prefFiltradoValor;
    protected String prefFiltradoCampo;
    //Ini context ampliados
    protected LinearLayout ll_filtro;
    protected EditText et_filtro;
    protected RTSpinner rtspinner_filtro;
    protected LinearLayout ll_opciones;
    protected LinearLayout ll_orden;
    protected RTSpinner rtspinner_orden;
    protected ImageView iv_ordenacion;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the bar. For an inflated view that is the UI thread, and runRefresh runs there
     * even when posted from the helper thread in refresh.
     */
    final Handler handlerRefresh = new Handler();
    //endregion

    //region Getter ans Setters
    /******************* INI CONTEXT AMPLIADO *******************/
    public ImageView getLogoSeleccionar() {
        return logoSeleccionar;
    }

    public LinearLayout getLl_filtro() {
        return ll_filtro;
    }

    public void setLl_filtro(LinearLayout ll_filtro) {
        this.ll_filtro = ll_filtro;
    }

    public LinearLayout getLl_orden() {
        return ll_orden;
    }

    public void setLl_orden(LinearLayout ll_orden) {
        this.ll_orden = ll_orden;
    }

    public void setRtspinner_filtro(RTSpinner rtspinner_filtro) {
        this.rtspinner_filtro = rtspinner_filtro;
    }

    public void setRtspinner_orden(RTSpinner rtspinner_orden) {
        this.rtspinner_orden = rtspinner_orden;
    }

    public void setIv_ordenacion(ImageView iv_ordenacion) {
        this.iv_ordenacion = iv_ordenacion;
    }

    public void setEt_filtro(EditText et_filtro) {
        this.et_filtro = et_filtro;
    }
    /******************* FIN CONTEXT AMPLIADO *******************/

    public static DinaActivity getActividad() {
        return actividad;
    }

    /**
     * Casts to DinaActivity, so passing any other Activity type throws ClassCastException here.
     * setActivity below takes a DinaActivity directly.
     */
    public static void setActividad(Activity actividad) {
        ActionBar.actividad = (DinaActivity) actividad;
    }

    public void setBoMostrarEnvios(boolean boMostrarEnvios) {
        this.boMostrarEnvios = boMostrarEnvios;
    }

    public boolean isBoMostrarEnvios() {
        return boMostrarEnvios;
    }

    public void setBoMostrarRecogidas(boolean boMostrarRecogidas) {
        this.boMostrarRecogidas = boMostrarRecogidas;
    }

    public boolean isBoMostrarRecogidas() {
        return boMostrarRecogidas;
    }

    public boolean isBoVerLeidos() {
        return boVerLeidos;
    }

    public void setBoVerLeidos(boolean boVerLeidos) {
        this.boVerLeidos = boVerLeidos;
    }

    public boolean isBoVerNoLeidos() {
        return boVerNoLeidos;
    }

    public void setBoVerNoLeidos(boolean boVerNoLeidos) {
        this.boVerNoLeidos = boVerNoLeidos;
    }

    public boolean isBoVerHistorial() {
        return boVerHistorial;
    }

    public void setBoVerHistorial(boolean boVerHistorial) {
        this.boVerHistorial = boVerHistorial;
    }

    public void setBoFiltrado(boolean boFiltrado) {
        this.boFiltrado = boFiltrado;
    }

    public boolean isBoFiltrado() {
        return boFiltrado;
    }

    public boolean isBoHayPreferenciasFiltrado() {
        return boHayPreferenciasFiltrado;
    }

    public String getPrefFiltradoValor() {
        return prefFiltradoValor;
    }

    public String getPrefFiltradoCampo() {
        return prefFiltradoCampo;
    }

    /**
     * Read by the activity while building its query. It holds an empty string after
     * inicializaVariable, borrarPrefFiltrado or a sort column change.
     */
    public String getStrWhere() {
        return strWhere;
    }

    public String getStrCampoOrderBy() {
        return strCampoOrderBy;
    }

    public String getStrDireccionOrderBy() {
        return strDireccionOrderBy;
    }

    public void setStrDireccionOrderBy(String strDireccionOrderBy) {
        this.strDireccionOrderBy = strDireccionOrderBy;
    }

    public void setLl_opciones(LinearLayout ll_opciones) {
        this.ll_opciones = ll_opciones;
    }

    //endregion

    public ActionBar(final Context contexto, AttributeSet atributos) {
        super(contexto, atributos);

        // Configuracion supplies the user code and last sync text shown in the info line, plus the
        // filter preferences stored per list.
        this.cfg = new Configuracion(contexto);
        try {
            // The bar binds to the activity reported by DinaActivity.getActivity(), not to the
            // inflating context. It marks that activity's result as cancelled until the activity
            // sets another result.
            actividad = DinaActivity.getActivity();
            actividad.setResult(Activity.RESULT_CANCELED);
        } catch (ClassCastException e) {
            LogManager.getInstance().logError("No se ha podido castear el contexto a activity "
                    + actividad.getTitle(), e);
        }

        // The bar layout is inflated without a parent and added as this RelativeLayout's child.
        // Every button lookup below goes through that child view.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout actionBar = (RelativeLayout) layoutInflater.inflate(R.layout.actionbar, null);
        addView(actionBar);

        logoVolver = actionBar.findViewById(R.id.actionbar_back_logo);
        logoOpciones = actionBar.findViewById(R.id.iv_opciones);
        logoSeleccionar = actionBar.findViewById(R.id.iv_seleccion);
        // The back button starts hidden. setAccionVolver makes it visible once an action has been
        // assigned.
        ocultarBtnVolver();
        info = actionBar.findViewById(R.id.actionbar_info);

        // A null or blank user code shows the disconnected label. Otherwise the text reads
        // "Usuario: " plus the code, then ", sinc: " plus the stored sync text; for example, code
        // R01 gives "Usuario: R01, sinc: " followed by that text.
        if (cfg.getCodUsuarioIdentificado() == null || cfg.getCodUsuarioIdentificado().trim().equals("")) {
            info.setText("Desconectado");
        } else {
            info.setText("Usuario: ".concat(cfg.getCodUsuarioIdentificado()).concat(", sinc: ")
                    .concat(cfg.getFechaUltimaSincro()));
        }
        // Starts the periodic refresh. onAttachedToWindow calls it again, and the removeCallbacks
        // inside keeps only one pending run.
        refresh();

    }


    /**
     * Tarea periódica que comprueba si hay alguna sincronización ejecutándose.
     *
     * Si hay sincronización mostramos el icono de sincronización.
     */
    final Runnable runRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            // Rewrites the user and sync text on each tick, so a new sync time saved to
            // Configuracion appears within 5 seconds.
            info.setText("Usuario: ".concat(cfg.getCodUsuarioIdentificado()).concat(", sinc: ")
                    .concat(cfg.getFechaUltimaSincro()));

            // The icon is looked up on the static activity at each tick, so after a switch of
            // activities the spinner follows the activity now held in actividad.
            iv_sincronizacion = actividad.findViewById(R.id.iv_sincronizacion);
            // Re-applying the shared flag restarts the rotation on each tick while a sync runs,
            // and hides the icon once mostrarSincronizando(false) has cleared the flag.
            if (mostrandoIconoSincronizando) {
                // Load the animation like this
                Animation rotation = AnimationUtils.loadAnimation(actividad, R.anim.rotate);
                actividad.findViewById(R.id.iv_sincronizacion).startAnimation(rotation);
                iv_sincronizacion.startAnimation(rotation);
                iv_sincronizacion.setVisibility(VISIBLE);
            } else {
                iv_sincronizacion.clearAnimation();
                iv_sincronizacion.setVisibility(INVISIBLE);
            }

            // Removing before posting keeps at most one pending run, so the loop repeats every
            // 5000 ms without piling up when refresh is also called.
            handlerRefresh.removeCallbacks(runRefresh);
            handlerRefresh.postDelayed(runRefresh, 5000);
        }
    };

    /**
     * The login and configuration screens never start the periodic refresh. Every other activity
     * starts it when the bar is built and again whenever the bar is attached to a window.
     */
    protected void refresh() {
        // Activities are matched by their fully qualified class name as a string. Renaming or
        // moving one of these four classes would therefore make the refresh loop start there as
        // well.
        if (!(actividad.getClass().getName()).equals("com.bravodex.dinapaqreparto.LoginActivity")
                && !(actividad.getClass().getName()).equals("com.bravodex.dinapaqreparto.ConfigGPSActivity")
                && !(actividad.getClass().getName()).equals("com.bravodex.dinapaqreparto.ConfigBarcodeActivity")
                && !(actividad.getClass().getName()).equals("com.bravodex.dinapaqreparto.ConfigActivity")) {
            // The helper thread only posts to handlerRefresh. The Runnable itself runs on the
            // handler's Looper thread, where the views can be touched.
            new Thread() {
                @Override
                public void run() {
                    handlerRefresh.removeCallbacks(runRefresh);
                    handlerRefresh.post(runRefresh);
                }
            }.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop when the bar leaves its window, so the Runnable no longer fires for a
        // detached bar. onAttachedToWindow restarts it.
        handlerRefresh.removeCallbacks(runRefresh);
        super.onDetachedFromWindow();
    }

    /**
     * Replaces the shared activity without a cast. It has the same effect as setActividad when
     * given a DinaActivity.
     */
    public static void setActivity(DinaActivity actividad) {
        ActionBar.actividad = actividad;
    }

    //region Funciones de iconos
    public static boolean hayRecogidasPendientes() {
        return hayRecogidasPendientes;
    }

    public static boolean hayMensajesPendientes() {
        return hayMensajesPendientes;
    }

    /**
     * Recomputes every status icon on the current activity, and must run on the UI thread because
     * it changes views. The two database checks also update the cached flags, the
     * corrected-address icon uses the static list, and the sync icon reuses the last value given
     * to setMostrarSincPendientes. The queries run on the calling thread.
     */
    public static void mostrarIconos() {
        mostrarMensajesPendientes(hayMensajesSinLeer());
        mostrarRecogidasPendientes(hayRecogidasSinLeer());
        mostrarDireccionesCorregidas(hayDireccionesCorregidas());
        mostrarIconoSincPendientes();
    }

    private static boolean hayMensajesSinLeer() {
        LogManager.getInstance().logInfo("Comprobamos si hay mensajes sin leer en la BD ");
        // Finds messages with B_LEIDO = 0 whose GUID is not yet queued in SINC_MENSAJES_LEIDOS. A
        // message the courier already opened, with the read mark waiting to sync, is therefore not
        // reported as pending.
        String strSQL = "Select " + RepMensajes.U_GUID + " from REP_MENSAJES R ";
        strSQL += "where R.B_LEIDO = 0 ";
        strSQL += "and not exists (Select " + SincMensajesLeidos.U_GUID + " from SINC_MENSAJES_LEIDOS S where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajes.U_GUID + ") ";

        boolean result = false;
        // Opens the shared adapter, runs the query and closes it again. A null cursor leaves the
        // result false; otherwise any row makes it true.
        PDACliente.getInstanceDBAdapter(actividad).openForThread(false);
        Cursor data = PDACliente.getInstanceDBAdapter(actividad).query(strSQL);
        if (data != null) {
            result = (data.getCount() > 0);
            data.close();
        }
        PDACliente.getInstanceDBAdapter(actividad).close();

        hayMensajesPendientes = result;
        return result;
    }

    private static boolean hayRecogidasSinLeer() {
        LogManager.getInstance().logInfo("Comprobamos si hay recogidas sin leer en la BD ");

        // While the pickup list itself is in front, returns false without querying and without
        // updating hayRecogidasPendientes. The icon is hidden there, but the cached flag keeps its
        // earlier value.
        if (actividad instanceof ListadoActivity) {
            if (actividad.getListActivity().equals("NAV_RECOGIDAS_LIST_ACTIVITY")) {
                return false;
            }
        }

        // A pickup counts when its state equals either of two state codes read by name from
        // VAR_GEN, and its GUID is absent from all three sync queues (read, done, incident). A
        // pickup the courier already handled locally is therefore not reported again before it
        // syncs.
        String strSQL = "select V_COD from RECOGIDAS R "
                + " where (R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR') OR R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstLeido')) "
                + "and not exists(select SRL." + SincRecogidasLeidas.U_GUID + " from SINC_RECOGIDAS_LEIDAS SRL "
                + "where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID + ") "
                + "and not exists(select SRR." + SincRecogidasRealizadas.U_GUID + " from SINC_RECOGIDAS_REALIZADAS SRR "
                + "where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") "
                + "and not exists(select SRI." + SincRecogidasIncidencia.U_GUID + " from SINC_RECOGIDAS_INCIDENCIA SRI "
                + "where SRI." + SincRecogidasIncidencia.U_GUID + " = R." + Recogidas.U_GUID + ") ";

        boolean result = false;
        PDACliente.getInstanceDBAdapter(actividad).openForThread(false);
        Cursor data = PDACliente.getInstanceDBAdapter(actividad).query(strSQL);
        if (data != null) {
            result = (data.getCount() > 0);
            data.close();
        }
        PDACliente.getInstanceDBAdapter(actividad).close();

        // Caches the result for the static getter hayRecogidasPendientes before returning it.
        hayRecogidasPendientes = result;
        return result;
    }

    public static boolean hayDireccionesCorregidas() {
        // A null list and an empty list both count as no corrections.
        return listaDireccionesCorregidas != null && listaDireccionesCorregidas.size() > 0;
    }

    public static List<DireccionesCorregidas> getListaDireccionesCorregidas() {
        // Creates the list on first use so callers can add to it. Every caller gets the same
        // shared static instance.
        if(listaDireccionesCorregidas == null){
            listaDireccionesCorregidas = new ArrayList<DireccionesCorregidas>();
        }
        return listaDireccionesCorregidas;
    }

    public static List<EnviosNotificar> getListEnviosNotificar() {
        if(listEnviosNotificar == null){
            listEnviosNotificar = new ArrayList<EnviosNotificar>();
        }
        return listEnviosNotificar;
    }

    public static void setListEnviosNotificar(List<EnviosNotificar> listEnviosNotificar) {
        ActionBar.listEnviosNotificar = listEnviosNotificar;
    }

    public static List<RecogidasNotificar> getListRecogidasNotificar() {
        if(listRecogidasNotificar == null){
            listRecogidasNotificar = new ArrayList<RecogidasNotificar>();
        }

        return listRecogidasNotificar;
    }

    public static void setListRecogidasNotificar(List<RecogidasNotificar> listRecogidasNotificar) {
        ActionBar.listRecogidasNotificar = listRecogidasNotificar;
    }

    public static boolean hayEnviosNotificar() {
        // Checks the field for null before calling the getter, so this test never creates the list
        // as a side effect; a null list reads as false.
        return listEnviosNotificar != null && getListEnviosNotificar().size() > 0;
    }

    public static boolean hayRecogidasNotificar() {
        return listRecogidasNotificar != null && getListRecogidasNotificar().size() > 0;
    }

    /**
     * Indica si hay que mostrar el icono de que hay sincronizaciones pendientes.
     *
     * @param haySincPendientes boolean
     */
    public static void setMostrarSincPendientes(boolean haySincPendientes) {
        // Stores the flag and updates the icon at once, so it must be called on the UI thread with
        // actividad set.
        LogManager.getInstance().logInfo("Configuramos que hay que mostrar el icono de sincronizaciones pendientes: " + haySincPendientes);
        ActionBar.haySincPendientes = haySincPendientes;
        mostrarIconoSincPendientes();
    }

    /**
     * Muestra el icono de sincronizaciones pendientes.
     */
    private static void mostrarIconoSincPendientes(){
        LogManager.getInstance().logInfo("Comprobamos si hay que mostrar el icono de sincronizaciones pendientes: " + haySincPendientes);
        // Needs the current activity's layout to contain iv_sincronizacion_pendiente, because the
        // view is used without a null check.
        ImageView iv_sincronizacion_pendiente = actividad.findViewById(R.id.iv_sincronizacion_pendiente);
        if(haySincPendientes) {
            LogManager.getInstance().logInfo("Mostramos el icono de sincronizaciones pendientes");
            iv_sincronizacion_pendiente.setVisibility(VISIBLE);

            // Each call that shows the icon sets a new listener, which replaces the previous one.
            iv_sincronizacion_pendiente.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Vibrate.execute();

                            // When the elapsed value is 0, a sync starts immediately: the
                            // first-sync-of-the-day flag is recomputed, then sync runs and the
                            // request timer starts from 0. Any other value only shows a wait
                            // message.
                            int segundosTranscurridosUltimaPeticion = Services.getInstance().getTiempoTranscurridoUltPeticion();

                            if (segundosTranscurridosUltimaPeticion == 0) {
                                Constantes.ES_PRIMERA_NOTIFICACION = Busqueda
                                        .esPrimeraSincronizacionDia(ActionBar.getActividad().getBaseContext());
                                Services.getInstance().sincronizar();
                                Services.getInstance().startControlPeticiones(0L);
                            } else {
                                // Wait = (LapsoMinSincr, default 30000, minus the elapsed value) /
                                // 1000 in integer division, shown plus one. For example, an
                                // elapsed value of 12500 gives (30000 - 12500) / 1000 = 17, so the
                                // message asks for 18 seconds.
                                long segundos = (Services.getInstance().getTiempoVarGenConf("LapsoMinSincr", 30000L)
                                        - segundosTranscurridosUltimaPeticion) / 1000;
                                // Only a quotient of 0, shown as 1, uses the singular wording.
                                if(segundos == 0){
                                    Funciones.mostrarMensajeAviso(
                                            ActionBar.getActividad().getLayoutInflater(),
                                            new Toast(ActionBar.getActividad().getBaseContext()),
                                            "Espere " + (segundos + 1) + " segundo por favor."
                                    );
                                } else {
                                    Funciones.mostrarMensajeAviso(
                                            ActionBar.getActividad().getLayoutInflater(),
                                            new Toast(ActionBar.getActividad().getBaseContext()),
                                            "Espere " + (segundos + 1) + " segundos por favor."
                                    );
                                }
                            }
                        }
                    }
            );

        } else {
            LogManager.getInstance().logInfo("Ocultamos el icono de sincronizaciones pendientes.");
            iv_sincronizacion_pendiente.setVisibility(INVISIBLE);
        }
    }

    public static void mostrarRecogidasPendientes(boolean mostrar) {
        // Does nothing when the current layout lacks this icon. When shown, it shakes once per
        // call.
        ImageView iv_recogidas_pendientes = actividad.findViewById(R.id.iv_recogidas_pendientes);
        if (iv_recogidas_pendientes != null) {
            if (mostrar) {
                // Load the animation like this
                iv_recogidas_pendientes.setVisibility(VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(actividad, R.anim.shake);
                actividad.findViewById(R.id.iv_recogidas_pendientes).startAnimation(rotation);

                iv_recogidas_pendientes.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                Vibrate.execute();

                                // A tap first switches off the pickup notice in the sync
                                // component, then opens the pickup list.
                                PDACliente.getInstanceSincronizacion(ActionBar.getActividad().getBaseContext(), ActionBar.getActividad()).setMostrarAvisoRecogidas(false);

                                Intent intent = new Intent(ActionBar.getActividad().getBaseContext(), ListadoActivity.class);
                                intent.putExtra("LIST_ACTIVITY", "NAV_RECOGIDAS_LIST_ACTIVITY");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Sets the current activity's list name to the pickup list before
                                // starting it. FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an
                                // existing ListadoActivity in the task instead of stacking a new
                                // one.
                                actividad.setListActivity("NAV_RECOGIDAS_LIST_ACTIVITY");
                                actividad.startActivityForResult(intent, Constantes.RESULT_RECOGIDAS_PENDIENTES);
                            }
                        }

                );
            } else {
                iv_recogidas_pendientes.clearAnimation();
                iv_recogidas_pendientes.setVisibility(INVISIBLE);
            }
        }
    }

    public static void mostrarMensajesPendientes(boolean mostrar) {
        // Mirrors the pickup icon logic: it is skipped when the view is absent, and it shakes
        // while shown. A tap switches off the message notice and opens MensajesActivity with the
        // same reuse flags.
        ImageView iv_mensajes_pendientes = actividad.findViewById(R.id.iv_mensajes_pendientes);
        if (iv_mensajes_pendientes != null) {
            if (mostrar) {
                // Load the animation like this
                iv_mensajes_pendientes.setVisibility(VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(actividad, R.anim.shake);
                actividad.findViewById(R.id.iv_mensajes_pendientes).startAnimation(rotation);

                iv_mensajes_pendientes.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                Vibrate.execute();

                                PDACliente.getInstanceSincronizacion(ActionBar.getActividad().getBaseContext(), ActionBar.getActividad()).setMostrarAvisoMensajes(false);

                                Intent intent = new Intent(ActionBar.getActividad().getBaseContext(), MensajesActivity.class);
                                intent.putExtra("LIST_ACTIVITY", "NAV_MENSAJES_ACTIVITY");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                actividad.startActivityForResult(intent, Constantes.RESULT_MENSAJES);
                            }
                        }

                );
            } else {
                iv_mensajes_pendientes.clearAnimation();
                iv_mensajes_pendientes.setVisibility(INVISIBLE);
            }
        }
    }

    public static void mostrarSincronizando(boolean sincronizando) {
        // Stores the flag first so the refresh loop keeps applying it. It then updates the icon at
        // once instead of waiting up to 5 seconds for the next tick.
        mostrandoIconoSincronizando = sincronizando;
        iv_sincronizacion = actividad.findViewById(R.id.iv_sincronizacion);
        if (sincronizando) {
            // Load the animation like this
            Animation rotation = AnimationUtils.loadAnimation(actividad, R.anim.rotate);
            actividad.findViewById(R.id.iv_sincronizacion).startAnimation(rotation);
            iv_sincronizacion.startAnimation(rotation);
            iv_sincronizacion.setVisibility(VISIBLE);

        } else {
            iv_sincronizacion.clearAnimation();
            iv_sincronizacion.setVisibility(INVISIBLE);
        }
    }

    public static void mostrarDireccionesCorregidas(boolean mostrar) {
        // Shakes while shown but sets no click listener, unlike the message and pickup icons. It
        // is skipped when the layout has no such view.
        ImageView iv_direcciones_corregidas = actividad.findViewById(R.id.iv_direcciones_corregidas);
        if (iv_direcciones_corregidas != null) {
            if (mostrar) {
                // Load the animation like this
                iv_direcciones_corregidas.setVisibility(VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(actividad, R.anim.shake);
                actividad.findViewById(R.id.iv_direcciones_corregidas).startAnimation(rotation);
            } else {
                iv_direcciones_corregidas.clearAnimation();
                iv_direcciones_corregidas.setVisibility(INVISIBLE);
            }
        }
    }


    //endregion

    /**
     * Define la función que se ejecuta cuando se pulsa el botón de volver.
     * @param action Action
     */
    public void setAccionVolver(Action action) {
        // The action is stored as the view tag and onClick reads it back, so it must be one of the
        // three Action classes that onClick handles. The button image comes from the action's
        // drawable.
        logoVolver.setOnClickListener(this);
        logoVolver.setTag(action);
        logoVolver.setImageResource(action.getDrawable());
        mostrarBtnVolver();
    }

    /**
     * Define la función que se ejecuta cuando se pulsa el botón de opciones.
     * @param action Action
     */
    public void setAccionOpciones(Action action) {
        // Same pattern as the back button: the tag holds the action and the image comes from its
        // drawable.
        logoOpciones.setOnClickListener(this);
        logoOpciones.setTag(action);
        logoOpciones.setImageResource(action.getDrawable());
        mostrarBtnOpciones();
    }

    /**
     * Define la función que se ejecuta cuando se pulsa el botón de seleccion.
     *
     * @param adapter ListadoAdapter
     */
    public void setAccionSeleccion(final ListadoAdapter adapter) {
        // The drawable id is also kept as the tag, because an ImageView cannot report which
        // resource it shows. The click handler compares the tag to choose the next state.
        logoSeleccionar.setImageResource(R.drawable.ic_check_box);
        logoSeleccionar.setTag(R.drawable.ic_check_box);
        logoSeleccionar.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        Object dibujo = logoSeleccionar.getTag();
                        // A tap toggles between select-all and select-none on the adapter. A
                        // missing tag or any other tag value takes the unchecked branch.
                        if (dibujo != null && (Integer) dibujo == R.drawable.ic_check_box) {
                            logoSeleccionar.setImageResource(R.drawable.ic_check_box_checked);
                            logoSeleccionar.setTag(R.drawable.ic_check_box_checked);
                            adapter.setChecked(true);
                        } else {
                            logoSeleccionar.setImageResource(R.drawable.ic_check_box);
                            logoSeleccionar.setTag(R.drawable.ic_check_box);
                            adapter.setChecked(false);
                        }
                    }
                }
        );

        // The adapter reports counts after each change. The box shows as checked only when every
        // item is selected and there is at least one: 3 of 3 gives checked, while 2 of 3 or 0 of 0
        // give unchecked.
        adapter.setOnSelectionChangeListener((seleccionados, total) -> {
            if (seleccionados != total || total <= 0) {
                logoSeleccionar.setImageResource(R.drawable.ic_check_box);
                logoSeleccionar.setTag(R.drawable.ic_check_box);
            } else {
                logoSeleccionar.setImageResource(R.drawable.ic_check_box_checked);
                logoSeleccionar.setTag(R.drawable.ic_check_box_checked);
            }
        });

        mostrarBtnSeleccion();
    }

    /**
     * Función que muestra el botón de volver.
     */
    public void mostrarBtnVolver() {
        ImageView actionbar_back_logo = (ImageView) logoVolver;
        actionbar_back_logo.setVisibility(VISIBLE);
    }

    /**
     * Función que muestra el botón de seleccionar.
     */
    public void mostrarBtnSeleccion() {
        ImageView iv_seleccion = (ImageView) logoSeleccionar;
        iv_seleccion.setVisibility(VISIBLE);
    }

    /**
     * Función que oculta el botón de seleccionar.
     */
    public void ocultarBtnSeleccion() {
        ImageView iv_seleccion = (ImageView) logoSeleccionar;
        iv_seleccion.setVisibility(GONE);

    }

    /**
     * Función que muestra el botón de opciones.
     */
    public void mostrarBtnOpciones() {
        ImageView actionbar_opciones_logo = (ImageView) logoOpciones;
        actionbar_opciones_logo.setVisibility(VISIBLE);
    }

    /**
     * Función que oculta el botón de volver.
     */
    public void ocultarBtnVolver() {
        ImageView actionbar_back_logo = (ImageView) logoVolver;
        actionbar_back_logo.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the three known Action classes run. Taps on views carrying any other tag are
        // ignored, such as the selection icon, whose tag is an Integer and which has its own
        // listener.
        Object tag = v.getTag();
        if (tag instanceof CloseAction
                || tag instanceof CloseSesionAction
                || tag instanceof OptionsAction) {

            ((Action) tag).ejecutarAccion(v);
        }
    }

    public RelativeLayout getRlNavOpciones() {
        return rl_nav_opciones;
    }

    public NavigationView getNavOpciones() {
        return nav_opciones;
    }

    /**
     * Rebuilds the drawer from scratch: clears the menu, applies styling, inflates the menu for
     * the given list name and registers this bar as item listener. An unknown name leaves the menu
     * empty.
     */
    public void setNavOpciones(RelativeLayout rl_nav_opciones, NavigationView nav_opciones, String strMenu) {
        this.nav_opciones = nav_opciones;
        this.nav_opciones.setNavigationItemSelectedListener(this);
        this.nav_opciones.getMenu().clear();
        this.nav_opciones.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_menu));
        this.nav_opciones.setItemIconTintList(getContext().getColorStateList(R.color.primary_dark));
        this.nav_opciones.setItemTextColor(getContext().getColorStateList(R.color.primary_dark));

        switch (strMenu) {
            case "NAV_REPARTOS_LIST_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_repartos);
                if (ActionBar.actividad instanceof ListadoActivity) {
                    // The select item is visible only on a ListadoActivity whose adapter allows
                    // selection; on any other activity it is hidden.
                    this.nav_opciones.getMenu().findItem(R.id.nav_seleccionar).setVisible(((ListadoActivity) ActionBar.actividad).getAdapter().habilitaSeleccion());
                } else {
                    this.nav_opciones.getMenu().findItem(R.id.nav_seleccionar).setVisible(false);
                }

                break;
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_recogidas);
                break;
            case "NAV_INCIDENCIAS_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_incidencias);
                break;
            case "NAV_INFORME_REALIZADOS_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_informe_realizados);
                break;
            case "NAV_REORDENAR_REPARTOS":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_reordenar);
                break;
            case "NAV_MENSAJES_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_mensajes);
                break;
            case "NAV_INFORME_INCIDENCIAS_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_informe_incidencias);
                break;
            case "NAV_DETALLE_ENVIO":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_detalle_envio);
                break;
            case "NAV_DETALLE_RECOGIDA":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_detalle_recogida);
                break;
            case "NAV_CONFIGURACION_ACTIVITY":
                this.nav_opciones.inflateMenu(R.menu.nav_lista_opciones_configuracion);
                break;
        }

        // The container is stored statically for OptionsAction. A tap on the container area hides
        // the drawer.
        ActionBar.rl_nav_opciones = rl_nav_opciones;
        rl_nav_opciones.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionBar.rl_nav_opciones.setVisibility(GONE);
            }
        });
    }


    /**
     * Resets the listing options to their defaults: both kinds shown, read and unread shown, no
     * history, no filter text, descending order, and a sort column chosen by list name. It must
     * run before the sort arrow is used, because that click handler compares strDireccionOrderBy.
     */
    public void inicializaVariable() {

        strCampoFiltrado = "";

        strWhere = "";

        labelMenu = "Filtrar por";

        //Incluir envíos
        boMostrarEnvios = true;

        //Incluir recogidas
        boMostrarRecogidas = true;

        //Incluir Leídos
        boVerLeidos = true;

        //Incluir solo No Leídos
        boVerNoLeidos = true;

        //Incluir elementos del historial
        boVerHistorial = false;

        strDireccionOrderBy = ORDER_BY_DESC;

        // Unknown list names sort by I_ORDEN_REPARTO. Incidents get V_COD here, while
        // verCapaOrdenacion gives them the delivery default.
        String nombreActividad = actividad.getListActivity();
        switch (nombreActividad) {
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                strCampoOrderBy = "V_NOM_ORI";
                break;
            case "NAV_MENSAJES_ACTIVITY":
                strCampoOrderBy = "D_FEC_HORA_ALTA";
                break;
            case "NAV_INCIDENCIAS_ACTIVITY":
                strCampoOrderBy = "V_COD";
                break;

            default:
                strCampoOrderBy = "I_ORDEN_REPARTO";
                break;
        }


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Closes the drawer before acting. Each handled item returns false, so NavigationView does
        // not mark it as selected; unhandled ids return true.
        Vibrate.execute();
        rl_nav_opciones.setVisibility(GONE);

        switch (menuItem.getItemId()) {

            //<editor-fold desc="Listado Acciones">
            //<editor-fold desc="Repartos">
            case R.id.nav_filtrar:
                verCapaFiltros();
                return false;
            case R.id.nav_ordenar:
                verCapaOrdenacion();
                return false;
            case R.id.nav_leer_recogidas:
                ((ListadoActivity) actividad).marcarRecogidasLeidas();
                return false;
            case R.id.nav_reordenar_reparto:
                ((ListadoActivity) actividad).reordenarListado();
                return false;
            case R.id.nav_seleccionar:
                ((ListadoActivity) actividad).seleccionar();
                return false;
            case R.id.nav_entrega_masiva: {
                // On a ListadoActivity, two or more selected items are passed on when validaCP
                // accepts them; otherwise the same-postcode error is shown. Exactly one selected
                // item shows the minimum-count error. With none selected, or on any other
                // activity, mass delivery opens with null.
                if (actividad instanceof ListadoActivity) {
                    ListadoAdapter adapter = ((ListadoActivity) actividad).getAdapter();
                    if (adapter.getSelectedCount() >= 2) {
                        if (adapter.validaCP()) {
                            actividad.abrirEntregaMasiva(adapter.getRepartosSelec());
                        } else {
                            Funciones.mostrarMensajeError(actividad.getLayoutInflater(),
                                    new Toast(getContext()),
                                    getResources().getString(R.string.error_mismo_codigo_postal)
                            );

                        }
                    } else if (adapter.getSelectedCount() == 1) {
                        Funciones.mostrarMensajeError(actividad.getLayoutInflater(),
                                new Toast(getContext()),
                                getResources().getString(R.string.error_minimo_para_entrega_masiva)
                        );
                    } else {
                        actividad.abrirEntregaMasiva(null);
                    }
                } else {
                    actividad.abrirEntregaMasiva(null);
                }
                return false;
            }
            case R.id.nav_firma_agrupada: {
                // Applies the same selection rules as mass delivery and opens grouped signature,
                // with its own error string for a single selected item.
                if (actividad instanceof ListadoActivity) {
                    ListadoAdapter adapter = ((ListadoActivity) actividad).getAdapter();
                    if (adapter.getSelectedCount() >= 2) {
                        if (adapter.validaCP()) {
                            actividad.abrirFirmaAgrupada(adapter.getRepartosSelec());
                        } else {
                            Funciones.mostrarMensajeError(actividad.getLayoutInflater(),
                                    new Toast(getContext()),
                                    getResources().getString(R.string.error_mismo_codigo_postal)
                            );
                        }
                    } else if (adapter.getSelectedCount() == 1) {
                        Funciones.mostrarMensajeError(actividad.getLayoutInflater(),
                                new Toast(getContext()),
                                getResources().getString(R.string.error_minimo_para_firma_agrupada)
                        );
                    } else  {
                        actividad.abrirFirmaAgrupada(null);
                    }
                } else {
                    actividad.abrirFirmaAgrupada(null);
                }
                return false;
            }
            case R.id.nav_historial:
                // Turns on history and reloads. Only nav_ver_todos, nav_ver_no_leidos and
                // nav_ver_leidos turn it off again.
                setBoVerHistorial(true);
                actividad.actualizaListado();
                return false;
            case R.id.nav_chat:
                actividad.startActivity(new Intent(actividad.getBaseContext(), EnviarMensajesActivity.class));
                return false;
            case R.id.nav_guardar_pref_filtrado:
                guardarPrefFiltrado();
                return false;
            case R.id.nav_borrar_pref_filtrado:
                borrarPrefFiltrado();
                return false;
            case R.id.nav_reestablecer_orden:
                // Resets the stored delivery order through Funciones and then leaves reorder mode
                // on the list.
                Funciones.reiniciarOrdenRepartos(actividad.getBaseContext());
                ((ListadoActivity) actividad).salirOrdenacion();
                return false;
            case R.id.nav_guardar_cambios_orden:
                ((ListadoActivity) actividad).guardarCambiosOrden();
                return false;

            //</editor-fold>
            //<editor-fold desc="Recogidas">
            case R.id.nav_ver_todos:
                // Restores every listing flag to its default and clears boFiltrado; strWhere is
                // left as it was.
                setBoMostrarEnvios(true);
                setBoMostrarRecogidas(true);
                setBoVerLeidos(true);
                setBoVerNoLeidos(true);
                setBoVerHistorial(false);
                setBoFiltrado(false);
                actividad.actualizaListado();
                return false;
            case R.id.nav_ver_solo_envios:
                // Showing only deliveries or only pickups keeps the read, unread and history
                // settings unchanged.
                setBoMostrarRecogidas(false);
                setBoMostrarEnvios(true);
                actividad.actualizaListado();
                return false;
            case R.id.nav_ver_solo_recogidas:
                setBoMostrarEnvios(false);
                setBoMostrarRecogidas(true);
                actividad.actualizaListado();
                return false;
            case R.id.nav_ver_no_leidos:
                // Unread-only and read-only are mutually exclusive views, and both also leave
                // history mode.
                setBoVerLeidos(false);
                setBoVerNoLeidos(true);
                setBoVerHistorial(false);
                actividad.actualizaListado();
                return false;
            case R.id.nav_ver_leidos:
                setBoVerLeidos(true);
                setBoVerNoLeidos(false);
                setBoVerHistorial(false);
                actividad.actualizaListado();
                return false;
            case R.id.nav_ayuda:
                Funciones.mostrarMensajeAviso(
                        getActividad().getLayoutInflater(),
                        new Toast(getContext()),
                        "Versión: ".concat("0.00.01")
                );
                return false;

            //</editor-fold>
            //<editor-fold desc="Incidencias">
            case R.id.nav_hacer_foto:
                ((IncidenciasActivity) actividad).hacerFoto();
                return false;
            //</editor-fold>
//</editor-fold>
            default:
                return true;
        }
    }

    protected void borrarPrefFiltrado() {
        // Clears the in-memory filter and the saved preference for the current list. Lists other
        // than the four with stored preferences only clear memory. It then hides the filter panel
        // and reloads.
        strWhere = "";
        prefFiltradoValor = "";
        prefFiltradoCampo = "";
        boHayPreferenciasFiltrado = false;


        switch (actividad.getListActivity()) {
            case "NAV_REPARTOS_LIST_ACTIVITY":
                cfg.setValorPrefFiltrosEnvios("");
                cfg.setPrefFiltrosEnvios("");
                break;
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                cfg.setValorPrefFiltrosRecogidas("");
                cfg.setPrefFiltrosRecogidas("");
                break;
            case "NAV_INFORME_REALIZADOS_ACTIVITY":
                cfg.setValorPrefFiltrosInformes("");
                cfg.setPrefFiltrosInformes("");
                break;
            case "NAV_INFORME_INCIDENCIAS_ACTIVITY":
                cfg.setValorPrefFiltrosIncidencias("");
                cfg.setPrefFiltrosIncidencias("");
                break;

        }

        ll_filtro.setVisibility(GONE);
        actividad.actualizaListado();
    }

    protected void guardarPrefFiltrado() {
        // Saves nothing unless a column is chosen and the trimmed text is not empty. The value is
        // stored trimmed; for example, "  Madrid " is stored as "Madrid".
        if (strCampoFiltrado.equals("") || et_filtro.getText().toString().trim().equals("")) {
            return;
        }
        // Only the value is updated in memory. The column goes straight to Configuracion for the
        // current list.
        prefFiltradoValor = et_filtro.getText().toString().trim();
        switch (actividad.getListActivity()) {
            case "NAV_REPARTOS_LIST_ACTIVITY":
                cfg.setValorPrefFiltrosEnvios(prefFiltradoValor);
                cfg.setPrefFiltrosEnvios(strCampoFiltrado);
                break;
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                cfg.setValorPrefFiltrosRecogidas(prefFiltradoValor);
                cfg.setPrefFiltrosRecogidas(strCampoFiltrado);
                break;
            case "NAV_INFORME_REALIZADOS_ACTIVITY":
                cfg.setValorPrefFiltrosInformes(prefFiltradoValor);
                cfg.setPrefFiltrosInformes(strCampoFiltrado);
                break;
            case "NAV_INFORME_INCIDENCIAS_ACTIVITY":
                cfg.setValorPrefFiltrosIncidencias(prefFiltradoValor);
                cfg.setPrefFiltrosIncidencias(strCampoFiltrado);
                break;

        }

    }

    public void getPreferenciasFiltrado() {
        // Loads the saved preferences for the current list. For lists without stored preferences,
        // both fields keep their previous values.
        switch (actividad.getListActivity()) {
            case "NAV_REPARTOS_LIST_ACTIVITY":
                prefFiltradoValor = cfg.getValorPrefFiltrosEnvios();
                prefFiltradoCampo = cfg.getPrefFiltrosEnvios();
                break;
            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                prefFiltradoValor = cfg.getValorPrefFiltrosRecogidas();
                prefFiltradoCampo = cfg.getPrefFiltrosRecogidas();
                break;
            case "NAV_INFORME_REALIZADOS_ACTIVITY":
                prefFiltradoValor = cfg.getValorPrefFiltrosInformes();
                prefFiltradoCampo = cfg.getPrefFiltrosInformes();
                break;
            case "NAV_INFORME_INCIDENCIAS_ACTIVITY":
                prefFiltradoValor = cfg.getValorPrefFiltrosIncidencias();
                prefFiltradoCampo = cfg.getPrefFiltrosIncidencias();
                break;

        }

        // A non-blank saved column sets both the menu label and strCampoFiltrado to that column
        // code.
        if (prefFiltradoCampo != null && !prefFiltradoCampo.trim().equals("")) {
            boHayPreferenciasFiltrado = true;
            labelMenu = strCampoFiltrado = prefFiltradoCampo;
        }

        // verCapaFiltros opens the panel only when it is hidden. If the panel is already visible,
        // this call closes it instead.
        if (boHayPreferenciasFiltrado) {
            verCapaFiltros();
        }
    }

    protected List<CampoFiltro> cargaCamposFiltroRepartos(String strVacio) {
        // Every list starts with an entry whose code is empty, labelled with strVacio, so index 0
        // means no column chosen. The filter and sort listeners treat that empty code as none. The
        // other codes are column names used directly in SQL.
        List<CampoFiltro> campos = new ArrayList<>();
        campos.add(new CampoFiltro("", strVacio));
        campos.add(new CampoFiltro("V_COD_SERVICIO", V_COD_SERVICIO));
        campos.add(new CampoFiltro("V_TIPO_TRANS", V_TIPO_TRANS));
        campos.add(new CampoFiltro("V_NOMBRE", V_NOMBRE));
        campos.add(new CampoFiltro("V_POBLACION", V_POBLACION));
        campos.add(new CampoFiltro("V_C_POSTAL", V_C_POSTAL));
        campos.add(new CampoFiltro("V_COD_TIPO_SERV", V_COD_TIPO_SERV));
        campos.add(new CampoFiltro("V_DIRECCION", V_DIRECCION));
        campos.add(new CampoFiltro("I_BULTOS", I_BULTOS));
        campos.add(new CampoFiltro("D_FECHA_HORA_ASIG", D_FECHA_HORA_ASIG));
        campos.add(new CampoFiltro("V_HORARIO", V_HORARIO));
        campos.add(new CampoFiltro("I_ORDEN_REPARTO", I_ORDEN_REPARTO));

        return campos;
    }

    protected List<CampoFiltro> cargaCamposFiltroRecogidas(final String strVacio) {
        // Pickup columns. The sort panel's pickup default, V_NOM_ORI, is one of them.
        List<CampoFiltro> campos = new ArrayList<>();
        campos.add(new CampoFiltro("", strVacio));
        campos.add(new CampoFiltro("V_COD", V_COD));
        campos.add(new CampoFiltro("V_TIPO_TRANS", V_TIPO_TRANS));
        campos.add(new CampoFiltro("V_NOM_ORI", V_NOM_ORI));
        campos.add(new CampoFiltro("V_POB_ORI", V_POB_ORI));
        campos.add(new CampoFiltro("V_CP_ORI", V_CP_ORI));
        campos.add(new CampoFiltro("V_COD_TIPO_SERV", V_COD_TIPO_SERV));
        campos.add(new CampoFiltro("V_DIR_ORI", V_DIR_ORI));
        campos.add(new CampoFiltro("I_BUL", I_BUL));

        return campos;
    }

    protected List<CampoFiltro> cargaCamposFiltroMensajes(final String strVacio) {
        // Message columns. The message sort default is D_FEC_HORA_ALTA.
        List<CampoFiltro> campos = new ArrayList<>();
        campos.add(new CampoFiltro("", strVacio));
        campos.add(new CampoFiltro("D_FEC_HORA_ALTA", FECHA_HORA_ALTA));
        campos.add(new CampoFiltro("B_LEIDO", LEIDO));
        campos.add(new CampoFiltro("V_MENSAJE", MENSAJE));

        return campos;
    }

    protected List<CampoFiltro> cargaCamposFiltroIncidencias(final String strVacio) {
        // Incident columns, used only by the filter panel. The sort panel gives incidents the
        // delivery list instead.
        List<CampoFiltro> campos = new ArrayList<>();
        campos.add(new CampoFiltro("", strVacio));
        campos.add(new CampoFiltro("V_COD", V_COD));
        campos.add(new CampoFiltro("V_DES", V_DES));


        return campos;
    }

    /******************* INI FILTRO *******************/
    protected void verCapaFiltros() {
        // Toggles the filter panel. When hidden, it loads the columns for the current list, resets
        // the chosen column, wires the spinner and reapplies any saved preference before showing
        // the panel. When shown, it only hides the panel and leaves strWhere unchanged.
        if (ll_filtro.getVisibility() == View.GONE) {
            List<CampoFiltro> campos;
            switch (actividad.getListActivity()) {
                case "NAV_RECOGIDAS_LIST_ACTIVITY":
                    campos = cargaCamposFiltroRecogidas(getResources().getString(R.string.campo_filtro));
                    break;
                case "NAV_INCIDENCIAS_ACTIVITY":
                    campos = cargaCamposFiltroIncidencias(getResources().getString(R.string.campo_filtro));
                    break;
                case "NAV_MENSAJES_ACTIVITY":
                    campos = cargaCamposFiltroMensajes(getResources().getString(R.string.campo_filtro));
                    break;
                default:
                    campos = cargaCamposFiltroRepartos(getResources().getString(R.string.campo_filtro));
            }
            strCampoFiltrado = "";

            rtspinner_filtro.attachDataSource(campos);
            rtspinner_filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    strWhere = "";
                    // Choosing an entry resets the filter and takes the new column code, then
                    // rebuilds strWhere from the text already typed.
                    strCampoFiltrado = campos.get(position).getvCod();
                    boFiltrado = true;

                    // Añadido listener al editText, esta instruccion está en que al seleccionar
                    // un nuevo campo el About::afterTextChange no se ejecuta.
                    // así cuando lo indicamos la ejecutamos de manera automática.
                    et_filtro.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // With no column chosen, the text is not applied, and strWhere keeps
                            // the value onItemSelected last set.
                            boFiltrado = true;
                            if (!strCampoFiltrado.equals("")) {
                                // Las comillas simples se duplican para escaparlas dentro del literal SQL
                                strWhere = " and " + strCampoFiltrado + " like '%" + et_filtro.getText().toString().replace("'", "''") + "%'";
                            } else {
                                et_filtro.setHint(R.string.seleccione_campo_filtro);
                                et_filtro.setEnabled(true);
                            }
                            actividad.actualizaListado();
                        }
                    });

                    // Bloqueamos o desbloqueamos el campo de texto según tengamos seleccionado un campo o el que por defecto está seleccionado.
                    if (!strCampoFiltrado.equals("")) {
                        strWhere = " and " + strCampoFiltrado + " like '%" + et_filtro.getText().toString().replace("'", "''") + "%'";
                        et_filtro.setHint(R.string.escriba_valor_filtro);
                        et_filtro.setEnabled(true);
                    } else {
                        // Choosing the empty entry clears the box. setText fires any attached
                        // watchers, which reload the list and enable the box; the
                        // setEnabled(false) call comes afterwards, so the box ends up disabled.
                        et_filtro.setText("");
                        et_filtro.setHint(R.string.seleccione_campo_filtro);
                        et_filtro.setEnabled(false);
                    }
                    // Each selection reloads the list at once with the new strWhere, even before
                    // any text is typed.
                    actividad.actualizaListado();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    strCampoFiltrado = "";
                }
            });

            if (boHayPreferenciasFiltrado) {
                // Looks for the saved code in the current list. A saved code that is not in the
                // list leaves the spinner and the text unchanged.
                for (int i = 0; i < campos.size(); i++) {
                    if (getPrefFiltradoCampo().equals(campos.get(i).getvCod())) {
                        rtspinner_filtro.setSelectedIndex(i);
                        et_filtro.setText(getPrefFiltradoValor());
                        strCampoFiltrado = campos.get(i).getvCod();
                    }
                }
            }

            ll_filtro.setVisibility(VISIBLE);
        } else {
            ll_filtro.setVisibility(GONE);
        }
    }
    /******************* FIN FILTRO *******************/

    /******************* INI ORDENACION *******************/
    protected void verCapaOrdenacion() {
        // Toggles the sort panel. Incidents get the delivery column list and the delivery default
        // here.
        if (ll_orden.getVisibility() == View.GONE) {
            List<CampoFiltro> campos;
            switch (actividad.getListActivity()) {

                case "NAV_RECOGIDAS_LIST_ACTIVITY":
                    campos = cargaCamposFiltroRecogidas(getResources().getString(R.string.campo_orden));
                    break;
                case "NAV_MENSAJES_ACTIVITY":
                    campos = cargaCamposFiltroMensajes(getResources().getString(R.string.campo_orden));
                    break;
                default:
                    campos = cargaCamposFiltroRepartos(getResources().getString(R.string.campo_orden));
            }

            // Opening the panel resets the sort column to the list default, even if one was chosen
            // earlier, and keeps the direction.
            switch (actividad.getListActivity()) {
                case "NAV_RECOGIDAS_LIST_ACTIVITY":
                    strCampoOrderBy = "V_NOM_ORI";
                    break;
                case "NAV_MENSAJES_ACTIVITY":
                    strCampoOrderBy = "D_FEC_HORA_ALTA";
                    break;

                default:
                    strCampoOrderBy = "I_ORDEN_REPARTO";
                    break;
            }


            rtspinner_orden.attachDataSource(campos);
            rtspinner_orden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a sort column also clears strWhere, so the next query runs without
                    // the text filter.
                    strWhere = "";
                    strCampoOrderBy = campos.get(position).getvCod();
                    // The empty first entry maps back to the list default: V_NOM_ORI for pickups,
                    // D_FEC_HORA_ALTA for messages, I_ORDEN_REPARTO otherwise.
                    if (strCampoOrderBy.equals("")) {
                        switch (actividad.getListActivity()) {

                            case "NAV_RECOGIDAS_LIST_ACTIVITY":
                                strCampoOrderBy = "V_NOM_ORI";
                                break;
                            case "NAV_MENSAJES_ACTIVITY":
                                strCampoOrderBy = "D_FEC_HORA_ALTA";
                                break;

                            default:
                                strCampoOrderBy = "I_ORDEN_REPARTO";
                                break;
                        }

                    }

                    actividad.actualizaListado();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // When nothing is selected, every list falls back to I_ORDEN_REPARTO.
                    strCampoOrderBy = "I_ORDEN_REPARTO";
                }

            });

            iv_ordenacion.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the direction and swaps the icon to match the new direction. Any value
                    // other than ASC becomes ASC, so the field must be set beforehand by
                    // inicializaVariable.
                    if (strDireccionOrderBy.equals(ORDER_BY_ASC)) {
                        strDireccionOrderBy = ORDER_BY_DESC;
                        iv_ordenacion.setImageDrawable(getResources().getDrawable(R.drawable.ic_orden_desc));
                    } else {
                        strDireccionOrderBy = ORDER_BY_ASC;
                        iv_ordenacion.setImageDrawable(getResources().getDrawable(R.drawable.ic_orden_asc));
                    }
                    actividad.actualizaListado();
                }
            });

            ll_orden.setVisibility(VISIBLE);
        } else {
            ll_orden.setVisibility(GONE);
        }
    }
    /******************* FIN ORDENACION *******************/

    public interface Action {

        /**
         * Drawable resource id shown on the button that carries this action.
         */
        int getDrawable();

        /**
         * Called by ActionBar.onClick with the tapped view.
         */
        void ejecutarAccion(View view);

    }

    /**
     * Holds the drawable id. The constructor is private, so only classes nested inside ActionBar
     * can extend it.
     */
    public static abstract class AbstractAction implements Action {
        private final int drawable;

        private AbstractAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return this.drawable;
        }
    }

    /**
     * Accion a realizar en el boton de volver o cerrar actividad.
     */
    public static class CloseAction extends ActionBar.AbstractAction {
        private Context contexto;
        /**
         * The activity to close. This is the instance given to the constructor, not the static
         * shared activity.
         */
        private Activity actividad;

        public CloseAction(Context contexto, int drawable, Activity actividad) {
            super(drawable);
            this.contexto = contexto;
            this.actividad = actividad;
        }

        @Override
        public void ejecutarAccion(View v) {
            LogManager.getInstance().logInfo("Finalizando actividad " + actividad.getTitle());
            Vibrate.execute();
            try {
                // These three activities close through onBackPressed so that their own back
                // handling runs. All others call finish directly.
                if (actividad instanceof IncidenciasActivity || actividad instanceof EntregaMasivaActivity || actividad instanceof FirmaAgrupadaActivity) {
                    actividad.onBackPressed();
                } else {
                    actividad.finish();
                }
            } catch (ActivityNotFoundException | NullPointerException e) {
                // Either caught exception shows the app_no_cierra error toast instead of
                // propagating.
                Funciones.mostrarMensajeError(
                        actividad.getLayoutInflater(),
                        new Toast(contexto.getApplicationContext()),
                        contexto.getText(R.string.app_no_cierra).toString()
                );
            }
        }
    }

    /**
     * Accion a realizar en el boton de cerrar actividad principal.
     */
    public static class CloseSesionAction extends ActionBar.AbstractAction {
        private Context contexto;
        private Activity actividad;
        /**
         * Service handle passed to ConexionSw at logout. With a null value, the action only logs
         * and vibrates.
         */
        private Servicio servicio;

        public CloseSesionAction(Context contexto, int drawable, Activity actividad, Servicio servicio) {
            super(drawable);
            this.contexto = contexto;
            this.actividad = actividad;
            this.servicio = servicio;
        }

        @Override
        public void ejecutarAccion(View v) {
            LogManager.getInstance().logInfo("Finalizando actividad principal " + actividad.getTitle());
            Vibrate.execute();
            if (servicio != null) {
                // The dialog is built on the static shared activity, not on the one passed to the
                // constructor.
                new AlertDialog.Builder(getActividad())
                        .setIcon(R.drawable.ic_men_aviso)
                        .setTitle("Cerrar sesion")
                        .setMessage("¿Esta seguro de que quiere salir? \n" +
                                "Esta accion detendra todos los procesos, incluida la sincronizacion automatica.")

                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogManager.getInstance().logInfo("Finalizando sesion");
                                Vibrate.execute();

                                // If an automatic sync is running, logout is refused with a
                                // message and the dialog simply closes.
                                if(Services.getInstance().isEjecutandoseSincroAuto()){
                                    Funciones.mostrarMensajeAviso(
                                            getActividad().getLayoutInflater(),
                                            new Toast(contexto),
                                            "Sincronizacion automatica ejecutandose, espere por favor."
                                    );

                                } else {
                                    // Orientation is locked while the progress dialog shows, so a
                                    // rotation does not recreate the activity under it. The
                                    // finally block restores sensor orientation.
                                    getActividad().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                    final ProgressDialog progressDialog = ProgressDialog.show(
                                            getActividad(),
                                            contexto.getResources().getString(R.string.espere),
                                            contexto.getResources().getString(R.string.cerrando_session),
                                            true,
                                            false);

                                    // Sync and logout run off the UI thread. The finally block
                                    // always stops Services, dismisses the dialog and finishes the
                                    // activity, even after a sync failure.
                                    Thread cerrando = new Thread(new Runnable() {
                                        final Configuracion cfg = new Configuracion(contexto);

                                        @Override
                                        public void run() {
                                            try {
                                                // With pending sync data, it syncs first and logs
                                                // out only on success. A failed sync throws
                                                // DinaException, which is logged; cerrarSesion is
                                                // skipped, but the activity still finishes.
                                                if (Services.getInstance().comprobarSincronizacionPendiente()) {
                                                    LogManager.getInstance().logWarning("Hay una sincronizacion pendiente");
                                                    sincronizarYCerrar();
                                                } else {
                                                    cerrarSesion();
                                                }
                                            } catch (DinaException e) {
                                                LogManager.getInstance().logError("Error sincronizando datos, " + e.getMessage(), e);
                                            } finally {
                                                Services.getInstance().finish();
                                                progressDialog.dismiss();
                                                getActividad().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                                getActividad().finish();
                                            }
                                        }

                                        private void sincronizarYCerrar() throws DinaException {
                                            // On success, the last sync time is stored as device
                                            // time plus the app-server offset, in dd/MM/yyyy
                                            // HH:mm:ss form. For example, an offset of 2000 ms
                                            // stores a time 2 seconds ahead of the device clock.
                                            if (PDACliente.getInstanceSincronizacion(contexto, ActionBar.actividad).execute(cfg.getUrlConexion())) {
                                                cfg.setFechaUltimaSincro(Funciones.dateToString(
                                                        new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()),
                                                        "dd/MM/yyyy HH:mm:ss"
                                                ));
                                                cerrarSesion();
                                            } else {
                                                throw new DinaException("No se ha podido realizar la sincronizacion. ");
                                            }

                                        }

                                        private void cerrarSesion() {
                                            // Ends the session through ConexionSw using the stored
                                            // session id. The three caught exceptions are logged
                                            // and swallowed, so the caller's finally block still
                                            // runs.
                                            try {
                                                LogManager.getInstance().logInfo(cfg.getUsuario() + " - " + cfg.getCodUsuarioIdentificado() + ", Finalizando sesion " + cfg.getSessionId());
                                                new ConexionSw(servicio, cfg.getSessionId()).execute();
                                                LogManager.getInstance().logInfo("Sesion finalizada.");
                                            } catch (ActivityNotFoundException e) {
                                                LogManager.getInstance().logError("Sesion no finalizada. Activity no encontrada.", e);
                                            } catch (NullPointerException e){
                                                LogManager.getInstance().logError("Sesion no finalizada. Null pointer", e);
                                            } catch (DinaException e) {
                                                LogManager.getInstance().logError("Sesion no finalizada. " + e.getMessage(), e);
                                            }

                                        }

                                    });
                                    cerrando.start();
                                }
                            }

                        })
                        .setNegativeButton("NO", null)
                        .show();
            }
        }
    }

    /**
     * Acción a realizar en el boton de opciones
     */
    public static class OptionsAction extends ActionBar.AbstractAction {
        /**
         * Activity used only for its title in the log. The drawer itself is the static
         * rl_nav_opciones.
         */
        private Activity actividad;

        public OptionsAction(int drawable, Activity actividad) {
            super(drawable);
            this.actividad = actividad;
        }

        @Override
        public void ejecutarAccion(View v) {
            LogManager.getInstance().logInfo("Abriendo opciones " + actividad.getTitle());
            Vibrate.execute();
            try {
                // Toggles the drawer container stored by setNavOpciones. If none has been set yet,
                // the NullPointerException is caught and the tap does nothing.
                if (rl_nav_opciones.getVisibility() == VISIBLE) {
                    rl_nav_opciones.setVisibility(GONE);
                } else {
                    rl_nav_opciones.setVisibility(VISIBLE);
                }
            } catch (ActivityNotFoundException | NullPointerException e) {
            }
        }
    }


}
