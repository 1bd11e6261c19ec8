/*
 * Shows one record from the RECOGIDAS table and offers actions on it through a side options menu.
 * onCreate reads the record code and six visibility flags from the intent extras, loads the row
 * into the static field recogida, and closes at once if no row matched. Only after a successful
 * load does it build the action bar menu and a two-page pager. Each menu action either writes a
 * read mark locally or opens another activity for a result, and a RESULT_OK from any of the four
 * result requests finishes this activity with RESULT_OK. The loaded record stays reachable through
 * the static getRecogida.
 */
package com.bravodex.dinapaqreparto;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.PaginadorAdapter;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.fragments.DetalleRecogida;
import com.bravodex.dinapaqreparto.fragments.DetalleRecogidaAmpliado;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.google.android.material.navigation.NavigationView;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Relies on DinaActivity for the list-activity name, the Configuracion instance and the static
 * getActivity used by the menu listeners.
 */
public class DetalleRecogidaActivity extends DinaActivity {

    /**
     * The six flags are read once in onCreate and consulted by cargaActionBar each time it runs,
     * including after every onActivityResult; Bundle.getBoolean yields false for a missing key, so
     * an absent extra hides that menu item.
     */
    private boolean verBtnRecoger;
    private boolean verBtnIncidentar;
    private boolean verBtnLeer;
    private boolean verBtnVerFotosIncidencias;
    private boolean verBtnCapturarSello;
    private boolean verBtnFirmar;
    /**
     * Static, so one record is shared by all instances of this activity and read through
     * getRecogida; it keeps its value after the activity finishes until the next
     * obtenerDatosRecogida call resets it.
     */
    private static Recogidas recogida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_detalle_recogida);

        // getExtras() is dereferenced directly here and below, so callers must always launch this
        // activity with extras.
        setListActivity((String) getIntent().getExtras().get("LIST_ACTIVITY"));
        setConfiguracion(new Configuracion(this));

        String codRecogida = Funciones.isNull(getIntent().getExtras().getString("recogida"), "");

        // Obtenemos los botones a mostrar
        verBtnRecoger = getIntent().getExtras().getBoolean("verBtnRecoger");
        verBtnIncidentar = getIntent().getExtras().getBoolean("verBtnIncidentar");
        verBtnLeer = getIntent().getExtras().getBoolean("verBtnLeer");
        verBtnVerFotosIncidencias = getIntent().getExtras().getBoolean("verBtnVerFotosIncidencias");
        verBtnFirmar = getIntent().getExtras().getBoolean("verBtnFirmar");
        verBtnCapturarSello = getIntent().getExtras().getBoolean("verBtnCapturarSello");

        // Obtenemos la información de la recogida de la base de datos
        obtenerDatosRecogida(codRecogida);
        // A null record means the query matched no row; finishing and returning here is required
        // because cargaActionBar dereferences recogida (isbReqFirma, getvTlfOri) and would fail on
        // a missing record.
        if (recogida == null) {
            LogManager.getInstance().logWarning("No se ha encontrado la recogida " + codRecogida);
            finish();
            return;
        }
        LogManager.getInstance().logInfo("Abriendo la actividad de detalle de recogida " + recogida.getuGuid() + ", " + codRecogida);

        // Mostramos la ActionBar
        cargaActionBar();

        // Iniciamos el paginador
        initialisePaging();
    }

    /**
     * Coming back from any launched activity re-registers this activity with the static ActionBar,
     * so the shared bar acts on this screen again rather than on the one that just closed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }

    /**
     * Builds a pager of two pages, DetalleRecogida first and DetalleRecogidaAmpliado second, and
     * opens on the first; no arguments are passed to either fragment here.
     */
    private void initialisePaging() {
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, DetalleRecogida.class.getName()));
        fragments.add(Fragment.instantiate(this, DetalleRecogidaAmpliado.class.getName()));
        PaginadorAdapter paginatorAdapter = new PaginadorAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager viewPager = (ViewPager) super.findViewById(R.id.vp_detalle_recogida);
        viewPager.setAdapter(paginatorAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Runs a single joined query for the given code and leaves the result in the static recogida,
     * or null when nothing matches; the adapter is opened before the query and closed after the
     * cursor.
     */
    private void obtenerDatosRecogida(String codRecogida) {
        LogManager.getInstance().logInfo("Obtenemos los datos de la recogida " + codRecogida);

        // Resetting first makes a failed lookup leave null instead of the record from a previous
        // opening, which is what the null check in onCreate depends on.
        recogida = null;

        PDACliente.getInstanceDBAdapter(this).open(false);

        // Escapamos las comillas simples del código para no alterar la consulta
        String consulta = "Select R.*, " +
                "TE.V_DES as V_DES_TIPO_EST, " +
                "TI.V_DES as V_DES_TIPO_INC " +
                " from RECOGIDAS R " +
                " left join TIPO_ESTADOS TE on R.V_COD_TIPO_EST = TE.V_COD" +
                " left join TIPO_INCIDENCIAS TI on R.V_COD_TIPO_INC = TI.V_COD where R.V_COD = '" + codRecogida.replace("'", "''") + "' ";

        Cursor cursor = PDACliente.getInstanceDBAdapter(this).query(consulta);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs; if several rows share the code, each one overwrites recogida and the last
        // one is kept.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Arguments are positional and must follow the order of the Recogidas constructor. The
            // B_ columns arrive as text and go through Funciones.stringToBoolean, F_REEMBOLSO is
            // read as text and converted with stringToFloat, while the other F_ columns and I_
            // columns use getFloat and getInt directly.
            recogida = new Recogidas(Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_AUT_KM"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_SABADO"))),
                    cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA")),
                    cursor.getString(cursor.getColumnIndex("D_FEC_REC")),
                    cursor.getFloat(cursor.getColumnIndex("F_ANTICIPO")),
                    cursor.getFloat(cursor.getColumnIndex("F_PESO")),
                    cursor.getFloat(cursor.getColumnIndex("F_VALOR")),
                    cursor.getInt(cursor.getColumnIndex("I_BUL")),
                    cursor.getString(cursor.getColumnIndex("SD_HORA_REC_FIN")),
                    cursor.getString(cursor.getColumnIndex("SD_HORA_REC_INI")),
                    cursor.getString(cursor.getColumnIndex(Recogidas.U_GUID)),
                    cursor.getString(cursor.getColumnIndex("U_GUID_REC_INC")),
                    cursor.getString(cursor.getColumnIndex("V_COD")),
                    cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO")),
                    cursor.getString(cursor.getColumnIndex("V_COD_AGE_DES")),
                    cursor.getString(cursor.getColumnIndex("V_COD_AGE_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_COD_AGE_SOL")),
                    cursor.getString(cursor.getColumnIndex("V_COD_CLI")),
                    cursor.getString(cursor.getColumnIndex("V_COD_CLI_DEP")),
                    cursor.getString(cursor.getColumnIndex("V_COD_REP")),
                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_EST")),
                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_INC")),
                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                    cursor.getString(cursor.getColumnIndex("V_COD_VEH")),
                    cursor.getString(cursor.getColumnIndex("V_CP_DES")),
                    cursor.getString(cursor.getColumnIndex("V_CP_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV")),
                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_EST")),
                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_INC")),
                    cursor.getString(cursor.getColumnIndex("V_DES_VEH")),
                    cursor.getString(cursor.getColumnIndex("V_DIR_DES")),
                    cursor.getString(cursor.getColumnIndex("V_DIR_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_NOM_CLI")),
                    cursor.getString(cursor.getColumnIndex("V_NOM_DES")),
                    cursor.getString(cursor.getColumnIndex("V_NOM_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_NOM_REP")),
                    cursor.getString(cursor.getColumnIndex("V_NUM_DES")),
                    cursor.getString(cursor.getColumnIndex("V_NUM_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_OBS")),
                    cursor.getString(cursor.getColumnIndex("V_PERS_CONTACTO")),
                    cursor.getString(cursor.getColumnIndex("V_PISO_DES")),
                    cursor.getString(cursor.getColumnIndex("V_PISO_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_POB_DES")),
                    cursor.getString(cursor.getColumnIndex("V_POB_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_TIPO_VIA_DES")),
                    cursor.getString(cursor.getColumnIndex("V_TIPO_VIA_ORI")),
                    cursor.getString(cursor.getColumnIndex("V_TLF_DES")),
                    cursor.getString(cursor.getColumnIndex("V_TLF_ORI")),
                    cursor.getString(cursor.getColumnIndex("SD_HORA_REC_FIN_TARDE")),
                    cursor.getString(cursor.getColumnIndex("SD_HORA_REC_INI_TARDE")),
                    cursor.getString(cursor.getColumnIndex("V_NOM_CLI_DEP")),
                    cursor.getString(cursor.getColumnIndex("V_COD_USU_ALTA")),
                    cursor.getString(cursor.getColumnIndex("V_NOM_USU_ALTA")),
                    cursor.getString(cursor.getColumnIndex("V_OBS_DES")),
                    cursor.getString(cursor.getColumnIndex("V_REF")),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_ACUSE"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_RETORNO"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_GEST_ORI"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_GEST_DES"))),
                    Funciones.stringToFloat(cursor.getString(cursor.getColumnIndex("F_REEMBOLSO"))),
                    cursor.getString(cursor.getColumnIndex("V_HORARIO")),
                    cursor.getInt(cursor.getColumnIndex("I_ORDEN_REPARTO")),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_REQ_FIRMA"))),
                    cursor.getString(cursor.getColumnIndex("V_TIPO_TRANS")));

            // Desplazamos el cursor a la siguiente fila de la consulta
            cursor.moveToNext();
        }

        // Cerramos el cursor para liberar la base de datos
        cursor.close();

        // Closed after the cursor so the cursor is released before its database is.
        PDACliente.getInstanceDBAdapter(this).close();
    }

    /**
     * Opens RealizarRecogidaActivity with the record's guid, code, client and charge agency, with
     * the signature not hidden; the answer comes back to onActivityResult under
     * RESULT_REALIZAR_RECOGIDAS.
     */
    protected void marcarRecogida() {

        Vibrate.execute();

        Intent intent = new Intent(this, RealizarRecogidaActivity.class);

        // Pasamos datos a la actividad
        intent.putExtra("guid", recogida.getuGuid());
        intent.putExtra("recogida", recogida.getvCod());
        intent.putExtra("ocultarFirma", false);
        intent.putExtra("codCli", recogida.getvCodCli());
        intent.putExtra("codAgeCargo", recogida.getvCodAgeCargo());

        startActivityForResult(intent, Constantes.RESULT_REALIZAR_RECOGIDAS);
    }

    /**
     * Asks for confirmation before recording the read mark; the NO button has no listener, so it
     * only dismisses the dialog and nothing is written.
     */
    protected void marcarLeida() {

        LogManager.getInstance().logInfo("Marcar recogida como leída?");

        Vibrate.execute();

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_men_confirmar)
                .setTitle(getResources().getString(R.string.lectura_recogida))
                .setMessage(getResources().getString(R.string.confirma_marcar_leida))
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        LogManager.getInstance().logInfo("Marcamos la recogida como leída");

                        Vibrate.execute();

                        try {
                            // The adapter is opened with true here for the insert, whereas the
                            // read in obtenerDatosRecogida opens it with false.
                            PDACliente.getInstanceDBAdapter(getBaseContext()).open(true);
                            ContentValues values = new ContentValues();
                            values.put(SincRecogidasLeidas.U_GUID, recogida.getuGuid());
                            // The stored time is device time shifted by the configured
                            // app-to-server difference; since it is added to milliseconds, a
                            // difference of 60000 turns a tap at 10:00:00 on the device into
                            // 10:01:00 in D_FEC.
                            values.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                            // The insert goes to the SINC_RECOGIDAS_LEIDAS queue table rather than
                            // to RECOGIDAS; a returned -1 is treated as a failed insert.
                            long count = PDACliente.getInstanceDBAdapter(getBaseContext()).insert("SINC_RECOGIDAS_LEIDAS", null, values);
                            // Closing before the -1 check means the adapter is closed on both the
                            // success and the error path of the insert.
                            PDACliente.getInstanceDBAdapter(getBaseContext()).close();

                            if (count == -1) {
                                Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_marcar_recogida_leida));
                                return;
                            }

                            // Flags pending synchronization so the queued row gets sent, then
                            // returns RESULT_OK so the caller can react to the change before this
                            // screen closes.
                            PDACliente.getInstanceSincronizacion(getBaseContext(), DinaActivity.getActivity()).setHaySincronizacionesPendientes(true);
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            // Any exception in the block shows the same error as a failed insert
                            // and leaves the activity open, so the user can retry.
                            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_marcar_recogida_leida));
                        }
                    }
                })
                .setNegativeButton("NO", null)
                .show();
    }

    /**
     * Returns whatever the last obtenerDatosRecogida call loaded, which is null when that lookup
     * found no row.
     */
    public static Recogidas getRecogida() {
        return recogida;
    }

    /**
     * Clears the EscaneandoPOD setting on a fresh Configuracion before opening DocCapActivity for
     * the record's documentation; the code is passed under both codigo and recogida, and the
     * answer comes back under RESULT_CAPTURAR_SELLO.
     */
    protected void capturarSello() {
        Vibrate.execute();

        Configuracion conf = new Configuracion(this);
        conf.setEscaneandoPOD(false);

        // Capturamos el sello desde la ducumentación
        Intent intent = new Intent(getApplicationContext(), DocCapActivity.class);
        intent.putExtra("guid", recogida.getuGuid());
        intent.putExtra("codigo", recogida.getvCod());
        intent.putExtra("recogida", recogida.getvCod());
        intent.putExtra("tipo", "RECOGIDAS");
        intent.putExtra("etiqueta_nueva", false);
        intent.putExtra("codCli", recogida.getvCodCli());
        intent.putExtra("codAgeCargo", recogida.getvCodAgeCargo());
        intent.putExtra("patrones", false);

        startActivityForResult(intent, Constantes.RESULT_CAPTURAR_SELLO);
    }

    /**
     * Started with startActivity rather than for a result, so closing the photo screen triggers
     * nothing in onActivityResult.
     */
    private void verFotosIncidencias() {
        Intent intent = new Intent(this, FotosIncidenciasActivity.class);
        intent.putExtra("guidEnvRec", recogida.getuGuid());
        intent.putExtra("tipo", "RECOGIDAS");
        startActivity(intent);
    }

    /**
     * Opens FirmarRepartosActivity with the same identifiers as marcarRecogida plus tipo
     * RECOGIDAS; its answer arrives under RESULT_FIRMAR_REPARTO.
     */
    private void abrirFirma() {

        Intent intent = new Intent(this, FirmarRepartosActivity.class);

        intent.putExtra("tipo", "RECOGIDAS");
        intent.putExtra("guid", recogida.getuGuid());
        intent.putExtra("recogida", recogida.getvCod());
        intent.putExtra("codCli", recogida.getvCodCli());
        intent.putExtra("codAgeCargo", recogida.getvCodAgeCargo());

        startActivityForResult(intent, Constantes.RESULT_FIRMAR_REPARTO);
    }

    /**
     * Hands the whole Recogidas object to IncidenciasActivity under the key reparto, which
     * putExtra only accepts for a Serializable or Parcelable type, with tipoIncidencias set to R.
     */
    protected void incidentarRecogida() {
        Vibrate.execute();

        Intent intent = new Intent(this, IncidenciasActivity.class);

        // Pasamos datos a la actividad
        intent.putExtra("LIST_ACTIVITY", "NAV_INCIDENCIAS_ACTIVITY");
        intent.putExtra("reparto", recogida);
        intent.putExtra("tipoIncidencias", "R");

        startActivityForResult(intent, Constantes.RESULT_INCIDENTAR_RECOGIDAS);
    }

    /**
     * For the four result requests, RESULT_OK is passed up to the caller and this activity
     * finishes; any other result code, such as a cancel, is only logged and the screen stays open.
     * Other request codes fall through to the menu rebuild alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.RESULT_INCIDENTAR_RECOGIDAS || requestCode == Constantes.RESULT_REALIZAR_RECOGIDAS || requestCode == Constantes.RESULT_CAPTURAR_SELLO || requestCode == Constantes.RESULT_FIRMAR_REPARTO) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode);
                finish();
            } else {
                switch (requestCode) {
                    case Constantes.RESULT_INCIDENTAR_RECOGIDAS:
                        LogManager.getInstance().logWarning("Incidencia Cancelada" + recogida.getuGuid() + ", " + recogida.getvCod());
                        break;
                    case Constantes.RESULT_REALIZAR_RECOGIDAS:
                        LogManager.getInstance().logWarning("Recogida Cancelada " + recogida.getuGuid() + ", " + recogida.getvCod());
                        break;
                    case Constantes.RESULT_CAPTURAR_SELLO:
                        LogManager.getInstance().logWarning("Sello Cancelado " + recogida.getuGuid() + ", " + recogida.getvCod());
                        break;
                    case Constantes.RESULT_FIRMAR_REPARTO:
                        LogManager.getInstance().logWarning("Firma Cancelada " + recogida.getuGuid() + ", " + recogida.getvCod());
                        break;
                }
            }
        }

        // Runs on every result, even right after finish, so the menu and the ActionBar's
        // registered activity are rebuilt whenever control returns here.
        cargaActionBar();
    }

    /**
     * Rebuilds the options menu from the current flags and record; every item is either shown with
     * a fresh click listener or hidden, so calling this repeatedly leaves the same end state.
     */
    private void cargaActionBar() {

        // Establecemos la ActionBar y sus acciones
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar_detalle_recogida);
        // setActivity is static, so the ActionBar is told which activity it serves before its
        // actions are attached.
        ActionBar.setActivity(this);
        actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        actionBar.mostrarBtnVolver();

        actionBar.setAccionOpciones(new ActionBar.OptionsAction(R.drawable.ic_ab_opciones, this));
        actionBar.mostrarBtnOpciones();

        // The navigation drawer receives the list-activity name read in onCreate, tying its items
        // to the screen this one was opened from.
        actionBar.setNavOpciones((RelativeLayout) findViewById(R.id.rl_nav_opciones), (NavigationView) findViewById(R.id.nav_opciones), getListActivity());

        // Gestionamos que botones queremos visualizar y el comportamiento de cada uno
        if (verBtnLeer) {
            // Every listener below returns false, so the click is not reported as consumed and the
            // menu's default handling still runs after the action.
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_leer).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_leer).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    marcarLeida();
                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_leer).setVisible(false);
        }

        if (verBtnVerFotosIncidencias) {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_ver_fotos_incidencias).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_ver_fotos_incidencias).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    verFotosIncidencias();
                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_ver_fotos_incidencias).setVisible(false);
        }

        // The record's signature requirement overrides the flag: with verBtnRecoger true and
        // isbReqFirma true the item is still hidden, leaving the signature item as the way
        // forward.
        if (verBtnRecoger && !recogida.isbReqFirma()) {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_recoger).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_recoger).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    marcarRecogida();
                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_recoger).setVisible(false);
        }

        // Like the recoger item, capture is hidden whenever the record requires a signature,
        // whatever the flag says.
        if (verBtnCapturarSello && !recogida.isbReqFirma()) {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_capturar_sello_marcas).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_capturar_sello_marcas).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    capturarSello();
                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_capturar_sello_marcas).setVisible(false);
        }

        if (verBtnIncidentar) {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_incidentar).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_incidentar).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    incidentarRecogida();
                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_incidentar).setVisible(false);
        }

        if (verBtnFirmar) {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_firmar).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_firmar).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    abrirFirma();
                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_firmar).setVisible(false);
        }

        // Llamada al teléfono de origen
        if (getConfiguracion().isPermitidoHacerLlamadas()) {
            // The call item appears only when the configuration allows calls, and it dials the
            // record's origin phone.
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_llamar_agencia).setVisible(true);
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_llamar_agencia).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();

                    // Without the CALL_PHONE permission it only asks for it and stops, so the user
                    // has to tap again once the permission is granted.
                    if (ActivityCompat.checkSelfPermission(DinaActivity.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        String[][] permissionsList = {{Manifest.permission.CALL_PHONE, String.valueOf(3)}};
                        Funciones.compruebaPermisosApp(DetalleRecogidaActivity.this, true, permissionsList);
                        return false;
                    }

                    // The origin phone is validated first; an invalid number shows an error toast
                    // instead of starting a call.
                    if (Funciones.esTelefono(recogida.getvTlfOri())) {
                        Funciones.hacerLlamada(DinaActivity.getActivity(), recogida.getvTlfOri(), 1);
                    } else {
                        Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.numero_telefono_incorrecto));
                    }

                    return false;
                }
            });
        } else {
            actionBar.getNavOpciones().getMenu().findItem(R.id.nav_llamar_agencia).setVisible(false);
        }

        // Localizar la dirección
        actionBar.getNavOpciones().getMenu().findItem(R.id.nav_localizar_agencia).setVisible(true);
        // The map item is always shown, independent of the flags and the configuration.
        actionBar.getNavOpciones().getMenu().findItem(R.id.nav_localizar_agencia).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Vibrate.execute();
                // The label comes from the first true flag in this order: verBtnRecoger, then
                // verBtnVerFotosIncidencias, then verBtnLeer. With recoger false, photos true and
                // leer true the result is INCIDENCIA, and with all three false it is REALIZADA.
                String tipo = verBtnRecoger ? "EN REPARTO" : verBtnVerFotosIncidencias ? "INCIDENCIA" : verBtnLeer ? "SIN LEER" : "REALIZADA";
                Funciones.abrirMapa(DinaActivity.getActivity(), recogida, 1, tipo);
                return false;
            }
        });
    }

}
