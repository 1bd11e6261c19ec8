/*
 * Shows one shipment's details on two swipeable pages and offers the actions that can be taken on
 * it from the options drawer. onCreate splits the shipment number passed in the intent into three
 * key parts, loads the matching ENVIOS row into the static envio field, and then builds the action
 * bar and pager, both of which read that field. Each action opens another screen with
 * startActivityForResult and a request code. onActivityResult then either logs the cancellation or
 * closes this screen with the child's result code, first showing any delivery-condition reminders
 * built from the shipment and from VAR_GEN_COND_ENTREGA. The static ACTION field remembers the
 * last action chosen, so a RESULT_ACUSE reply can launch it again with the returned signature
 * points.
 */
package com.bravodex.dinapaqreparto;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.PaginadorAdapter;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.SincEnvEtiquetaRet;
import com.bravodex.dinapaqreparto.firma.brush.Coordenadas;
import com.bravodex.dinapaqreparto.fragments.DetalleEnvio;
import com.bravodex.dinapaqreparto.fragments.DetalleEnvioAmpliado;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Reads every per-screen option from the intent extras, so the caller decides which drawer actions
 * appear. The shipment it shows is held statically and is reachable through getEnvio.
 */
public class DetalleEnvioActivity extends DinaActivity {

    /**
     * Codes stored in ACTION to say which flow to restart once a RESULT_ACUSE reply arrives.
     */
    private final static int ACTION_ENTREGA = 0;
    private final static int ACTION_SELLO = 1;
    private final static int ACTION_FIRMA = 2;

    /**
     * Last action the user chose; -1 means none yet. Because the field is static, its value is
     * shared by every instance of this activity and lasts as long as the process, not just this
     * screen.
     */
    private static int ACTION = -1;

    /**
     * Shipment loaded by obtenerDatosEnvio. It is static so that getEnvio can hand it out without
     * an instance, and it is reset to null before each load.
     */
    private static Envios envio;

    /**
     * Drawer visibility flags taken from the intent. Bundle.getBoolean returns false for a missing
     * key, so an absent extra hides the matching option.
     */
    private boolean verBtnEntregar;
    private boolean verBtnCapturarSello;
    private boolean verBtnIncidentar;
    private boolean verBtnFirmar;
    private boolean verBtnVerFotosIncidencias;

    //Variable de control de los patrones para indicar si se crean patrones o no.
    private boolean boPatrones;

    /**
     * Signature points returned with a RESULT_ACUSE reply and forwarded to the signing screen as
     * the "firma" extra; null until such a reply arrives.
     */
    private List<Coordenadas> coordenadas;

    /**
     * Result code kept for later use, so the reminder dialog's OK listener and grabaEnvEtiquetaRet
     * can close the screen with the child's outcome.
     */
    private int rc;
    /**
     * When true, grabaEnvEtiquetaRet finishes the activity after saving the scanned label.
     */
    private boolean boCierraDetalle;

    /**
     * The order matters: the shipment must be loaded before cargaActionBar runs, because the menu
     * reads envio.isbReqFirma() and the phone number. getExtras() has to be non-null, since every
     * extra is read from it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_detalle_envio);

        setListActivity((String) getIntent().getExtras().get("LIST_ACTIVITY"));

        setConfiguracion(new Configuracion(this));

        // The expected value is the 6-character cargo agency code, then the 6-character origin
        // agency code, then the albaran, all in one string.
        String envioPDA = Funciones.isNull(getIntent().getExtras().getString("envio"), "");

        // All five flags must be read before cargaActionBar, which decides from them which menu
        // items are shown.
        verBtnEntregar = getIntent().getExtras().getBoolean("verBtnEntregar");
        verBtnCapturarSello = getIntent().getExtras().getBoolean("verBtnCapturarSello");
        verBtnIncidentar = getIntent().getExtras().getBoolean("verBtnIncidentar");
        verBtnFirmar = getIntent().getExtras().getBoolean("verBtnFirmar");
        verBtnVerFotosIncidencias = getIntent().getExtras().getBoolean("verBtnVerFotosIncidencias");

        // If no row matches, envio stays null and the screen closes at once. Nothing below runs,
        // so no later code has to handle a missing shipment.
        obtenerDatosEnvio(envioPDA);
        if (envio == null) {
            LogManager.getInstance().logWarning("No se ha encontrado el envio " + envioPDA);
            finish();
            return;
        }

        LogManager.getInstance().logInfo("Abriendo la actividad de detalle de envio " + envio.getuGuid() + ", " + envioPDA);

        cargaActionBar();

        // No child result yet; 0 equals Activity.RESULT_CANCELED.
        rc = 0;

        boCierraDetalle = false;

        initialisePaging();
    }

    /**
     * ActionBar keeps its activity through a static setter, so each time this screen comes back to
     * the foreground it is pointed at this activity again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a two-page ViewPager: the summary fragment on page 0 and the extended detail fragment
     * on page 1.
     */
    private void initialisePaging() {

        List<Fragment> fragments = new Vector<>();
        fragments.add(Fragment.instantiate(this, DetalleEnvio.class.getName()));
        fragments.add(Fragment.instantiate(this, DetalleEnvioAmpliado.class.getName()));
        PaginadorAdapter mPagerAdapter = new PaginadorAdapter(super.getSupportFragmentManager(), fragments);

        ViewPager viewPager = (ViewPager) super.findViewById(R.id.vp_detalle_envio);
        viewPager.setAdapter(mPagerAdapter);
        // Opens on the summary page.
        viewPager.setCurrentItem(0);
    }

    /**
     * Stores a scanned return label against the current shipment in SINC_ENV_ETIQUETA_RET. It
     * updates the shipment's existing row if there is one and inserts a new row if not, then logs
     * success or failure using the shipment number and the code.
     */
    private void grabaEnvEtiquetaRet(String codigoLeido) {
        PDACliente.getInstanceDBAdapter(this).open(false);
        // The row is matched on the same three-part key as ENVIOS. sqlEscapeString quotes each
        // value and doubles any embedded single quote, so the values can be joined into the SQL
        // text.
        Cursor cursor = PDACliente.getInstanceDBAdapter(this).query(
                "select V_ETIQ_RET" +
                        " from SINC_ENV_ETIQUETA_RET" +
                        " where V_COD_AGE_CARGO = " + DatabaseUtils.sqlEscapeString(envio.getvCodAgeCargo()) +
                        " and V_COD_AGE_ORI = " + DatabaseUtils.sqlEscapeString(envio.getvCodAgeOri()) +
                        " and V_ALBARAN = " + DatabaseUtils.sqlEscapeString(envio.getvAlbaran()) + " ");

        // A null cursor counts as "no row", which leads to the insert branch. The cursor is closed
        // before the connection is reopened for writing.
        boolean existe = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();

        if (existe) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("V_ETIQ_RET", codigoLeido);

            try {
                PDACliente.getInstanceDBAdapter(this).open(true);
                // update returns the number of rows changed, so 0 (no row matched when the update
                // ran) is logged as an association error rather than as a success.
                if (PDACliente.getInstanceDBAdapter(this).update("SINC_ENV_ETIQUETA_RET", contentValues,
                        "V_COD_AGE_CARGO = " + DatabaseUtils.sqlEscapeString(envio.getvCodAgeCargo()) +
                                " and V_COD_AGE_ORI = " + DatabaseUtils.sqlEscapeString(envio.getvCodAgeOri()) +
                                " and V_ALBARAN = " + DatabaseUtils.sqlEscapeString(envio.getvAlbaran()) + " ",
                        null) > 0) {
                    LogManager.getInstance().logInfo(String.format(getResources().getString(R.string.asociado_correctamente),
                            envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran(),
                            codigoLeido), true);
                } else {
                    LogManager.getInstance().logInfo(String.format(getResources().getString(R.string.error_asociar),
                            envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran(),
                            codigoLeido), true);
                }
            } catch (Exception e) {
                LogManager.getInstance().logError(String.format(getResources().getString(R.string.error_asociar),
                        envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran(),
                        codigoLeido), e, true);
            }
        } else {
            // A new row carries the full shipment key, the label and a fresh random UUID in
            // U_GUID.
            ContentValues contentValues = new ContentValues();
            contentValues.put("V_COD_AGE_CARGO", envio.getvCodAgeCargo());
            contentValues.put("V_COD_AGE_ORI", envio.getvCodAgeOri());
            contentValues.put("V_ALBARAN", envio.getvAlbaran());
            contentValues.put("V_ETIQ_RET", codigoLeido);
            contentValues.put(SincEnvEtiquetaRet.U_GUID, UUID.randomUUID().toString());

            try {
                PDACliente.getInstanceDBAdapter(this).open(true);
                // insert returns the new row id, or -1 on failure, so any value of 0 or less is
                // logged as an error.
                if (PDACliente.getInstanceDBAdapter(this).insert("SINC_ENV_ETIQUETA_RET",
                        null, contentValues) > 0) {
                    LogManager.getInstance().logInfo(String.format(getResources().getString(R.string.asociado_correctamente),
                            envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran(),
                            codigoLeido), true);
                } else {
                    LogManager.getInstance().logInfo(String.format(getResources().getString(R.string.error_asociar),
                            envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran(),
                            codigoLeido), true);
                }
            } catch (Exception e) {
                LogManager.getInstance().logError(String.format(getResources().getString(R.string.error_asociar),
                        envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran(),
                        codigoLeido), e, true);
            }
        }

        // The screen closes only when the flag is set, and it uses the stored rc as the result.
        if (boCierraDetalle){
            setResult(rc);
            finish();
        }
    }

    /**
     * Splits the combined shipment number into its three key fields and loads the matching ENVIOS
     * row. The row is joined with the state and incident descriptions, so V_DES_TIPO_EST and
     * V_DES_TIPO_INC come back as extra columns.
     */
    private void obtenerDatosEnvio(String envioPDA) {

        LogManager.getInstance().logInfo("Obtenemos los datos del envio " + envioPDA);

        // Cleared first, so a lookup that finds nothing leaves envio null; onCreate relies on
        // this.
        envio = null;

        PDACliente.getInstanceDBAdapter(DetalleEnvioActivity.this).open(false);

        // Example: "AAAAAABBBBBB0001234" gives cargo "AAAAAA" (0..6), origin "BBBBBB" (6..12) and
        // albaran "0001234" (12 to the end). A string shorter than 12 characters makes substring
        // throw StringIndexOutOfBoundsException before any query runs.
        String consultaEnvios = "Select E.*, TE.V_DES as V_DES_TIPO_EST,"
                + " TI.V_DES as V_DES_TIPO_INC from ENVIOS E "
                + " left join TIPO_ESTADOS TE on E.V_COD_TIPO_EST = TE.V_COD"
                + " left join TIPO_INCIDENCIAS TI on E.V_COD_TIPO_INC = TI.V_COD"
                + " where E.V_COD_AGE_CARGO = " + DatabaseUtils.sqlEscapeString(envioPDA.substring(0, 6))
                + " and E.V_COD_AGE_ORI = " + DatabaseUtils.sqlEscapeString(envioPDA.substring(6, 12))
                + " and E.V_ALBARAN = " + DatabaseUtils.sqlEscapeString(envioPDA.substring(12));
        // moveToFirst on an empty cursor leaves it after the last row, so the loop body never runs
        // and envio stays null.
        Cursor c = PDACliente.getInstanceDBAdapter(this).query(consultaEnvios);
        c.moveToFirst();

        // If several rows match, each one replaces envio, and the last row read is kept.
        while (!c.isAfterLast()) {

            // The arguments are positional and must follow the Envios constructor order exactly.
            // Flag columns are text turned into booleans, and amounts and dimensions are read as
            // floats.
            envio = new Envios(
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_ACUSE"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_GEST_DES"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETORNO"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_SABADO"))),
                    c.getString(c.getColumnIndex("D_FECHA")),
                    c.getString(c.getColumnIndex("D_FEC_ENTR")),
                    c.getString(c.getColumnIndex("D_FEC_HORA_ASIG_REP")),
                    c.getFloat(c.getColumnIndex("F_ANTICIPO")),
                    c.getFloat(c.getColumnIndex("F_COB_CLI")),
                    c.getFloat(c.getColumnIndex("F_PESO")),
                    c.getFloat(c.getColumnIndex("F_PORTE_DEB")),
                    c.getFloat(c.getColumnIndex("F_REEMBOLSO")),
                    c.getInt(c.getColumnIndex("I_BUL")),
                    c.getString(c.getColumnIndex("U_GUID")),
                    c.getString(c.getColumnIndex("U_GUID_ENV_INC")),
                    c.getString(c.getColumnIndex("V_ALBARAN")),
                    c.getString(c.getColumnIndex("V_COD_AGE_CARGO")),
                    c.getString(c.getColumnIndex("V_COD_AGE_DES")),
                    c.getString(c.getColumnIndex("V_COD_AGE_ORI")),
                    c.getString(c.getColumnIndex("V_COD_CLI")),
                    c.getString(c.getColumnIndex("V_COD_CLI_DEP")),
                    c.getString(c.getColumnIndex("V_COD_SAL_RUTA")),
                    c.getString(c.getColumnIndex("V_COD_TIPO_EST")),
                    c.getString(c.getColumnIndex("V_COD_TIPO_INC")),
                    c.getString(c.getColumnIndex("V_COD_TIPO_SERV")),
                    c.getString(c.getColumnIndex("V_CP_DES")),
                    c.getString(c.getColumnIndex("V_CP_ORI")),
                    c.getString(c.getColumnIndex("V_DES_SAL_RUTA")),
                    c.getString(c.getColumnIndex("V_DES_TIPO_SERV")),
                    c.getString(c.getColumnIndex("V_DES_TIPO_EST")),
                    c.getString(c.getColumnIndex("V_DES_TIPO_INC")),
                    c.getString(c.getColumnIndex("V_DIR_DES")),
                    c.getString(c.getColumnIndex("V_DIR_ORI")),
                    c.getString(c.getColumnIndex("V_NOM_CLI")),
                    c.getString(c.getColumnIndex("V_NOM_CLI_DEP")),
                    c.getString(c.getColumnIndex("V_NOM_DES")),
                    c.getString(c.getColumnIndex("V_NOM_ORI")),
                    c.getString(c.getColumnIndex("V_NUM_DES")),
                    c.getString(c.getColumnIndex("V_NUM_ORI")),
                    c.getString(c.getColumnIndex("V_OBS")),
                    c.getString(c.getColumnIndex("V_PERS_CONTACTO")),
                    c.getString(c.getColumnIndex("V_PISO_DES")),
                    c.getString(c.getColumnIndex("V_PISO_ORI")),
                    c.getString(c.getColumnIndex("V_POB_DES")),
                    c.getString(c.getColumnIndex("V_POB_ORI")),
                    c.getString(c.getColumnIndex("V_TIPO_VIA_DES")),
                    c.getString(c.getColumnIndex("V_TIPO_VIA_ORI")),
                    c.getString(c.getColumnIndex("V_TLF_DES")),
                    c.getString(c.getColumnIndex("V_TLF_ORI")),
                    c.getString(c.getColumnIndex("V_HORARIO")),
                    c.getString(c.getColumnIndex("SD_HORA_ENTR_INI")),
                    c.getString(c.getColumnIndex("SD_HORA_ENTR_FIN")),
                    c.getString(c.getColumnIndex("V_REF")),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_TECLE_DES"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_GEST_ORI"))),
                    c.getFloat(c.getColumnIndex("F_VALOR")),
                    c.getFloat(c.getColumnIndex("F_PESO_ORI")),
                    c.getFloat(c.getColumnIndex("F_ALTO_ORI")),
                    c.getFloat(c.getColumnIndex("F_ANCHO_ORI")),
                    c.getFloat(c.getColumnIndex("F_LARGO_ORI")),
                    c.getFloat(c.getColumnIndex("F_PESO_VOL_ORI")),
                    c.getFloat(c.getColumnIndex("F_PESO_VOLPES")),
                    c.getFloat(c.getColumnIndex("F_ALTO_VOLPES")),
                    c.getFloat(c.getColumnIndex("F_ANCHO_VOLPES")),
                    c.getFloat(c.getColumnIndex("F_LARGO_VOLPES")),
                    c.getFloat(c.getColumnIndex("F_PESO_VOL_VOLPES")),
                    c.getInt(c.getColumnIndex("I_DOC")),
                    c.getInt(c.getColumnIndex("I_PAQ")),
                    c.getFloat(c.getColumnIndex("F_IMPUESTO")),
                    c.getFloat(c.getColumnIndex("F_BASE_IMP")),
                    c.getInt(c.getColumnIndex("I_ORDEN_REPARTO")),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_REQ_FIRMA"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_BULTOS_ENTREGA"))),
                    c.getString(c.getColumnIndex("V_MENS_GENERAL")),
                    c.getString(c.getColumnIndex("V_MENS_ACUSE")),
                    c.getString(c.getColumnIndex("V_MENS_RETORNO")),
                    c.getString(c.getColumnIndex("V_MENS_ANTICIPO")),
                    c.getString(c.getColumnIndex("V_MENS_COB_CLI")),
                    c.getString(c.getColumnIndex("V_MENS_REEMBOLSO")),
                    c.getString(c.getColumnIndex("V_MENS_PORTE_DEB")),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_ESPECIAL"))),
                    c.getString(c.getColumnIndex("V_TIPO_TRANS")));

            c.moveToNext();
        }
        c.close();

        PDACliente.getInstanceDBAdapter(this).close();
    }

    /**
     * Opens the delivery screen for this shipment, expecting RESULT_ENTREGAR_REPARTOS back. The
     * drawer shows this action only when the shipment does not require a signature.
     */
    protected void entregarEnvio() {
        Intent intent = new Intent(DetalleEnvioActivity.this, EntregarRepartosActivity.class);
        intent.putExtra("guid", envio.getuGuid());
        intent.putExtra("envio", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        // The reference falls back to the combined shipment number when V_REF is null or blank,
        // for example "AAAAAABBBBBB0001234".
        if (envio.getvRef() == null || envio.getvRef().trim().equals(""))
            intent.putExtra("referencia", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        else
            intent.putExtra("referencia", envio.getvRef());
        // The amount due is the sum of four charges. Example: reembolso 10 + anticipo 0 + cob.
        // cli. 5 + portes debidos 2.5 = 17.5.
        intent.putExtra("cantidad", envio.getfReembolso() + envio.getfAnticipo() + envio.getfCobCli() + envio.getfPorteDeb());
        intent.putExtra("ocultarFirma", false);
        // The stamp option is hidden whenever the shipment requires a signature.
        intent.putExtra("ocultarSello", envio.isbReqFirma());
        intent.putExtra("telefono", envio.getvTlfDes());
        intent.putExtra("tieneFirma", false);
        intent.putExtra("firma", "");
        intent.putExtra("tieneSello", false);
        intent.putExtra("codCli", envio.getvCodCli());
        intent.putExtra("codAgeCargo", envio.getvCodAgeCargo());
        startActivityForResult(intent, Constantes.RESULT_ENTREGAR_REPARTOS);
    }

    /**
     * Opens the signing screen and passes the signature points stored from the last RESULT_ACUSE
     * reply, which are null if none has arrived.
     */
    private void abrirFirma() {
        Intent intent = new Intent(DetalleEnvioActivity.this, FirmarRepartosActivity.class);
        intent.putExtra("tipo", "ENVIOS");
        intent.putExtra("guid", envio.getuGuid());
        intent.putExtra("envio", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        if (envio.getvRef() == null || envio.getvRef().trim().equals(""))
            intent.putExtra("referencia", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        else
            intent.putExtra("referencia", envio.getvRef());
        intent.putExtra("cantidad", envio.getfReembolso() + envio.getfAnticipo() + envio.getfCobCli() + envio.getfPorteDeb());
        intent.putExtra("telefono", envio.getvTlfDes());
        intent.putExtra("indicaBultos", envio.isbBultosEntrega());
        // The package count is sent as a string, for example 3 becomes "3".
        intent.putExtra("bultos", envio.getiBul() + "");
        // The raw cast lets the List be passed as an ArrayList extra. It relies on the list built
        // by getParcelableArrayListExtra being an ArrayList.
        intent.putParcelableArrayListExtra("firma", (ArrayList) coordenadas);
        intent.putExtra("codCli", envio.getvCodCli());
        intent.putExtra("codAgeCargo", envio.getvCodAgeCargo());
        startActivityForResult(intent, Constantes.RESULT_FIRMAR_REPARTO);
    }

    /**
     * Opens the incident screen with the whole Envios object and the "E" incident kind. An OK
     * result closes this screen without the reminder dialog.
     */
    protected void incidentarEnvio() {
        Intent intent = new Intent(DetalleEnvioActivity.this, IncidenciasActivity.class);
        intent.putExtra("LIST_ACTIVITY", "NAV_INCIDENCIAS_ACTIVITY");
        intent.putExtra("reparto", envio);
        intent.putExtra("tipoIncidencias", "E");
        startActivityForResult(intent, Constantes.RESULT_INCIDENTAR_ENVIOS);
    }

    /**
     * Opens the document capture screen to photograph a stamp for this shipment. The POD-scanning
     * flag in the configuration is switched off before launch.
     */
    private void capturarSello() {
        Vibrate.execute();
        (new Configuracion(DetalleEnvioActivity.this)).setEscaneandoPOD(false);
        Intent intent = new Intent(getApplicationContext(), DocCapActivity.class);
        intent.putExtra("guid", envio.getuGuid());
        intent.putExtra("envio", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        intent.putExtra("codigo", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        intent.putExtra("tipo", "ENVIOS");
        // boPatrones is set to false in cargaActionBar before this item can be tapped, so the
        // capture screen receives false here.
        intent.putExtra("patrones", boPatrones);
        intent.putExtra("etiqueta_nueva", false);
        if (envio.getvRef() == null || envio.getvRef().trim().equals(""))
            intent.putExtra("referencia", envio.getvCodAgeCargo() + envio.getvCodAgeOri() + envio.getvAlbaran());
        else
            intent.putExtra("referencia", envio.getvRef());
        intent.putExtra("cantidad", envio.getfReembolso() + envio.getfAnticipo() + envio.getfCobCli() + envio.getfPorteDeb());
        intent.putExtra("telefono", envio.getvTlfDes());
        intent.putExtra("codCli", envio.getvCodCli());
        intent.putExtra("codAgeCargo", envio.getvCodAgeCargo());
        startActivityForResult(intent, Constantes.RESULT_CAPTURAR_SELLO);
    }

    /**
     * Shows the incident photos stored for this shipment. It uses startActivity, so no result
     * comes back to onActivityResult.
     */
    private void verFotosIncidencias() {
        Intent intent = new Intent(DetalleEnvioActivity.this, FotosIncidenciasActivity.class);
        intent.putExtra("guidEnvRec", envio.getuGuid());
        intent.putExtra("tipo", "ENVIOS");
        startActivity(intent);
    }

    /**
     * Returns the shipment loaded by the most recent obtenerDatosEnvio call, or null if that
     * lookup found no row.
     */
    public static Envios getEnvio() {
        return envio;
    }


    /**
     * Builds the reminder text shown after a delivery, stamp or signature. Each applicable
     * condition adds one line, and the shipment's own message is used in preference to the global
     * default from VAR_GEN_COND_ENTREGA. An empty result means no reminder dialog is shown.
     */
    private String MensajesCondEntrega() {

        String sRetorno = "";

        String v_mens_general = "";
        String v_mens_acuse = "";
        String v_mens_retorno = "";
        String v_mens_anticipo = "";
        String v_mens_cob_cli = "";
        String v_mens_reembolso = "";
        String v_mens_porte_deb = "";

        // If the defaults query fails, the error is logged and every default stays "", so only the
        // shipment's own messages can appear.
        try {

            PDACliente.getInstanceDBAdapter(this).open(false);

            String consultaCE = "Select V_MENS_GENERAL, V_MENS_ACUSE, V_MENS_RETORNO, V_MENS_ANTICIPO, " +
                    "V_MENS_COB_CLI, V_MENS_REEMBOLSO, V_MENS_PORTE_DEB" +
                    " from VAR_GEN_COND_ENTREGA";
            Cursor c = PDACliente.getInstanceDBAdapter(this).query(consultaCE);
            if (c != null) {
                c.moveToFirst();

                // Only one row of defaults is expected. If there are several, the last one read
                // wins.
                while (!c.isAfterLast()) {

                    v_mens_general = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_GENERAL")), "");
                    v_mens_acuse = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_ACUSE")), "");
                    v_mens_retorno = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_RETORNO")), "");
                    v_mens_anticipo = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_ANTICIPO")), "");
                    v_mens_cob_cli = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_COB_CLI")), "");
                    v_mens_reembolso = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_REEMBOLSO")), "");
                    v_mens_porte_deb = Funciones.isNull(c.getString(c.getColumnIndex("V_MENS_PORTE_DEB")), "");

                    c.moveToNext();
                }
                c.close();
            }

            PDACliente.getInstanceDBAdapter(this).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido consultar la tabla VAR_GEN_COND_ENTREGA", e);
        }

        // The general message is always considered. The other conditions add a line only when they
        // apply to this shipment.
        if (envio.getvMensGeneral() != null && !envio.getvMensGeneral().equals(""))
            sRetorno += envio.getvMensGeneral().concat("\n");
        else if (!v_mens_general.equals(""))
            sRetorno += v_mens_general.concat("\n");

        // Example: bAcuse is true, the shipment's V_MENS_ACUSE is empty and the global default is
        // "Return signed copy". This appends "Return signed copy\n".
        if (envio.isbAcuse()) {
            if (envio.getvMensAcuse() != null && !envio.getvMensAcuse().equals(""))
                sRetorno += envio.getvMensAcuse().concat("\n");
            else if (!v_mens_acuse.equals(""))
                sRetorno += v_mens_acuse.concat("\n");
        }

        if (envio.isbRetorno()) {
            if (envio.getvMensRetorno() != null && !envio.getvMensRetorno().equals(""))
                sRetorno += envio.getvMensRetorno().concat("\n");
            else if (!v_mens_retorno.equals(""))
                sRetorno += v_mens_retorno.concat("\n");
        }

        // An amount condition applies whenever the amount is not exactly 0, so negative amounts
        // count too.
        if (envio.getfAnticipo() != 0) {
            if (envio.getvMensAnticipo() != null && !envio.getvMensAnticipo().equals(""))
                sRetorno += envio.getvMensAnticipo().concat("\n");
            else if (!v_mens_anticipo.equals(""))
                sRetorno += v_mens_anticipo.concat("\n");
        }

        if (envio.getfCobCli() != 0) {
            if (envio.getvMensCobCli() != null && !envio.getvMensCobCli().equals(""))
                sRetorno += envio.getvMensCobCli().concat("\n");
            else if (!v_mens_cob_cli.equals(""))
                sRetorno += v_mens_cob_cli.concat("\n");
        }

        if (envio.getfReembolso() != 0) {
            if (envio.getvMensReembolso() != null && !envio.getvMensReembolso().equals(""))
                sRetorno += envio.getvMensReembolso().concat("\n");
            else if (!v_mens_reembolso.equals(""))
                sRetorno += v_mens_reembolso.concat("\n");
        }

        if (envio.getfPorteDeb() != 0) {
            if (envio.getvMensPorteDeb() != null && !envio.getvMensPorteDeb().equals(""))
                sRetorno += envio.getvMensPorteDeb().concat("\n");
            else if (!v_mens_porte_deb.equals(""))
                sRetorno += v_mens_porte_deb.concat("\n");
        }
        // The result keeps its trailing newline, for example "General note\nCollect 17.5\n".
        return sRetorno;
    }

    /**
     * Handles every child screen this activity starts. The action bar is rebuilt at the end in
     * every case, so the menu matches the current flags after any return.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any code other than RESULT_OK counts as a cancel. The per-action warning is followed by
        // a generic one that names the request code.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case Constantes.RESULT_INCIDENTAR_ENVIOS:
                    LogManager.getInstance().logWarning("Incidencia Cancelada " + envio.getuGuid() + ", " + envio.getNumeroEnvio());
                    break;
                case Constantes.RESULT_ENTREGAR_REPARTOS:
                    LogManager.getInstance().logWarning("Entrega Cancelada " + envio.getuGuid() + ", " + envio.getNumeroEnvio());
                    break;
                case Constantes.RESULT_CAPTURAR_SELLO:
                    LogManager.getInstance().logWarning("Sello Cancelado " + envio.getuGuid() + ", " + envio.getNumeroEnvio());
                    break;
                case Constantes.RESULT_FIRMAR_REPARTO:
                    LogManager.getInstance().logWarning("Firma Cancelada " + envio.getuGuid() + ", " + envio.getNumeroEnvio());
                    break;
                case Constantes.RESULT_SELECCIONAR_ETIQUETA:
                    LogManager.getInstance().logWarning("Seleccion de sello cancelada " + envio.getuGuid() + ", " + envio.getNumeroEnvio());
                    break;
            }
            LogManager.getInstance().logWarning("Accion " + requestCode + " Cancelada");
        } else {
            // On OK, incidents, deliveries, stamps and signatures all end this screen and pass the
            // child's result code up to the caller.
            switch (requestCode) {
                case Constantes.RESULT_INCIDENTAR_ENVIOS:
                case Constantes.RESULT_ENTREGAR_REPARTOS:
                case Constantes.RESULT_CAPTURAR_SELLO:
                case Constantes.RESULT_FIRMAR_REPARTO:

                    // Incidents skip the reminder check. The other three show the delivery
                    // conditions before closing.
                    if (requestCode == Constantes.RESULT_ENTREGAR_REPARTOS || requestCode == Constantes.RESULT_CAPTURAR_SELLO || requestCode == Constantes.RESULT_FIRMAR_REPARTO) {
                        String mensajeRecordatorio = MensajesCondEntrega();

                        // The dialog cannot be cancelled, so the only way out is the OK button,
                        // which closes the screen.
                        if (!mensajeRecordatorio.equals("")) {
                            // Stored in the field because the anonymous listener below needs to
                            // read it after this method has returned.
                            this.rc = resultCode;
                            new AlertDialog.Builder(DetalleEnvioActivity.this)
                                    .setIcon(R.drawable.ic_men_aviso)
                                    .setTitle(getResources().getString(R.string.recordatorio))
                                    .setMessage(mensajeRecordatorio)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            setResult(rc);
                                            finish();
                                        }
                                    }).show();
                        } else {
                            setResult(resultCode);
                            finish();
                        }
                    } else {
                        setResult(resultCode);
                        finish();
                    }
                    break;
                // The acknowledgement reply brings signature points and restarts whichever action
                // ACTION last recorded. When ACTION is still -1, no case matches and nothing is
                // launched.
                case Constantes.RESULT_ACUSE:
                    coordenadas = intent.getParcelableArrayListExtra("firma");
                    switch (ACTION) {
                        case ACTION_ENTREGA:
                            entregarEnvio();
                            break;
                        case ACTION_SELLO:
                            capturarSello();
                            break;
                        case ACTION_FIRMA:
                            abrirFirma();
                            break;
                    }
                    break;

                // Handles a scanned return label read from the SCAN_RESULT extra.
                case Constantes.RESULT_SELECCIONAR_ETIQUETA_SCAN:

                    String codigoEtiquetaLeida = intent.getStringExtra("SCAN_RESULT");

                    // Only 16-character codes are saved. Any other length is ignored without a
                    // message. A null extra would throw on length().
                    if (codigoEtiquetaLeida.length() == 16){
                        grabaEnvEtiquetaRet(codigoEtiquetaLeida);
                    }
                    break;
            }
        }
        cargaActionBar();
    }

    /**
     * Sets up the back and options buttons and fills the options drawer. Each item's visibility
     * comes from the intent flags, the shipment's signature requirement and the configuration. The
     * method is called again after every child result, which sets each listener afresh.
     */
    private void cargaActionBar() {
        final DetalleEnvioActivity activity = this;
        ActionBar ab = ((ActionBar) this.findViewById(R.id.actionbar_detalle_envio));
        // Registers this activity with ActionBar's static holder before the buttons that refer to
        // it are created.
        ActionBar.setActivity(activity);
        ab.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        ab.mostrarBtnVolver();

        ab.setAccionOpciones(new ActionBar.OptionsAction(R.drawable.ic_ab_opciones, this));
        ab.mostrarBtnOpciones();

        // The drawer must be attached before any getNavOpciones() lookup below.
        ab.setNavOpciones((RelativeLayout) this.findViewById(R.id.rl_nav_opciones), (NavigationView) this.findViewById(R.id.nav_opciones), this.getListActivity());

        // Every item below is shown or hidden explicitly, so a rebuild never leaves an item
        // visible from an earlier call.
        if (verBtnVerFotosIncidencias) {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_ver_fotos_incidencias).setVisible(true);
            ab.getNavOpciones().getMenu().findItem(R.id.nav_ver_fotos_incidencias).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Vibrate.execute();
                    verFotosIncidencias();
                    // Returning false leaves the click unconsumed, so the menu's default handling
                    // also runs.
                    return false;
                }
            });
        } else
            ab.getNavOpciones().getMenu().findItem(R.id.nav_ver_fotos_incidencias).setVisible(false);


        // Delivery is offered only when the caller allows it and the shipment does not require a
        // signature. In that case the signing option is the route instead.
        if (verBtnEntregar && !envio.isbReqFirma()) {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_entregar).setVisible(true);
            ab.getNavOpciones().getMenu().findItem(R.id.nav_entregar).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    ACTION = ACTION_ENTREGA;
                    entregarEnvio();
                    return false;
                }
            });
        } else {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_entregar).setVisible(false);
        }

        // The stamp follows the same rule as delivery: it is hidden for shipments that require a
        // signature.
        if (verBtnCapturarSello && !envio.isbReqFirma()) {
            boPatrones = false;
            ab.getNavOpciones().getMenu().findItem(R.id.nav_capturar_sello_marcas).setVisible(true);
            ab.getNavOpciones().getMenu().findItem(R.id.nav_capturar_sello_marcas).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // When packages must be counted at delivery, the user has to confirm a warning
                    // first. Choosing "no" does nothing and leaves ACTION unchanged.
                    if (envio.isbBultosEntrega()) {
                        new AlertDialog.Builder(getActivity())
                                .setIcon(R.drawable.ic_men_aviso)
                                .setTitle(getResources().getString(R.string.bultos_requeridos))
                                .setMessage(getResources().getString(R.string.bultos_etiqueta))
                                .setPositiveButton(getResources().getString(R.string.si),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Vibrate.execute();
                                                ACTION = ACTION_SELLO;
                                                capturarSello();
                                            }
                                        }
                                )
                                .setNegativeButton(getResources().getString(R.string.no), null).show();
                    } else {
                        Vibrate.execute();
                        ACTION = ACTION_SELLO;
                        capturarSello();
                    }
                    return false;
                }
            });
        } else {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_capturar_sello_marcas).setVisible(false);
        }

        // Incidents do not set ACTION, so a later RESULT_ACUSE reply never restarts an incident.
        if (verBtnIncidentar) {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_incidentar).setVisible(true);
            ab.getNavOpciones().getMenu().findItem(R.id.nav_incidentar).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    incidentarEnvio();
                    return false;
                }
            });
        } else {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_incidentar).setVisible(false);
        }
        // Signing does not depend on isbReqFirma. It is controlled only by the caller's flag.
        if (verBtnFirmar) {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_firmar).setVisible(true);
            ab.getNavOpciones().getMenu().findItem(R.id.nav_firmar).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrate.execute();
                    ACTION = ACTION_FIRMA;
                    abrirFirma();
                    return false;
                }
            });
        } else {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_firmar).setVisible(false);
        }

        // Calling is offered only when the configuration allows phone calls.
        if (getConfiguracion().isPermitidoHacerLlamadas()) {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_llamar_agencia).setVisible(true);
            ab.getNavOpciones().getMenu().findItem(R.id.nav_llamar_agencia).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // When CALL_PHONE has not been granted, the permission request is made instead
                    // of a call, and the user has to tap the item again after granting it.
                    if (ActivityCompat.checkSelfPermission(DinaActivity.getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        String[][] permisos = {{android.Manifest.permission.CALL_PHONE, String.valueOf(3)}};

                        Funciones.compruebaPermisosApp(DetalleEnvioActivity.this, true, permisos);

                        return false;
                    }

                    // Dials the destination phone number of the shipment.
                    Funciones.hacerLlamada(getActivity(), envio.getvTlfDes(), 0);
                    return false;
                }
            });
        } else {
            ab.getNavOpciones().getMenu().findItem(R.id.nav_llamar_agencia).setVisible(false);
        }

        // The map item is always shown. It opens the shipment's location with a tab label chosen
        // from the caller's flags.
        ab.getNavOpciones().getMenu().findItem(R.id.nav_localizar_agencia).setVisible(true);
        ab.getNavOpciones().getMenu().findItem(R.id.nav_localizar_agencia).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Vibrate.execute();
                // The label is chosen by priority: "EN REPARTO" when delivery is allowed,
                // otherwise "INCIDENCIA" when incident photos are viewable, otherwise the default
                // "ENTREGADO".
                String pestaña = "ENTREGADO";
                if (verBtnEntregar)
                    pestaña = "EN REPARTO";
                else if (verBtnVerFotosIncidencias)
                    pestaña = "INCIDENCIA";

                Funciones.abrirMapa(getActivity(), envio, 0, pestaña);

                return false;
            }
        });
    }
}
