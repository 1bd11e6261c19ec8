/*
 * Captures and checks the stamped document image for one shipment (when tipo is "ENVIOS") or one
 * pickup (any other tipo), then hands off to the screen that completes it. onCreate reads the
 * extras and starts scan(), which opens either the pattern capture screen or a barcode scan
 * intent. onActivityResult checks the scanned code against codigo by its length, points imagen at
 * guid.jpeg in the matching image directory, and then shows or deletes that file. aceptar needs
 * that file to exist, looks for a row for guid in SINC_DOC_CAP or SINC_DOC_CAP_REC, and opens the
 * delivery or pickup screen; an OK from that screen closes this one with RESULT_OK.
 */
package com.bravodex.dinapaqreparto;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincDocCapRec;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.io.File;

public class DocCapActivity extends DinaActivity {

    /**
     * Preview area. Each result handler clears it and refills it with a label and, if the capture
     * file exists, a tappable thumbnail.
     */
    private LinearLayout ll_doc_cap;
    /**
     * Expected code. A scan of 22 or more characters is compared on its first 22 characters; a
     * 10-character scan is compared whole.
     */
    private String codigo;
    /**
     * Key of the capture. It names the image file (guid.jpeg) and selects the rows to query or
     * delete.
     */
    private String guid;
    /**
     * "ENVIOS" selects the shipment table, directory, log text and next screen; every other value
     * takes the pickup path.
     */
    private String tipo;
    /**
     * Current capture file. It stays null until a scan result arrives; cancelar, aceptar and the
     * preview listeners all read it.
     */
    private File imagen;
    /**
     * When true, scan() opens CapturaSelloActivity instead of the barcode scanner; a
     * "cambia_etiqueta_sin_marcas" result resets it to false.
     */
    private boolean boPatrones;

    @Override
    protected void onResume() {
        // ActionBar keeps the activity through a static setter, so it is pointed back here on each
        // resume, for example after returning from the scanner or the next screen.
        super.onResume();
        ActionBar.setActivity(DocCapActivity.this);
        ActionBar.mostrarIconos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must not be null, and tipo must be non-null, because tipo.equals is called
        // without a check throughout.
        codigo = getIntent().getExtras().getString("codigo");
        guid = getIntent().getExtras().getString("guid");
        tipo = getIntent().getExtras().getString("tipo");

        // Starts on the barcode-scanner path of scan().
        boPatrones = false;

        if (tipo.equals("ENVIOS")) {
            LogManager.getInstance().logInfo("Se abre la captura de sello del envio " + guid + ", " + getIntent().getExtras().getString("envio"));
        } else {
            LogManager.getInstance().logInfo("Se abre la captura de sello de la recogida " + guid + ", " + getIntent().getExtras().getString("recogida"));
        }

        setContentView(R.layout.activity_doc_cap);

        setActivity(this);

        // getConfiguracion() must be set before the isEscaneandoPOD check below and before scan()
        // writes the flag.
        setConfiguracion(new Configuracion(this));

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar_doc_cap);

        actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        actionBar.mostrarBtnVolver();

        ll_doc_cap = (LinearLayout) findViewById(R.id.ll_doc_cap);

        // Placeholder prompt, shown until a scan result replaces the contents of ll_doc_cap.
        TextView tv = new TextView(getBaseContext());
        tv.setText("Debe realizar una captura");
        tv.setTextSize(18);
        tv.setTextColor(getResources().getColor(R.color.primary));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        ll_doc_cap.addView(tv);

        ((ImageView) findViewById(R.id.image_reintentar_doc_cap)).setOnClickListener(creaOnClickListenerBtnReintentar());
        ((ImageView) findViewById(R.id.image_aceptar_doc_cap)).setOnClickListener(creaOnClickListenerBtnAceptar());
        ((ImageView) findViewById(R.id.image_cancelar_doc_cap)).setOnClickListener(creaOnClickListenerBtnCancelar());

        // scan() sets this flag before launching the capture, so an onCreate that runs while the
        // flag is still set does not start a second scan.
        if (!getConfiguracion().isEscaneandoPOD()) {
            scan();
        }
    }

    /**
     * Undoes the capture without leaving the screen. It clears the preview, deletes the table row
     * for guid and removes the image file.
     */
    protected void cancelar() {
        if (tipo.equals("ENVIOS")) {
            LogManager.getInstance().logInfo("Se cancela la captura de sello del envio " + guid + ", " + getIntent().getExtras().getString("envio"));
        } else {
            LogManager.getInstance().logInfo("Se cancela la captura de sello de la recogida " + guid + ", " + getIntent().getExtras().getString("recogida"));
        }

        // Only the preview views are cleared; imagen still refers to the file, which is deleted
        // below.
        ll_doc_cap.removeAllViews();

        if (tipo.equals("ENVIOS")) {
            PDACliente.getInstanceDBAdapter(this).open(true);
            // The table follows tipo, the same choice aceptar makes, so cancel removes whatever
            // aceptar would have found.
            PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP", SincDocCap.getWhereDelete(guid), null);
            PDACliente.getInstanceDBAdapter(this).close();
        } else {
            PDACliente.getInstanceDBAdapter(this).open(true);
            PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP_REC", SincDocCapRec.getWhereDelete(guid), null);
            PDACliente.getInstanceDBAdapter(this).close();
        }

        // imagen is null when no scan result has arrived yet, which leads to the "no capture" log.
        if (imagen != null && imagen.exists()) {
            LogManager.getInstance().logInfo("Borramos la imagen de la captura realizada " + imagen.toString());
            try {
                imagen.delete();
            } catch (Exception ex) {
                LogManager.getInstance().logError("Error al borrar la imagen de la captura cancelada", ex);
            }
        } else {
            LogManager.getInstance().logInfo("No hay captura realizada");
        }

    }

    /**
     * Goes on only if the capture file exists. It then queries the tipo table for a row with this
     * guid and opens the next screen only when no such row is found.
     */
    protected void aceptar() {

        String tabla = "";

        if (tipo.equals("ENVIOS")) {
            tabla = "SINC_DOC_CAP";
        } else {
            tabla = "SINC_DOC_CAP_REC";
        }


        if (imagen != null && imagen.exists()) {
            boolean tieneSello = false;

            try {
                PDACliente.getInstanceDBAdapter(this).open(false);

                // sqlEscapeString quotes the guid and doubles embedded single quotes, so ab'c
                // becomes 'ab''c' inside the WHERE clause.
                Cursor c = PDACliente.getInstanceDBAdapter(this).query("SELECT * FROM " + tabla + " WHERE U_GUID = " + DatabaseUtils.sqlEscapeString(guid));

                if (c != null) {
                    // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop never
                    // runs and tieneSello stays false.
                    c.moveToFirst();

                    while (!c.isAfterLast()) {

                        // The flag becomes true on the first row; the later rows change nothing,
                        // so the loop amounts to "at least one row matches".
                        tieneSello = true;

                        c.moveToNext();
                    }
                    c.close();
                }
            } catch (Exception ex) {
                if (tipo.equals("ENVIOS")) {
                    LogManager.getInstance().logError("No se ha podido comprobar si el envio " + guid + ", " + getIntent().getExtras().getString("envio") + " tiene sello", ex);
                } else {
                    LogManager.getInstance().logError("No se ha podido comprobar si la recogida " + guid + ", " + getIntent().getExtras().getString("recogida") + " tiene sello", ex);
                }
            } finally {
                // Runs on success and on failure, so the adapter opened with false above is always
                // closed.
                PDACliente.getInstanceDBAdapter(this).close();
            }

            // When a row already exists for guid, the method returns with no message and no
            // navigation.
            if (!tieneSello) {
                try {
                    if (tipo.equals("ENVIOS")) {
                        LogManager.getInstance().logInfo("Guardada temporalmente la captura del envio " + guid + ", " + getIntent().getExtras().getString("envio"));
                    } else {
                        LogManager.getInstance().logInfo("Guardada temporalmente la captura de la recogida " + guid + ", " + getIntent().getExtras().getString("recogida"));
                    }

                    if (tipo.equals("ENVIOS")) {
                        // The signature is hidden and marked absent, while tieneSello is sent as
                        // true. The shipment details are copied from this activity's own extras.
                        Intent intent = new Intent(DocCapActivity.this, EntregarRepartosActivity.class);

                        intent.putExtra("guid", guid);
                        intent.putExtra("ocultarFirma", true);
                        intent.putExtra("tieneFirma", false);
                        intent.putExtra("firma", "");
                        intent.putExtra("tieneSello", true);
                        intent.putExtra("envio", getIntent().getExtras().getString("envio"));
                        intent.putExtra("referencia", getIntent().getExtras().getString("referencia"));
                        intent.putExtra("cantidad", getIntent().getExtras().getFloat("cantidad"));
                        intent.putExtra("telefono", getIntent().getExtras().getString("telefono"));
                        intent.putExtra("coordenadas", true);
                        intent.putExtra("codCli", getIntent().getExtras().getString("codCli"));
                        intent.putExtra("codAgeCargo", getIntent().getExtras().getString("codAgeCargo"));

                        // An OK result from this screen lets onActivityResult finish this activity
                        // with RESULT_OK.
                        startActivityForResult(intent, Constantes.RESULT_ENTREGAR_REPARTOS);
                    } else {
                        Intent intent = new Intent(DocCapActivity.this, RealizarRecogidaActivity.class);

                        intent.putExtra("guid", guid);
                        intent.putExtra("ocultarFirma", true);
                        intent.putExtra("tieneFirma", false);
                        intent.putExtra("firma", "");
                        intent.putExtra("tieneSello", true);
                        intent.putExtra("recogida", getIntent().getExtras().getString("recogida"));
                        intent.putExtra("codCli", getIntent().getExtras().getString("codCli"));
                        intent.putExtra("codAgeCargo", getIntent().getExtras().getString("codAgeCargo"));

                        // A cancel from this screen deletes the SINC_DOC_CAP_REC row in
                        // onActivityResult.
                        startActivityForResult(intent, Constantes.RESULT_REALIZAR_RECOGIDAS);
                    }
                } catch (Exception ex) {
                    if (tipo.equals("ENVIOS")) {
                        LogManager.getInstance().logError(getResources().getString(R.string.error_guardar_captura_envio), ex, true);
                    } else {
                        LogManager.getInstance().logError(getResources().getString(R.string.error_guardar_captura_recogida), ex, true);
                    }
                } finally {
                    // The adapter is closed again here, and any error from that close is only
                    // logged.
                    try {
                        PDACliente.getInstanceDBAdapter(this).close();
                    } catch (Exception ex) {
                        LogManager.getInstance().logError("", ex);
                    }
                }
            }
        } else {
            // Either no scan result has arrived yet, or the file was deleted after a code
            // mismatch; either way the user sees this error.
            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.necesario_realizar_captura));

            if (tipo.equals("ENVIOS")) {
                LogManager.getInstance().logInfo("No hay captura para el envio " + guid + ", " + getIntent().getExtras().getString("envio"));
            } else {
                LogManager.getInstance().logInfo("No hay captura para la recogida " + guid + ", " + getIntent().getExtras().getString("recogida"));
            }
        }
    }

    /**
     * Starts a capture and sets the persisted scanning flag that onCreate checks. Its result
     * arrives in onActivityResult under one of two request codes.
     */
    private void scan() {
        if (tipo.equals("ENVIOS")) {
            LogManager.getInstance().logInfo("Escaneando POD del envio " + guid + ", " + getIntent().getExtras().getString("envio"));
        } else {
            LogManager.getInstance().logInfo("Escaneando POD de la recogida " + guid + ", " + getIntent().getExtras().getString("recogida"));
        }

        getConfiguracion().setEscaneandoPOD(true);

        if (boPatrones) {
            // This path returns RESULT_CAPTURAR_SELLO_MARCAS with an "imagen" path, or with a
            // request to fall back to the plain scanner.
            Intent intentCAPT = new Intent(DocCapActivity.this, CapturaSelloActivity.class);
            intentCAPT.putExtra("entregaMasiva", false);
            intentCAPT.putExtra("envio", codigo);
            intentCAPT.putExtra("guid", guid);
            startActivityForResult(intentCAPT, Constantes.RESULT_CAPTURAR_SELLO_MARCAS);
        } else {
            // This path returns RESULT_CAPTURAR_SELLO, and the scanned text is read from the
            // "SCAN_RESULT" extra.
            Intent intent = Funciones.createIntentScanIrregular(this, tipo, guid);

            startActivityForResult(intent, Constantes.RESULT_CAPTURAR_SELLO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches on result code, then request code: capture results refresh the preview, OK
        // from a next screen closes this activity, and a cancelled pickup screen deletes its row.
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == Constantes.RESULT_CAPTURAR_SELLO_MARCAS) {
                ll_doc_cap.removeAllViews();

                // When the capture screen asks for a label change, the code switches to the plain
                // scanner path and scans again at once.
                boolean camb_etiqueta = intent.getBooleanExtra("cambia_etiqueta_sin_marcas", false);

                if (camb_etiqueta) {
                    boPatrones = false;
                    scan();
                } else {
                    // Here the capture screen supplies the full image path, instead of the
                    // guid.jpeg lookup used by the scanner branch.
                    imagen = new File(intent.getStringExtra("imagen"));

                    if (imagen.exists()) {
                        // The bitmap is decoded at a size bounded by 480 by 912 to limit memory
                        // use.
                        Bitmap bitmap = Funciones.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, 912);

                        ImageView ima = new ImageView(this);
                        ima.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                        ima.setImageBitmap(bitmap);
                        ima.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Vibrate.execute();
                                Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                                intent.putExtra("imagen", imagen.getAbsolutePath());
                                startActivity(intent);
                            }
                        });

                        // This second call replaces the LinearLayout params set above, so the view
                        // keeps these RelativeLayout params.
                        ima.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                        ll_doc_cap.addView(ima);
                    }
                }
            } else if (requestCode == Constantes.RESULT_CAPTURAR_SELLO) {

                ll_doc_cap.removeAllViews();

                // A null SCAN_RESULT would throw on the length() call below.
                String dataScan = intent.getStringExtra("SCAN_RESULT");

                LogManager.getInstance().logInfo("Codigo escaneado: " + dataScan);

                TextView tv = new TextView(getBaseContext());
                // 22 o mas caracteres: codigo de envio; 10 caracteres: codigo de recogida
                if (dataScan.length() >= 22) {
                    // Any characters past the 22nd are discarded; a 25-character scan, for
                    // example, is compared on characters 0 to 21 only.
                    dataScan = dataScan.substring(0, 22);

                    if (dataScan.equals(codigo)) {

                        tv.setText("Envio: " + dataScan);
                        tv.setTextSize(18);
                        tv.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);

                        ll_doc_cap.addView(tv);

                        // The shipment directory is used here whatever tipo is. The file is only
                        // looked up, never written, so if it is absent just the label is shown.
                        File dir = SincDocCap.getDirImagenes();
                        dir.mkdirs();

                        File file = new File(dir, guid + ".jpeg");
                        imagen = file;

                        if (imagen.exists()) {
                            // The height is the 480 width times the screen proportion; a
                            // proportion of 1.9, for example, gives (int)(912.0) = 912.
                            Bitmap bitmap = Funciones.decodeSampledBitmapFromUri(imagen.getAbsolutePath(), 480, (int) (480 * Funciones.calculaProporcion(this)));

                            ImageView ima = new ImageView(this);
                            ima.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                            ima.setImageBitmap(bitmap);
                            ima.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Vibrate.execute();
                                    Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                                    intent.putExtra("imagen", imagen.getAbsolutePath());
                                    startActivity(intent);
                                }
                            });

                            ll_doc_cap.addView(ima);
                        }

                    } else {

                        tv.setText(String.format(getResources().getString(R.string.localizado_envio_incorrecto), dataScan, codigo));
                        tv.setTextSize(18);
                        tv.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);

                        ll_doc_cap.addView(tv);

                        // On a mismatch, the capture stored under guid is deleted, so aceptar
                        // afterwards finds no file and shows its error.
                        File dir = SincDocCap.getDirImagenes();
                        dir.mkdirs();

                        File file = new File(dir, guid + ".jpeg");
                        imagen = file;

                        if (imagen != null && imagen.exists()) {
                            imagen.delete();
                        }
                    }

                } else if (dataScan.length() == 10) {
                    if (dataScan.equals(codigo)) {

                        tv.setText(getResources().getString(R.string.recogida).concat(": ").concat(dataScan));
                        tv.setTextSize(18);
                        tv.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);

                        ll_doc_cap.addView(tv);

                        // Pickups use the SincDocCapRec directory, the one whose rows cancelar and
                        // the cancel handler delete for non-shipment types.
                        File dir = SincDocCapRec.getDirImagenes();
                        dir.mkdirs();

                        File file = new File(dir, guid + ".jpeg");
                        imagen = file;

                        if (imagen.exists()) {
                            Bitmap bitmap = Funciones.decodeSampledBitmapFromUri(imagen.getAbsolutePath(), 480, (int) (480 * Funciones.calculaProporcion(this)));

                            ImageView ima = new ImageView(this);
                            ima.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                            ima.setImageBitmap(bitmap);
                            ima.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Vibrate.execute();
                                    Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                                    intent.putExtra("imagen", imagen.getAbsolutePath());
                                    startActivity(intent);
                                }
                            });

                            ll_doc_cap.addView(ima);
                        }

                    } else {

                        tv.setText(String.format(getResources().getString(R.string.localizada_recogida_incorrecta), dataScan, codigo));
                        tv.setTextSize(18);
                        tv.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);

                        ll_doc_cap.addView(tv);

                        // The mismatch handling is the same as for shipments, but it runs in the
                        // pickup directory.
                        File dir = SincDocCapRec.getDirImagenes();
                        dir.mkdirs();

                        File file = new File(dir, guid + ".jpeg");
                        imagen = file;

                        if (imagen != null && imagen.exists()) {
                            imagen.delete();
                        }

                    }
                } else {
                    tv.setText("Codigo incorrecto");
                    tv.setTextSize(18);
                    tv.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);

                    ll_doc_cap.addView(tv);

                    // For an unrecognised length, the directory is chosen by tipo, because the
                    // scan itself does not say which kind it is.
                    File dir = null;
                    if (tipo.equals("ENVIOS")) {
                        dir = SincDocCap.getDirImagenes();
                    } else {
                        dir = SincDocCapRec.getDirImagenes();
                    }

                    dir.mkdirs();

                    File file = new File(dir, guid + ".jpeg");
                    imagen = file;

                    if (imagen != null && imagen.exists()) {
                        imagen.delete();
                    }
                }

            } else if (requestCode == Constantes.RESULT_ENTREGAR_REPARTOS) {
                // The delivery has been completed on the next screen, so success is passed to this
                // activity's caller and this screen closes.
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == Constantes.RESULT_REALIZAR_RECOGIDAS) {
                setResult(RESULT_OK);
                finish();
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled delivery screen only logs a warning; the capture row and the image are
            // left in place.
            if (requestCode == Constantes.RESULT_ENTREGAR_REPARTOS) {
                LogManager.getInstance().logWarning("Captura cancelada " + guid);
            } else if (requestCode == Constantes.RESULT_REALIZAR_RECOGIDAS) {
                PDACliente.getInstanceDBAdapter(this).open(true);
                // delete returns the number of rows removed. Zero means no row matched guid, so an
                // error is shown and the image is kept.
                if (PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP_REC", SincDocCapRec.getWhereDelete(guid), null) == 0) {
                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.imposible_eliminar_captura));
                } else {
                    if (imagen.exists()) {
                        imagen.delete();
                    }
                    // The preview is cleared only after the row was actually deleted.
                    ll_doc_cap.removeAllViews();
                }

                // Reached on both branches, so the adapter opened above is closed either way.
                PDACliente.getInstanceDBAdapter(this).close();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConf) {
        super.onConfigurationChanged(newConf);
    }

    /**
     * Each button factory vibrates before acting, giving the same tactile feedback on cancel,
     * accept and retry.
     */
    private View.OnClickListener creaOnClickListenerBtnCancelar() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                cancelar();
            }
        };
    }

    private View.OnClickListener creaOnClickListenerBtnAceptar() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                aceptar();
            }
        };
    }

    private View.OnClickListener creaOnClickListenerBtnReintentar() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                // Retry scans again with the current boPatrones, so after a label-change fallback
                // it stays on the plain scanner.
                scan();
            }
        };
    }

}
