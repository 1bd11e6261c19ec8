/*
 * Builds one bulk delivery out of several shipments. It has two modes. In scan mode the operator
 * reads proof-of-delivery codes one after another, either with the datamatrix reader or with the
 * pattern capture screen. Each code is looked up in the local ENVIOS table by procesaCaptura,
 * stored with its image in entregas, and shown both as a thumbnail and in the list. In photo mode
 * a list arrives in the intent and a single camera photo is copied to every shipment. aceptar then
 * opens the confirmation layer for receiver, ID and notes. confirmar writes one
 * SINC_ENTREGA_ENVIOS row per shipment and a SINC_DOC_CAP row for each one that has an image, then
 * closes with RESULT_OK. strCPostal makes every shipment in a scan session share the postal code
 * of the first accepted capture.
 */
package com.bravodex.dinapaqreparto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.SeleccionListAdapter;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.listener.CoordenadasListener;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Actividad que se ocupará de hacer las entregas masivas
 */

public class EntregaMasivaActivity extends DinaActivity {

    //region ATRIBUTOS

    // patrones para imagenes
    private boolean boPatrones;

    /**
     * Strip of thumbnail views, one per accepted capture. Each view's id is the numeric form of
     * its scanned code, so eliminaEnvioDeLaLista can find it again with findViewById.
     */
    private LinearLayout ll_entrega_masiva;
    private ImageView ib_scan_entrega_masiva;
    private ImageView ib_aceptar_entrega_masiva;
    private ImageView ib_confirmar_entrega_masiva;
    private ImageView ib_cancelar_entrega_masiva;
    /**
     * Generated once in onCreate. It is the prefix of the camera's temp file and appears in the
     * "capture not found" message.
     */
    private String strGuidSello;
    private EditText et_dni;
    private EditText et_receptor;
    private EditText et_observaciones;
    private ImageView iv_imagen;
    /**
     * Shipments of the current batch. The list adapter reads it, the thumbnails mirror it, and
     * confirmar walks it. cancelar replaces it with a new empty list.
     */
    private List<Repartos> entregas;
    /**
     * File the camera app writes into. When it is null after a camera result, the photo is taken
     * from the small bitmap in the result extras instead.
     */
    private File imagenTemp;
    private LinearLayout ll_capa_aceptar;
    private LinearLayout ll_capa_confirmar;
    /**
     * Empty until the first accepted capture. procesaCaptura then rejects later captures whose
     * trimmed destination postal code differs.
     */
    private String strCPostal;
    /**
     * Shows entregas through a SeleccionListAdapter that cargaListadoEnviosEntrega rebuilds after
     * every change.
     */
    private ListView lv_envios;
    // indica si la actividad se lanza desde el informe de incidencias
    private static boolean boInformeIncidencias;
    // Variable general, si se dice en el mensaje de espera que no vuelva a decir si sugiere etiqueta o no
    private boolean boOcultaSugerenciaSello;

    //endregion

    @Override
    protected void onResume() {
        // ActionBar is used through static calls, so it is pointed at this activity again each
        // time the screen returns to the front, before its icons are shown.
        super.onResume();
        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }

    /**
     * Inflates the screen and wires the four buttons. It then picks scan mode or photo mode,
     * depending on whether the intent carries a "listRepartos" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting false sends scan() to the datamatrix reader rather than to the pattern capture
        // screen.
        this.boPatrones = false;

        LogManager.getInstance().logInfo("Abriendo la actividad de capturas de sellos... ");

        this.setContentView(R.layout.activity_entrega_masiva);
        // The screen is locked to portrait, so onConfigurationChanged only logs orientation and no
        // layout swap happens.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.setActivity(this);

        // The configuration supplies the app/server time offset used for D_FEC and the setting
        // that hides the label suggestion.
        this.setConfiguracion(new Configuracion(this));

        this.entregas = new ArrayList<Repartos>();
        this.strCPostal = "";
        // False means the first scan() reads the hide-suggestion value from the configuration.
        // Every later scan() passes true.
        this.boOcultaSugerenciaSello = false;

        // Generamos el código de la captura que sirve de nombre del fichero del sello
        this.strGuidSello = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());

        // Actionbar
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar_entrega_masiva);
        // The back arrow in the action bar uses the shared CloseAction helper with this activity
        // as its target.
        actionbar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        actionbar.mostrarBtnVolver();

        this.ll_entrega_masiva = (LinearLayout) findViewById(R.id.ll_entrega_masiva);

        this.et_receptor = (EditText) findViewById(R.id.et_entrega_masiva_receptor);
        // Each of the three text fields gets its own filter array from
        // Funciones.getFiltroKeyboard, which restricts what can be typed.
        InputFilter[] filtros = Funciones.getFiltroKeyboard();
        this.et_receptor.setFilters(filtros);

        this.et_dni = (EditText) findViewById(R.id.et_entrega_masiva_dni) ;
        InputFilter[] filtrosDni = Funciones.getFiltroKeyboard();
        this.et_dni.setFilters(filtrosDni);

        this.et_observaciones = (EditText) findViewById(R.id.et_entrega_masiva_observaciones);
        InputFilter[] filtrosObs = Funciones.getFiltroKeyboard();
        this.et_observaciones.setFilters(filtrosObs);

        this.lv_envios = findViewById(R.id.lv_envios);

        this.iv_imagen = (ImageView) findViewById(R.id.iv_imagen);

        this.et_receptor.setText("");

        // Listener de lectura de código de barras o toma de foto (según la configuración)
        this.ib_scan_entrega_masiva = (ImageView) findViewById(R.id.image_scan_entrega_masiva);
        // This one button scans in scan mode and takes a photo in photo mode. The listener decides
        // by whether iv_imagen is visible.
        this.ib_scan_entrega_masiva.setOnClickListener(creaOnClickListenerBtnScan());

        // Listener del botón aceptar que nos llevará a la pantalla de confirmación
        this.ib_aceptar_entrega_masiva = (ImageView) findViewById(R.id.image_aceptar_entrega_masiva);
        this.ib_aceptar_entrega_masiva.setOnClickListener(creaOnClickListenerBtnAceptar());

        // El botón confirmar en un primer momento está oculto a la espera de que haya capturas de sello
        this.ib_confirmar_entrega_masiva = (ImageView) findViewById(R.id.image_confirmar_entrega_masiva);
        // Hidden until aceptar switches to the confirmation layer, and hidden again by cancelar
        // and by back from that layer.
        this.ib_confirmar_entrega_masiva.setVisibility(View.GONE);
        this.ib_confirmar_entrega_masiva.setOnClickListener(creaOnClickListenerBtnConfirmar());

        this.ib_cancelar_entrega_masiva = (ImageView) findViewById(R.id.image_cancelar_entrega_masiva);
        this.ib_cancelar_entrega_masiva.setOnClickListener(creaOnClickListenerBtnCancelar());

        this.ll_capa_aceptar = (LinearLayout) findViewById(R.id.ll_capa_aceptar);
        this.ll_capa_confirmar = (LinearLayout) findViewById(R.id.ll_capa_confirmar);

        // Recogemos si lo lanza informe de incidencias
        boInformeIncidencias = this.getIntent().getExtras().getBoolean("verInformeIncidencias");

        // Si no se recibe un listado de envios, se empieza con la lectura de códigos
        if (this.getIntent().getSerializableExtra("listRepartos") == null) {
            // Scan mode starts with an empty batch. The photo preview is hidden and the thumbnail
            // strip is shown, which also steers the scan button to scan().
            entregas = new ArrayList<>();
            iv_imagen.setVisibility(View.GONE);
            findViewById(R.id.hsv_entrega_masiva).setVisibility(View.VISIBLE);
        } else { // se recibe el listado de envios, solo queda tomar la foto
            // Photo mode uses the received list as the batch. The preview is made visible, which
            // switches the scan button to hacerFoto(), and the thumbnail strip is hidden because
            // no per-shipment captures exist.
            entregas = (List<Repartos>) this.getIntent().getSerializableExtra("listRepartos");
            // El botón de escaneo pasa a tomar la foto
            this.ib_scan_entrega_masiva.setImageDrawable(getResources().getDrawable(R.drawable.ic_camara));
            iv_imagen.setVisibility(View.VISIBLE);
            findViewById(R.id.hsv_entrega_masiva).setVisibility(View.GONE);
            this.cargaListadoEnviosEntrega();
        }
    }

    /**
     * función que cancela la entrega masiva
     */
    protected void cancelar() {
        // Discards the whole batch and its image files, then returns the screen to scan mode. This
        // happens even when the activity started in photo mode, so a received list is dropped too.
        LogManager.getInstance().logInfo("Cancelamos la captura de sello masiva");

        for (Repartos repartos : entregas) {

            // A shipment may have no image yet, for example in photo mode before a photo is taken.
            // Those are only logged.
            File imagen = repartos.getImagen();
            if (imagen != null && imagen.exists()) {
                LogManager.getInstance().logInfo("Borramos la imagen de la captura de sello realizada " + imagen.getName());
                try {
                    imagen.delete();
                } catch (Exception ex) {
                    LogManager.getInstance().logError("Error al borrar la imagen de la capturar de sello cancelada", ex);
                }
            } else {
                LogManager.getInstance().logInfo("No hay captura de sello realizada");
            }
        }

        // Si hay una imagen temporal, la borramos.
        if (imagenTemp != null && imagenTemp.exists()) {
            // The camera temp file is separate from the per-shipment copies, so it is deleted on
            // its own.
            imagenTemp.delete();
        }
        entregas = new ArrayList<>();
        iv_imagen.setImageDrawable(null);
        iv_imagen.setVisibility(View.GONE);
        // Thumbnails are cleared together with entregas so that no stale view keeps an id that
        // eliminaEnvioDeLaLista might match.
        ll_entrega_masiva.removeAllViews();
        ib_confirmar_entrega_masiva.setVisibility(View.GONE);
        ib_aceptar_entrega_masiva.setVisibility(View.VISIBLE);
        ib_scan_entrega_masiva.setVisibility(View.VISIBLE);
        ll_capa_aceptar.setVisibility(View.VISIBLE);
        ll_capa_confirmar.setVisibility(View.GONE);
        et_receptor.setText("");
        et_dni.setText("");
        et_observaciones.setText("");
        // Clearing the postal code lets the next scan session fix a new one from its first
        // capture.
        strCPostal = "";
        // Puts back the barcode icon that photo mode replaced with the camera icon.
        ib_scan_entrega_masiva.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
        findViewById(R.id.hsv_entrega_masiva).setVisibility(View.VISIBLE);
        iv_imagen.setVisibility(View.GONE);
        // Refreshes the list view so it shows the new empty batch.
        this.cargaListadoEnviosEntrega();
    }

    /**
     * función que pasa a la pàgina de confirmación de la entrega
     */
    private void aceptar() {
        // A bulk delivery needs at least two shipments. With 0 or 1 an error toast is shown and
        // the screen stays in the scan layer.
        if (entregas.size() > 1) {
            // Only the confirm button stays visible, and the receiver/ID/notes layer replaces the
            // accept layer until back or cancel reverses it.
            ib_confirmar_entrega_masiva.setVisibility(View.VISIBLE);
            ib_aceptar_entrega_masiva.setVisibility(View.GONE);
            ib_cancelar_entrega_masiva.setVisibility(View.GONE);
            ib_scan_entrega_masiva.setVisibility(View.GONE);
            ll_capa_aceptar.setVisibility(View.GONE);
            ll_capa_confirmar.setVisibility(View.VISIBLE);
        } else {
            Funciones.mostrarMensajeError(getLayoutInflater(),
                    new Toast(getBaseContext()),
                    getResources().getString(R.string.error_minimo_para_entrega_masiva));
        }
    }

    /**
     * función que que confirma la entrega masiva
     */
    protected void confirmar() {
        // Walks the batch in order. Any SINC_DOC_CAP insert failure keeps the activity open, while
        // rows already written for earlier shipments remain in place.
        LogManager.getInstance().logInfo("Guardando la captura de sello masiva");

        boolean correcto = true;

        // With an empty batch nothing is written and the screen does not close.
        if (!entregas.isEmpty()) {

            for (Repartos repartos : entregas) {
                String uGuidEnvio = repartos.getuGuid();
                // marcaComoEntregado returns false only when a SINC_ENTREGA_ENVIOS row already
                // exists for the shipment. Such a shipment gets no SINC_DOC_CAP row in this pass.
                if (marcaComoEntregado(uGuidEnvio)) {

                    File imagen = repartos.getImagen();
                    // The capture row is written only when the shipment's image file is still on
                    // disk. Shipments without an image are marked delivered but have no capture
                    // row.
                    if (imagen != null && imagen.exists()) {

                        try {

                            // Writes in this class open the adapter with true and reads open it
                            // with false. The adapter is opened and closed once per shipment.
                            PDACliente.getInstanceDBAdapter(this).open(true);
                            ContentValues values = new ContentValues();
                            values.put(SincDocCap.U_GUID, uGuidEnvio);

                            long res = PDACliente.getInstanceDBAdapter(this).insert("SINC_DOC_CAP", null, values);
                            // -1 from insert is treated as failure. It clears correcto without
                            // stopping the loop, so later shipments are still processed.
                            if (res == -1) {
                                correcto = false;
                                LogManager.getInstance().logInfo(getResources().getString(R.string.error_guardar_captura_masiva), true);

                            } else {
                                LogManager.getInstance().logInfo("Guardada la captura de sello masiva");
                            }

                        } catch (Exception ex) {
                            correcto = false;
                            LogManager.getInstance().logError(getResources().getString(R.string.error_guardar_captura_masiva), ex, true);
                        } finally {
                            try {
                                // Closed in finally so that the next shipment's open starts from a
                                // closed adapter, even after an exception.
                                PDACliente.getInstanceDBAdapter(this).close();
                            } catch (Exception ex) {
                                LogManager.getInstance().logError("", ex);
                            }
                        }

                    }
                }
            }
            // The activity finishes only when every capture row was written. Otherwise the
            // operator stays on the confirmation layer.
            if (correcto) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * función que marca como entregado un envio.
     *
     * @param uGuid es el guid del envio a marcar como entregado
     * @return true si el envio no estaba marcado como entregado y se ha procesado
     */
    private boolean marcaComoEntregado(String uGuid) {
        // Runs in two phases: a read-only existence check, then a write-mode insert. Only the
        // second phase can set procesado.
        boolean procesado = false;

        LogManager.getInstance().logInfo("Marcando el envio " + uGuid + "como entregado... ");

        boolean existe = false;
        try {
            PDACliente.getInstanceDBAdapter(this).open(false);

            String sql = "SELECT * " +
                    "FROM SINC_ENTREGA_ENVIOS " +
                    "WHERE " + SincEntregaEnvios.U_GUID + " = '" + uGuid + "'";

            // The query looks up any existing delivery row for this shipment GUID.
            Cursor cursor = PDACliente.getInstanceDBAdapter(this).query(sql);

            // Comprobamos si el envio ya está registrado como entregado
            if (cursor != null) {
                // The loop only detects whether at least one row exists. A null cursor or an
                // exception leaves existe false, so the insert is attempted.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    existe = true;
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            LogManager.getInstance().logError("No se ha podido comprobar si el envio " + uGuid + " esta marcado como entregado");
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(this).close();
            } catch (Exception ex) {
                LogManager.getInstance().logError("", ex);
            }

        }

        // Si no existe se añade a la tabla de SINC_ENTREGA_ENVIOS
        if (!existe) {

            // Coordinates are stored as text. They stay "0","0" when no location is available.
            String latitud = "0"; // valor por defecto
            String longitud = "0"; // valor por defecto

            try {
                PDACliente.getInstanceDBAdapter(this).open(true);
                ContentValues values = new ContentValues();

                values.put(SincEntregaEnvios.U_GUID, uGuid);
                // The timestamp is device time shifted by the configured app/server difference.
                // For example, an offset of 2000 ms stores a time two seconds ahead, formatted
                // dd/MM/yyyy HH:mm:ss.
                values.put("D_FEC",
                        Funciones.dateToString(
                                new Date(System.currentTimeMillis() + this.getConfiguracion().getDiferenciaTiempoAppYServer()),
                                "dd/MM/yyyy HH:mm:ss"));
                // Receiver ID, name and notes come from the shared confirmation fields, so every
                // shipment in the batch gets the same values.
                values.put("V_DNI", Funciones.getFormatString(this.et_dni.getText().toString()));
                values.put("V_NOM", Funciones.getFormatString(this.et_receptor.getText().toString()));
                values.put("V_OBS", Funciones.getFormatString(this.et_observaciones.getText().toString()));

                // Tratamos de obtener las coordenadas.
                // Si no se obtienen, se guarda el registro con 0,0
                Location loc = new CoordenadasListener(getApplicationContext()).getLocalizacion();

                if (loc != null) {
                    latitud = Double.toString(loc.getLatitude());
                    longitud = Double.toString(loc.getLongitude());
                }

                values.put("V_LATITUD", latitud);
                values.put("V_LONGITUD", longitud);

                long res = PDACliente.getInstanceDBAdapter(this).insert("SINC_ENTREGA_ENVIOS", null, values);
                if (res != -1) {

                    LogManager.getInstance().logInfo("El envio " + uGuid + " se ha marcado como entregado");
                    // Flags that there is local data to send, so the sync component knows the new
                    // row is pending.
                    PDACliente.getInstanceSincronizacion(getBaseContext(), this).setHaySincronizacionesPendientes(true);

                    // RESULT_OK is set as soon as one row is inserted. Even if confirmar later
                    // stays open, a back press that finishes the screen reports OK.
                    this.setResult(Activity.RESULT_OK);

                    LogManager.getInstance().logInfo("U_GUID: " + values.getAsString(SincEntregaEnvios.U_GUID));
                    LogManager.getInstance().logInfo("D_FEC: " + values.getAsString("D_FEC"));
                    LogManager.getInstance().logInfo("V_DNI: " + values.getAsString("V_DNI"));
                    LogManager.getInstance().logInfo("V_NOM: " + values.getAsString("V_NOM"));
                    LogManager.getInstance().logInfo("V_OBS: " + values.getAsString("V_OBS"));

                } else {
                    LogManager.getInstance().logError("El envio " + uGuid + " no se ha podido marcar como entregado");
                    LogManager.getInstance().logError("U_GUID: " + values.getAsString(SincEntregaEnvios.U_GUID));
                    LogManager.getInstance().logError("D_FEC: " + values.getAsString("D_FEC"));
                    LogManager.getInstance().logError("V_DNI: " + values.getAsString("V_DNI"));
                    LogManager.getInstance().logError("V_NOM: " + values.getAsString("V_NOM"));
                    LogManager.getInstance().logError("V_OBS: " + values.getAsString("V_OBS"));
                    Funciones.mostrarMensajeError(getLayoutInflater(),
                            new Toast(getBaseContext()),
                            getResources().getString(R.string.error_marcar_envio_entregado));
                }

            } catch (Exception ex) {
                LogManager.getInstance().logError(getResources().getString(R.string.error_marcar_envio_entregado) + " " + uGuid, ex, true);

            } finally {
                try {
                    PDACliente.getInstanceDBAdapter(this).close();
                } catch (Exception ex) {
                    LogManager.getInstance().logError("", ex);
                }
            }

            // Se da por procesado aunque la inserción haya fallado
            procesado = true;

        } else {
            // An existing row is not overwritten. Returning false makes confirmar skip the capture
            // row for this shipment.
            LogManager.getInstance().logWarning("El envio " + uGuid + " ya esta marcado como entregado.");
        }
        return procesado;
    }

    /**
     * función que abre el lector
     */
    private void scan() {

        // si ya se ha pasado alguna vez por aquí, se omite el mensaje de si sugiere el sello o no;
        // la primera vez se toma el valor de la configuración
        boolean boOcultaSugerencia = true;
        // Only the first call reads the configuration and then latches the field to true. From
        // then on the capture screen is always told to hide the suggestion.
        if (!this.boOcultaSugerenciaSello) {
            boOcultaSugerencia = this.getConfiguracion().isOcultaSugerenciaSello();
            this.boOcultaSugerenciaSello = true;
        }

        LogManager.getInstance().logInfo("Escaneando POD para entrega masiva");

        // The two paths use different request codes. That lets onActivityResult tell a pattern
        // capture result (which carries an image path) from a plain reader result.
        if (this.boPatrones) {
            Intent intent = new Intent(this, CapturaSelloMasivaActivity.class);
            // Each pattern capture gets a fresh random GUID.
            intent.putExtra("guid", UUID.randomUUID().toString());
            intent.putExtra("boOcultaSugerenciaSello", boOcultaSugerencia);
            startActivityForResult(intent, Constantes.RESULT_CAPTURAR_SELLO_MARCAS);
        } else {
            // Se pasa directamente a la lectura del datamatrix
            startActivityForResult(Funciones.createIntentScanIrregular(this,
                                                                            "entregaMasiva",
                                                                            "entrega_masiva"), Constantes.RESULT_CAPTURAR_SELLO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled. A cancelled scan or photo simply returns
        // to this screen, and that ends the scan loop.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == Constantes.RESULT_CAPTURAR_SELLO_MARCAS) {

                // The pattern screen can ask to switch to a label without marks. Pattern
                // recognition is turned off and the reader is opened again, now on the datamatrix
                // path.
                if (data.getBooleanExtra("cambia_etiqueta_sin_marcas", false)) {
                    // Desactivamos el reconocimiento de patrones
                    this.boPatrones = false;
                    // relanzamos el mismo intent
                    scan();
                } else {
                    // The first 22 characters of the POD are the shipment code. For example, a
                    // 30-character read keeps characters 0–21 and drops the last 8.
                    String leidoPod = data.getStringExtra("SCAN_RESULT");
                    File imagen = new File(data.getStringExtra("imagen"));
                    LogManager.getInstance().logInfo("Se ha encontrado el pod " + leidoPod);
                    // Both a long enough code and an existing image file are required. Otherwise
                    // the image is deleted and an error is shown.
                    if (leidoPod.length() >= 22 && imagen.exists()) {
                        String leidoEnvio = leidoPod.substring(0, 22);
                        procesaCaptura(leidoEnvio, imagen);
                    } else {
                        if (imagen.exists()) {
                            imagen.delete();
                        }
                        Funciones.mostrarMensajeError(getLayoutInflater(),
                                new Toast(getBaseContext()),
                                getResources().getString(R.string.envio_incorrecto_o_captura_incorrecta));
                    }
                    // Reopening the reader after each result, accepted or not, gives a continuous
                    // scan loop that only a cancelled reader ends.
                    scan();
                }

            } else if (requestCode == Constantes.RESULT_CAPTURAR_SELLO) {
                String leidoPod = data.getStringExtra("SCAN_RESULT");
                LogManager.getInstance().logInfo("Se ha encontrado el pod " + leidoPod);
                // The reader's image is looked up by name in the capture directory: the
                // 22-character code, or the whole read when it is shorter, plus ".jpeg".
                File imagen = new File(SincDocCap.getDirImagenes(),
                        (leidoPod.length() >= 22 ? leidoPod.substring(0, 22) : leidoPod) + ".jpeg");
                // A short read is rejected and its image file, if any, is deleted.
                if (leidoPod.length() >= 22) {
                    String leidoEnvio = leidoPod.substring(0, 22);
                    procesaCaptura(leidoEnvio, imagen);
                } else {
                    Funciones.mostrarMensajeError(getLayoutInflater(),
                            new Toast(getBaseContext()),
                            getResources().getString(R.string.envio_incorrecto));

                    if (imagen.exists()) {
                        imagen.delete();
                    }
                }
                scan();
            } else if (requestCode == Constantes.RESULT_ETREGA_MASIVA_HACER_FOTO) {
                // foto
                File dirImagenes = SincDocCap.getDirImagenes();
                // The capture directory is created if missing before any file is written into it.
                dirImagenes.mkdirs();

                // imagenTemp is null only after hacerFoto fell back to a camera intent without
                // EXTRA_OUTPUT. The photo is then the small bitmap in the "data" extra, saved here
                // under a timestamp name.
                if (imagenTemp == null && data != null) {
                    // imagen foto
                    Bitmap bitmapPrueba = (Bitmap) data.getExtras().get("data");

                    // The name comes from the current time as yyyyMMddHHmmss, for example
                    // 20240101120000.jpeg.
                    imagenTemp = new File(dirImagenes, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpeg");

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imagenTemp);
                        bitmapPrueba.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        // On success the stream was already closed. cierraFlujo covers the
                        // exception path, and closing a closed FileOutputStream has no effect.
                        cierraFlujo(fos);
                    }
                }

                if (imagenTemp != null && imagenTemp.exists()) {
                    // The photo is read back at full size (-1, -1) and then scaled below.
                    Bitmap bitmap = Funciones.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), -1, -1);

                    int hBitmap = bitmap.getHeight();
                    int wBitmap = bitmap.getWidth();

                    int newWidth;
                    int newHeight;
                    // Scales so that the longer side is 480 px while keeping the aspect ratio. A
                    // 1000×2000 photo becomes 240×480, a 2000×1000 photo becomes 480×240, and a
                    // square one becomes 480×480.
                    if (hBitmap > wBitmap) {
                        newHeight = 480;
                        newWidth = (int) (newHeight / ((float) bitmap.getHeight() / bitmap.getWidth()));
                    } else {
                        newWidth = 480;
                        newHeight = (int) (newWidth / ((float) bitmap.getWidth() / bitmap.getHeight()));
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                    // The same scaled bitmap is written once per shipment as <uGuid>.jpeg,
                    // replacing any earlier file, so every shipment gets its own copy.
                    for (Repartos repartos : entregas) {
                        String nombreFoto = repartos.getuGuid() + ".jpeg";
                        File fDod = new File(dirImagenes, nombreFoto);
                        if (fDod.exists()) {
                            fDod.delete();
                        }

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(fDod);
                            scaled.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // On a failed write the partial file is removed. The setImagen below
                            // still runs, so confirmar finds no file and skips the capture row for
                            // that shipment.
                            fDod.delete();
                            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                                    getResources().getString(R.string.error_guardar_imagen_envio));
                        } finally {
                            cierraFlujo(fos);
                        }
                        repartos.setImagen(fDod);
                    }

                    // Wrap content with weight 0 lets the preview take the scaled bitmap's own
                    // size instead of stretching to fill the layout weight.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_imagen.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.weight = 0;
                    iv_imagen.setLayoutParams(params);


                    iv_imagen.setImageBitmap(scaled);
                    iv_imagen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(EntregaMasivaActivity.this, ImagenFullScreenActivity.class);
                            // All shipments hold the same picture, so the full-screen viewer opens
                            // the first shipment's file.
                            intent.putExtra("imagen", entregas.get(0).getImagen().getPath());
                            startActivity(intent);
                        }
                    });
                } else {
                    // Reached when no photo file exists after the camera returned. The message
                    // identifies the attempt by strGuidSello.
                    LogManager.getInstance().logInfo("No se ha encontrado la captura " + strGuidSello + ".");
                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(this),
                            "No se ha encontrado la captura " + strGuidSello);

                }
            } else if (requestCode == Constantes.RESULT_ENTREGAR_REPARTOS) {
                // An OK result for this request code is passed up and the screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled label selection cancels this screen as well.
            if (requestCode == Constantes.RESULT_SELECCIONAR_ETIQUETA) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Procesa la captura realizada
     *
     * @param leido cadena con los datos del envio del escaneo
     * @param imagen fichero con la información de la foto
     */
    private void procesaCaptura(String leido, File imagen) {

        // The defaults describe "not found". Only a matching row in the query changes existe,
        // uGuidEnvio, cpDes and requiereFirma.
        boolean entregada = false;   // indica que el envio ya está en la lista de envios a entregar
        boolean existe = false;      // indica si existe en la tabla de ENVIOS
        boolean strCPostalFound;
        String uGuidEnvio = "";
        String cpDes = "";
        boolean requiereFirma = false;

        // Opened in read mode for the lookup and closed before any file work.
        PDACliente.getInstanceDBAdapter(this).open(false);

        // getQuery splits the code into agency and waybill parts and filters by the mode chosen in
        // onCreate.
        String sql = getQuery(leido);

        Cursor cursor = PDACliente.getInstanceDBAdapter(this).query(sql);

        cursor.moveToFirst();

        // If several rows match, the values of the last row read are the ones kept.
        while (!cursor.isAfterLast()) {

            existe = true;
            uGuidEnvio = cursor.getString(cursor.getColumnIndex("U_GUID"));
            cpDes = cursor.getString(cursor.getColumnIndex("V_CP_DES"));
            requiereFirma = Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_REQ_FIRMA")));
            cursor.moveToNext();
        }

        cursor.close();

        PDACliente.getInstanceDBAdapter(this).close();

        // Si existe en la tabla ENVIOS y el envio no requiere firma, proseguimos
        if (existe && !requiereFirma) {

            // cargamos el código postal
            if (strCPostal.equals("")) {
                // The first accepted capture fixes the batch's postal code.
                strCPostal = cpDes.trim();
                strCPostalFound = true;
            } else {
                // A postal code can remain after every thumbnail was removed. With an empty batch
                // it is replaced by this capture's code instead of rejecting it.
                if (!entregas.isEmpty()) {
                    // Codes are compared after trimming, so "28001 " matches a stored "28001". A
                    // different code leaves strCPostalFound false with entregada false.
                    if (cpDes.trim().equals(strCPostal)) { // comprobación del cp
                        for (Repartos repartos : entregas) {
                            // Duplicates are detected by the scanned code, not by GUID. A repeat
                            // sets entregada so that the "already scanned" message is shown.
                            if (leido.equals(repartos.getCodigo())) {
                                entregada = true;   // indica que el envio ya está en la lista
                                break;
                            }
                        }
                        strCPostalFound = !entregada;
                    } else {
                        strCPostalFound = false;
                    }
                } else {
                    strCPostal = cpDes.trim();
                    strCPostalFound = true;
                }
            }

            if (strCPostalFound) {

                File dirImagenes = SincDocCap.getDirImagenes();
                dirImagenes.mkdirs();

                // The capture is stored under the shipment GUID, the same naming the photo mode
                // uses.
                File destino = new File(dirImagenes, uGuidEnvio + ".jpeg");

                try {
                    copiaImagen(imagen, destino);

                    if (destino.exists()) {  // Solo si hemos conseguido realizar la copia, borramos la foto original
                        imagen.delete();
                        // A downsampled bitmap of about 600×600 is enough for the thumbnail and
                        // keeps memory low.
                        Bitmap scaled = Funciones.decodeSampledBitmapFromUri(destino.getAbsolutePath(), 600, 600);
                        String path = destino.getAbsolutePath();
                        Repartos entrega = new Repartos();
                        entrega.setCodigo(leido);
                        entrega.setuGuid(uGuidEnvio);
                        entrega.setImagen(destino);
                        // se inserta el pod al listado de envios a entregar
                        entregas.add(entrega);
                        // pintamos la imagen en el layout para que el operario tenga la confirmación de que el código se ha leido correctamente
                        ll_entrega_masiva.addView(insertPhoto(entrega, path, scaled));
                        // se pinta el listado de envios que se van a entregar
                        this.cargaListadoEnviosEntrega();
                    }

                } catch (Exception e) {
                    // A failed copy leaves the original image in place and does not add the
                    // shipment.
                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                            getResources().getString(R.string.error_guardar_imagen_envio));
                }

            } else {
                // mensaje de error
                if (entregada) {
                    // entregada means the code is already in the batch. Otherwise the capture was
                    // rejected for a different postal code.
                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                            String.format(getResources().getString(R.string.ya_escaneado), leido));
                } else {
                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                            String.format(getResources().getString(R.string.no_valido), leido));
                }
                // borramos la imagen de la pod
                if (imagen.exists()) {
                    imagen.delete();
                }
            }
        } else {

            // borramos la imagen de la pod
            if (imagen.exists()) {
                // Covers both a code missing from ENVIOS in the current mode and a shipment that
                // needs a signature, which cannot be delivered in bulk.
                imagen.delete();
            }
            // existe is true here only when the shipment requires a signature, so that message is
            // chosen. Otherwise the not-found message is used.
            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
                    (existe ?
                            String.format(getResources().getString(R.string.requiere_firma), leido) :
                            leido + String.format(getResources().getString(R.string.no_encontrado_o_acuse), leido))
            );
        }
    }

    /**
     * Crea la vista con la miniatura de la captura y su botón de borrado
     */
    private View insertPhoto(final Repartos entrega, final String pathImagen, final Bitmap bitmap) {

        // The view is inflated without a parent. The caller adds it to ll_entrega_masiva.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.imagenes_item, null);
        // The id is the numeric form of the scanned code. eliminaEnvioDeLaLista relies on this to
        // find the view.
        layout.setId(Funciones.stringToInt(entrega.getCodigo()));

        final ImageView iv_img = (ImageView) layout.findViewById(R.id.iv_img);
        final ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);

        iv_img.setImageBitmap(bitmap);

        // Al pulsar la imagen se muestra a pantalla completa
        iv_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The full-screen viewer gets the path captured when the thumbnail was built.
                Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                intent.putExtra("imagen", pathImagen);
                startActivity(intent);

            }
        });

        // Borrar imagen del layout y de la lista de envios
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button is hidden first, so it cannot be tapped again during the 500 ms
                // shrink animation.
                iv_close.setVisibility(View.GONE);
                // Removal waits for onAnimationEnd, so the thumbnail shrinks to zero before it is
                // deleted from the layout.
                iv_img.animate().scaleY(0).scaleX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The image file is deleted together with the entry, so a removed shipment
                        // leaves no capture file behind.
                        File imagen = entrega.getImagen();
                        if (imagen != null && imagen.exists()) {
                            LogManager.getInstance().logInfo("Borramos la imagen de la captura de sello realizada " + imagen.getName());
                            try {
                                imagen.delete();
                            } catch (Exception ex) {
                                LogManager.getInstance().logError("Error al borrar la imagen de la capturar de sello cancelada");
                            }
                        } else {
                            LogManager.getInstance().logInfo("No hay captura de sello realizada");
                        }

                        ll_entrega_masiva.removeView(layout);

                        // Removes this entry object from the batch, and the list view is rebuilt
                        // right after.
                        entregas.remove(entrega);
                        cargaListadoEnviosEntrega();
                    }
                }).start();

            }
        });

        return layout;
    }

    /**
     * Función que hace una copia de la imagen a otro fichero.
     *
     * @param origen  es el fichero origen de la imagen
     * @param destino es el fichero destino a donde copiar la imagen
     * @throws IOException excepción
     */
    public void copiaImagen(File origen, File destino) throws IOException {
        // The input stream is opened before the try. If the input file cannot be opened the
        // exception propagates at once; if the output fails, finally still closes the input.
        InputStream is = new FileInputStream(origen);
        OutputStream os = null;
        try {
            os = new FileOutputStream(destino);
            // Copies in 1 KB chunks until read signals end of stream.
            byte[] contenido = new byte[1024];
            int LongCont;
            while ((LongCont = is.read(contenido)) > 0) {
                os.write(contenido, 0, LongCont);
            }
            // The explicit closes flush the output on success. The repeat closes in finally cover
            // an exception mid-copy.
            is.close();
            os.close();
        } finally {
            cierraFlujo(is);
            cierraFlujo(os);
        }
    }

    /**
     * Cierra un flujo sin propagar errores
     */
    private static void cierraFlujo(Closeable flujo) {
        // Accepts null, so callers can pass a stream that was never opened.
        if (flujo != null) {
            try {
                flujo.close();
            } catch (IOException e) {
                // Close errors are only printed and never thrown, so cleanup cannot replace an
                // earlier exception.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // No extra resources are released here. Capture files are removed only by cancelar, by the
        // close button or by back.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; nothing in the layout or batch changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("On Config Change", "LANDSCAPE");
        } else {
            Log.e("On Config Change", "PORTRAIT");
        }

    }

    //region LISTENERS

    /**
     * Listener para el botón Cancelar
     *
     * @return listener
     */
    public View.OnClickListener creaOnClickListenerBtnCancelar() {
        // The activity reference is captured for the dialog builder inside the anonymous listener.
        final EntregaMasivaActivity context = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                // Depending on the scan icon and whether the batch is empty, the listener returns
                // before showing any dialog.
                if (ib_scan_entrega_masiva.getDrawable() != getResources().getDrawable(R.drawable.ic_camara)
                        && (ib_scan_entrega_masiva.getDrawable() == getResources().getDrawable(R.drawable.ic_camara)
                        || entregas.isEmpty())) {
                    return;
                }

                // Cancelling deletes every capture file, so it asks first. Only the positive
                // button runs cancelar().
                new AlertDialog.Builder(context).
                        setTitle(context.getResources().getString(R.string.cancelar_entrega_masiva)).
                        setMessage(String.format(context.getResources().getString(R.string.confirma_cancelar_entrega_masiva))).
                        setPositiveButton(context.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelar();
                            }
                        }).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            // The negative button does nothing beyond the dialog's default
                            // dismiss, leaving the batch untouched.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(R.drawable.ic_men_confirmar).show();
            }
        };
    }

    /**
     * Listener para el botón Aceptar
     *
     * @return listener
     */
    private View.OnClickListener creaOnClickListenerBtnAceptar() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Vibrate.execute();
                // aceptar enforces the two-shipment minimum before switching layers.
                aceptar();
            }
        };
    }

    /**
     * <p>
     * Listener para el botón Confirmar
     *
     * @return listener
     */
    private View.OnClickListener creaOnClickListenerBtnConfirmar() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Vibrate.execute();
                // confirmar closes the screen only if every write succeeded.
                confirmar();
            }
        };
    }

    /**
     * <p>
     * Listener para el botón abrir lector
     *
     * @return listener
     */
    private View.OnClickListener creaOnClickListenerBtnScan() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Vibrate.execute();

                // Preview visibility acts as the mode flag: visible in photo mode, hidden in scan
                // mode.
                if (iv_imagen.getVisibility() == View.VISIBLE) {
                    hacerFoto();
                } else {
                    scan();
                }
            }
        };
    }

    /**
     * Starts the system camera for the photo shared by all shipments in photo mode. The result is
     * handled under RESULT_ETREGA_MASIVA_HACER_FOTO.
     */
    public void hacerFoto() {

        Vibrate.execute();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no app can handle image capture.
        if (intent.resolveActivity(getPackageManager()) != null) {

            // The previous temp photo is deleted so that a retake does not leave an orphan file.
            if (imagenTemp != null && imagenTemp.exists()) {
                imagenTemp.delete();
            }

            File dirImagenes = SincDocCap.getDirImagenes();
            dirImagenes.mkdirs();

            try {
                // createTempFile inserts random digits between the fixed prefix and ".jpeg", so
                // each retake gets a new name.
                imagenTemp = File.createTempFile(strGuidSello, ".jpeg", dirImagenes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (imagenTemp != null) {
                try {
                    // The camera writes the full-size image through a FileProvider content URI.
                    // The authority must match the provider declared for the app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getBaseContext(), "com.bravodex.dinapaqimpreparto.provider",
                                    imagenTemp));

                    startActivityForResult(intent, Constantes.RESULT_ETREGA_MASIVA_HACER_FOTO);
                } catch (Exception ex) {
                    // If the URI cannot be built, imagenTemp is cleared and the camera is launched
                    // without an output target. onActivityResult then saves the returned thumbnail
                    // bitmap.
                    imagenTemp = null;
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constantes.RESULT_ETREGA_MASIVA_HACER_FOTO);
                }
            }
        }
    }

    //endregion

    /**
     * Escapa las comillas simples de un valor que se concatena en una consulta SQL
     */
    private static String escapaSql(String valor) {
        // Doubles each single quote so the value stays inside its quoted SQL literal. For example,
        // O'NEIL becomes O''NEIL.
        return valor.replace("'", "''");
    }

    /**
     * Static, so it reads the static mode flag last set by onCreate. Returns a SELECT of U_GUID,
     * V_CP_DES and B_REQ_FIRMA for the shipment.
     */
    public static String getQuery(String leido) {

        // The code is split by position: characters 0–5 are the cargo agency, 6–11 the origin
        // agency, and the rest the waybill. A 22-character code gives 6, 6 and 10. Codes shorter
        // than 12 characters make substring throw.
        String cargo = escapaSql(leido.substring(0, 6));
        String ori = escapaSql(leido.substring(6, 12));
        String albaran = escapaSql(leido.substring(12));

        String sql;
        // Delivery mode matches shipments in the assigned or available states that have no
        // delivery row and no incidence row yet.
        if (!boInformeIncidencias) {
            sql = "Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA" +
                    " from ENVIOS E" +
                    " where E.V_COD_TIPO_EST in ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep' or V_NOM = 'EstDisponible')" +
                    " and not exists(select SEE." + SincEntregaEnvios.U_GUID +
                    " from SINC_ENTREGA_ENVIOS SEE" +
                    " where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)" +
                    " and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID)" +
                    " and E.V_COD_AGE_CARGO = '" + cargo + "'" +
                    " and E.V_COD_AGE_ORI = '" + ori + "'" +
                    " and E.V_ALBARAN = '" + albaran + "' ";
            sql += " union Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA" +
                    " from ENVIOS E" +
                    " where E.V_COD_TIPO_EST in ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep' or V_NOM = 'EstDisponible')" +
                    " and not exists(select SEE." + SincEntregaEnvios.U_GUID +
                    " from SINC_ENTREGA_ENVIOS SEE" +
                    " where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)" +
                    " and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID)" +
                    " and E.V_COD_AGE_CARGO = '" + cargo + "'" +
                    " and E.V_COD_AGE_ORI = '" + ori + "'" +
                    " and E.V_ALBARAN = '" + albaran + "'";
        } else {
            // Incident report mode matches shipments in the incident-creation state or ones that
            // already have an incidence row, with no delivery-row filter.
            sql = "Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA" +
                    " from ENVIOS E" +
                    " where (E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') or exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID))" +
                    " and E.V_COD_AGE_CARGO = '" + cargo + "'" +
                    " and E.V_COD_AGE_ORI = '" + ori + "'" +
                    " and E.V_ALBARAN = '" + albaran + "' ";
            sql += " union Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA" +
                    " from ENVIOS E" +
                    " where (E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') or exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID))" +
                    " and E.V_COD_AGE_CARGO = '" + cargo + "'" +
                    " and E.V_COD_AGE_ORI = '" + ori + "'" +
                    " and E.V_ALBARAN = '" + albaran + "'";
        }

        return sql;
    }

    @Override
    public void onBackPressed() {
        // From the confirmation layer, back returns to the scan layer and clears the receiver, ID
        // and notes while keeping the batch.
        if (ll_capa_confirmar.getVisibility() == View.VISIBLE) {
            ll_capa_confirmar.setVisibility(View.GONE);
            ll_capa_aceptar.setVisibility(View.VISIBLE);
            ib_scan_entrega_masiva.setVisibility(View.VISIBLE);
            ib_confirmar_entrega_masiva.setVisibility(View.GONE);
            ib_aceptar_entrega_masiva.setVisibility(View.VISIBLE);
            ib_cancelar_entrega_masiva.setVisibility(View.VISIBLE);
            et_receptor.setText("");
            et_dni.setText("");
            et_observaciones.setText("");
        } else {
            // From the scan layer, back deletes every capture through cancelar() and closes the
            // screen.
            this.cancelar();
            this.finish();
        }
    }

    /**
     * Pinta la lista de envios de la entrega masiva.
     */
    private void cargaListadoEnviosEntrega() {
        // A new SeleccionListAdapter over entregas is set on each call, so the list always shows
        // the current batch after an add or a removal.
        Context context = getBaseContext();
        context.toString();

        //charger l'adaptateur
        lv_envios.setAdapter(new SeleccionListAdapter(this, entregas));
    }

    /**
     * Removes a shipment by its list position and also drops its thumbnail when one exists.
     */
    public void eliminaEnvioDeLaLista(int position) {

        // Thumbnails exist only in scan mode. The view is found through the id that insertPhoto
        // derived from the scanned code.
        if (findViewById(R.id.hsv_entrega_masiva).getVisibility() == View.VISIBLE) {
            ll_entrega_masiva.removeView(findViewById(Funciones.stringToInt(entregas.get(position).getCodigo())));
        }
        // Removes by index, then rebuilds the list so positions match the batch again.
        entregas.remove(position);
        cargaListadoEnviosEntrega();
    }
}
