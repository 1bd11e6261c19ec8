/*
 * Lets a courier take one signature for several shipments at once and records each shipment as
 * delivered in the local sync tables. Shipments come either as a serialized list in the launching
 * intent or one at a time from a barcode scanner. Each scan is checked against ENVIOS and against
 * the postal code of the first accepted shipment. Aceptar needs at least two shipments and a drawn
 * signature; it turns the strokes into text, attaches that text to the shipments and shows the
 * confirm layer. Confirmar writes a SINC_ENTREGA_ENVIOS row per shipment, then grabaFirma writes
 * the SINC_FIRMAS rows and the activity closes with RESULT_OK. The entregas list, strCPostal and
 * firmaAgrupada are the state these steps share.
 */
package com.bravodex.dinapaqreparto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.SeleccionListAdapter;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.entidades.SincFirmas;
import com.bravodex.dinapaqreparto.firma.SignatureView;
import com.bravodex.dinapaqreparto.firma.brush.Coordenadas;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.listener.CoordenadasListener;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FirmaAgrupadaActivity extends DinaActivity implements View.OnTouchListener{

    /**
     * Shows entregas through a SeleccionListAdapter, which is rebuilt by cargaListadoEnviosEntrega
     * after every change to the list.
     */
    private ListView lv_envios;
    private EditText et_observaciones, et_receptor, et_dni;
    /**
     * The scan button is hidden in onCreate when shipments arrive through the intent, and is
     * hidden again by aceptar while the confirm layer is showing.
     */
    private ImageView ib_confirmar_firma_agrupada, ib_aceptar_firma_agrupada, ib_borrar_firma_agrupada, ib_scan_firma_agrupada;
    /**
     * These two layers swap: ll_capa_aceptar shows while signing and ll_capa_confirmar after
     * aceptar. onBackPressed checks which one is visible to decide what Back does.
     */
    private LinearLayout ll_capa_confirmar, ll_capa_aceptar;

    private SignatureView signatureView;

    /**
     * Signature as text, one segment per line in the form x1 y1 x2 y2. guardarFirmaAgrupada builds
     * it and copies it onto each shipment that has no SINC_FIRMAS row.
     */
    private String firmaAgrupada;

    /**
     * Shipments to sign. The list is filled from the intent or by procesaScan, emptied by cancelar
     * and shortened by eliminaEnvioDeLaLista.
     */
    private List<Repartos> entregas;

    /**
     * Trimmed destination postal code of the first accepted scan, which every later scan must
     * match. An empty value means no scan has set it yet.
     */
    private String strCPostal;
    /**
     * Chooses between the two WHERE clauses in getQuery: false looks for shipments pending
     * delivery, true looks for shipments in the incident state or with an incident row.
     */
    private boolean boInformeIncidencias;

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared ActionBar helper at this activity each time it comes back to the
        // foreground.
        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de firma agrupada... ");

        setContentView(R.layout.activity_firma_agrupada);
        // The screen is locked to portrait, and cargaVistaFirma derives the signature pad size
        // from the screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setActivity(this);
        setConfiguracion(new Configuracion(this));

        strCPostal = "";
        // The flag defaults to false when this key is missing. getExtras() itself must not be
        // null, so the launching intent has to carry at least one extra.
        boInformeIncidencias = getIntent().getExtras().getBoolean("verInformeIncidencias", false);

        ActionBar ab = (ActionBar) findViewById(R.id.actionbar_firma_agrupada);
        ab.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        ab.mostrarBtnVolver();

        et_receptor = (EditText) findViewById(R.id.et_firma_agrupada_receptor);
        // The receiver field starts with the firma_agrupada text; cancelar and onBackPressed later
        // replace it with an empty string.
        et_receptor.setText(getResources().getString(R.string.firma_agrupada));
        et_receptor.setFilters(Funciones.getFiltroKeyboard());

        et_dni = (EditText) findViewById(R.id.et_firma_agrupada_dni);
        et_dni.setFilters(Funciones.getFiltroKeyboard());

        et_observaciones = (EditText) findViewById(R.id.et_firma_agrupada_observaciones);
        et_observaciones.setFilters(Funciones.getFiltroKeyboard());

        lv_envios = (ListView) findViewById(R.id.lv_envios);

        ib_scan_firma_agrupada = (ImageView) findViewById(R.id.image_scan_firma_agrupada);
        ib_scan_firma_agrupada.setOnClickListener(creaOnClickListenerBtnScan());

        // Without a listRepartos extra the list starts empty and is built by scanning. With it,
        // the given list is used as it comes and the scan button is hidden.
        if(getIntent().getSerializableExtra("listRepartos") == null){
            entregas = new ArrayList<Repartos>();
        } else {
            entregas = (List<Repartos>) getIntent().getSerializableExtra("listRepartos");

            ib_scan_firma_agrupada.setVisibility(View.GONE);

            cargaListadoEnviosEntrega();
        }

        ib_aceptar_firma_agrupada = (ImageView) findViewById(R.id.image_aceptar_firma_agrupada);
        ib_aceptar_firma_agrupada.setOnClickListener(creaOnClickListenerBtnAceptarFirmaAgrupada());

        ib_confirmar_firma_agrupada = (ImageView) findViewById(R.id.image_confirmar_firma_agrupada);
        // The confirm button appears only after aceptar has accepted a signature.
        ib_confirmar_firma_agrupada.setVisibility(View.GONE);
        ib_confirmar_firma_agrupada.setOnClickListener(creaOnClickListenerBtnConfirmarFirmaAgrupada());

        View ib_cancelar_firma_agrupada = findViewById(R.id.image_cancelar_firma_agrupada);
        ib_cancelar_firma_agrupada.setOnClickListener(creaOnClickListenerBtnCancelarFirmaAgrupada());

        ib_borrar_firma_agrupada = (ImageView) findViewById(R.id.image_borrar_firma_agrupada);
        ib_borrar_firma_agrupada.setOnClickListener(creaOnClickListenerBtnBorrarFirmaAgrupada());

        ll_capa_aceptar = (LinearLayout) findViewById(R.id.ll_capa_aceptar);
        ll_capa_confirmar = (LinearLayout) findViewById(R.id.ll_capa_confirmar);

        signatureView = (SignatureView) findViewById(R.id.signatureView);
        lv_envios = (ListView) findViewById(R.id.lv_envios);

        boInformeIncidencias = getIntent().getExtras().getBoolean("verInformeIncidencias");

        cargaVistaFirma();
    }

    /**
     * Sizes the signature pad as a square 500 ms after onCreate, using a Handler on the calling
     * thread's looper. The side is half the screen width plus that half divided by 1.5: a
     * 1080-pixel-wide screen gives 540 + 360 = 900, so the pad is 900 x 900. The int cast
     * truncates any fraction.
     */
    private void cargaVistaFirma() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float nWidth = metrics.widthPixels/2f;

                float nAlturaFirma = nWidth+(nWidth/1.5f);

                ViewGroup.LayoutParams layoutParams = signatureView.getLayoutParams();
                layoutParams.width = (int) nAlturaFirma;
                layoutParams.height = (int) nAlturaFirma;

                signatureView.setLayoutParams(layoutParams);
            }
        },500);
    }

    /**
     * Returns to an empty scanning session. It clears the shipments, postal code, text fields and
     * strokes, and restores the signing layer with the scan, aceptar and borrar buttons visible.
     * The scan button is made visible whether or not the list came from the intent.
     */
    protected void cancelar(){
        LogManager.getInstance().logInfo("Cancelamos la firma agrupada");

        entregas = new ArrayList<Repartos>();
        cargaListadoEnviosEntrega();

        ib_confirmar_firma_agrupada.setVisibility(View.GONE);
        ib_aceptar_firma_agrupada.setVisibility(View.VISIBLE);
        ib_scan_firma_agrupada.setVisibility(View.VISIBLE);
        ib_borrar_firma_agrupada.setVisibility(View.VISIBLE);
        ll_capa_aceptar.setVisibility(View.VISIBLE);
        ll_capa_confirmar.setVisibility(View.GONE);

        et_receptor.setText("");
        et_dni.setText("");
        et_observaciones.setText("");
        signatureView.setVisibility(View.VISIBLE);
        signatureView.reset();

        strCPostal = "";
        ib_scan_firma_agrupada.setVisibility(View.VISIBLE);
    }

    /**
     * Moves from signing to confirming only when there are at least two shipments and at least one
     * recorded point; otherwise an error toast is shown and the screen stays as it is. On success
     * it hides the pad and signing controls, shows the confirm layer, and guardarFirmaAgrupada
     * attaches the stroke text to the shipments.
     */
    private void aceptar(){
        if(entregas.size() > 1){
            if(signatureView != null && signatureView.getCoordenadas() != null && !signatureView.getCoordenadas().isEmpty()){
                ib_confirmar_firma_agrupada.setVisibility(View.VISIBLE);
                ib_aceptar_firma_agrupada.setVisibility(View.GONE);
                ib_scan_firma_agrupada.setVisibility(View.GONE);
                ib_borrar_firma_agrupada.setVisibility(View.GONE);
                findViewById(R.id.image_cancelar_firma_agrupada).setVisibility(View.GONE);

                signatureView.setVisibility(View.GONE);
                ll_capa_aceptar.setVisibility(View.GONE);
                ll_capa_confirmar.setVisibility(View.VISIBLE);

                guardarFirmaAgrupada();
            }
            else{
                Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_firma_no_realizada));
            }
        }
        else{
            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_minimo_para_firma_agrupada));
        }
    }

    /**
     * For each shipment, marcaComoEntregado first writes its delivery row. A shipment that already
     * had a delivery row gets its signature set to null, so grabaFirma skips it. boError is set
     * only by an exception in the SINC_FIRMAS block. A failed insert there only shows a toast, so
     * the activity still finishes with RESULT_OK.
     */
    protected void confirmar(){

        LogManager.getInstance().logInfo("Guardando la firma agrupada");
        boolean boError = false;

        for(int i = 0; i < entregas.size(); i++){
            Repartos repartos = entregas.get(i);
            // Antes de mandar la firma, marcamos todos los paquetes como entregados
            if (marcaComoEntregado(repartos)) {
                // A signature that is the empty string, not null, gets a SINC_FIRMAS row holding
                // only U_GUID. grabaFirma skips empty signatures, so this is the only row written
                // for such a shipment.
                if (repartos.getFirmaAgrupada() != null && repartos.getFirmaAgrupada().equals("")) {
                    try {
                        PDACliente.getInstanceDBAdapter(this).open(true);

                        ContentValues values = new ContentValues();
                        values.put(SincFirmas.U_GUID, repartos.getuGuid());

                        long nIdInsertado = PDACliente.getInstanceDBAdapter(this).insert("SINC_FIRMAS", null, values);

                        if (nIdInsertado == -1) {
                            LogManager.getInstance().logInfo("No se ha podido guardar la firma agrupada");

                            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_guardar_firma_agrupada));
                        } else {
                            LogManager.getInstance().logInfo("Guardada la firma agrupada");

                        }
                    } catch (Exception e) {
                        LogManager.getInstance().logError(getResources().getString(R.string.error_guardar_firma_agrupada), e, true);
                        boError = true;
                    } finally {
                        try {
                            PDACliente.getInstanceDBAdapter(this).close();
                        } catch (Exception e) {
                            LogManager.getInstance().logError("", e);
                        }
                    }
                }
            } else {
                repartos.setFirmaAgrupada(null);
            }
        }
        // This call runs even when boError is set, so every shipment that kept a non-empty
        // signature still gets its row.
        grabaFirma();
        if(!boError) {

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Turns the pad's points into segment text and stores it on each shipment with no SINC_FIRMAS
     * row yet. Coordinates are divided by alto, the pad height over Constantes.RESOLUCION_FIRMA,
     * and then rounded, so the text is in resolution units rather than pixels. With no points it
     * shows an error and leaves firmaAgrupada unchanged, and the shipment loop below still runs.
     */
    public void guardarFirmaAgrupada(){

        LogManager.getInstance().logInfo("Guardando temporalmente la firma agrupada");

        Vibrate.execute();

        List<Coordenadas> coordenadas = signatureView.getCoordenadas();

        if(coordenadas == null || coordenadas.isEmpty()) {
            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(this), getResources().getString(R.string.error_guardar_firma));
            LogManager.getInstance().logInfo("No se ha realizado la firma agrupada");
        }
        else {
            // Example: with alto 2.0, a point at (100.4, 51) becomes 50 26, because 50.2 rounds to
            // 50 and 25.5 rounds up to 26.
            float alto = signatureView.getHeight() / (float) Constantes.RESOLUCION_FIRMA;

            firmaAgrupada = "";

            // Each line joins point i-1 to point i. A point whose rounded x or y is -1 marks a
            // break, and the extra i++ skips the point after it as an end point. For p0, p1,
            // break, p3, p4 the output is p0-p1, then p3-p4, and no segment crosses the gap.
            for(int i = 0; i < coordenadas.size(); i++){
                if(i != 0) {

                    if ((Math.round(coordenadas.get(i).getX()) != -1) && (Math.round(coordenadas.get(i).getY()) != -1)){
                        firmaAgrupada += Math.round(coordenadas.get(i - 1).getX() / alto) + " " + Math.round(coordenadas.get(i - 1).getY() / alto) + " " +
                                Math.round(coordenadas.get(i).getX() / alto) + " " + Math.round(coordenadas.get(i).getY() / alto) + "\n";
                    } else {
                        i++;
                    }
                }
            }
        }

        boolean boFirmado = false;
        String strGuid = "";

        // setFirmaAgrupada is called for each delivery that has no SINC_FIRMAS row yet.
        for(int i = 0; i < entregas.size(); i++){
            strGuid = entregas.get(i).getuGuid();
            boFirmado = false;

            try {
                PDACliente.getInstanceDBAdapter(this).open(false);

                // Any SINC_FIRMAS row for this U_GUID counts as signed; the row's columns are
                // never read. If the query throws, boFirmado stays false and the shipment still
                // gets the signature.
                Cursor cursor = PDACliente.getInstanceDBAdapter(this).query("SELECT * FROM SINC_FIRMAS WHERE U_GUID = '" + strGuid+"'");

                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        boFirmado = true;
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido comprobar la firma del envio " + strGuid, e);
            }

            if (!boFirmado) {
                try{
                    entregas.get(i).setFirmaAgrupada(firmaAgrupada);
                } catch (Exception e) {
                    LogManager.getInstance().logError("Se ha podido producido un error al guardar la firma agrupada al envio " + strGuid, e);
                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_guardar_firma));
                }
            }
            // The adapter is closed once per shipment, even when open or the query threw.
            try {
                PDACliente.getInstanceDBAdapter(this).close();
            } catch (Exception e){
                LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos", e);
            }
        }
    }

    /**
     * Inserts one SINC_FIRMAS row per delivery with a non-empty signature, holding its U_GUID and
     * T_FIRMA. A failed insert is logged.
     */
    private void grabaFirma(){
        // A single open(true) covers every insert. An exception in the middle of the loop skips
        // the remaining shipments, and finally still closes the adapter.
        try {
            PDACliente.getInstanceDBAdapter(this).open(true);
            for(Repartos repartos : entregas){
                String strCodigoEnvio = repartos.getuGuid();
                String firma = repartos.getFirmaAgrupada();
                if (firma == null || firma.isEmpty()) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("U_GUID", strCodigoEnvio);
                values.put("T_FIRMA", firma);

                if (PDACliente.getInstanceDBAdapter(this).insert("SINC_FIRMAS", null, values) == -1) {
                    LogManager.getInstance().logError("El envio "+ strCodigoEnvio +" no se ha podido firmar");
                } else {
                    LogManager.getInstance().logInfo("El envio "+ strCodigoEnvio +", se ha firmado correctamente");
                }
            }
        } catch (Exception e) {
            LogManager.getInstance().logError(getResources().getString(R.string.error_guardar_firma_agrupada), e, true);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(this).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }
    }

    /**
     * Clears only the strokes; the shipments and text fields stay as they are.
     */
    private void borrarFirma() {
        LogManager.getInstance().logInfo("Borramos la firma agrupada");
        signatureView.reset();
    }

    /**
     * Removes by position and rebuilds the adapter; List.remove throws IndexOutOfBoundsException
     * for an index outside 0..size-1. strCPostal keeps its value even if the list becomes empty,
     * and in that state procesaScan adds the next shipment it finds without checking postal code
     * or duplicates.
     */
    public void eliminaEnvioDeLaLista(final int nIndice) {
        entregas.remove(nIndice);
        cargaListadoEnviosEntrega();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("On Config Change", "LANDSCAPE");
        }
        else {
            Log.e("On Config Change", "PORTRAIT");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so leaving the scanner ends the chain of scans
        // that procesaScan keeps restarting.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 611 is the request code that scan() uses.
                case 611: // Scan
                    String strCodigo = data.getStringExtra("SCAN_RESULT");
                    LogManager.getInstance().logInfo("Se ha encontrado el pod " + strCodigo);
                    procesaScan(strCodigo);
                    break;
                // A RESULT_OK for request 311 closes this activity with RESULT_OK as well.
                case 311:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // From the confirm layer, Back returns to signing: the pad and signing buttons come back
        // and the three text fields are cleared, while the shipments and strokes stay. The scan
        // button returns only when no list came in the intent. From the signing layer, Back runs
        // cancelar and closes without setting a result itself.
        if (ll_capa_confirmar.getVisibility() == View.VISIBLE){


            ll_capa_confirmar.setVisibility(View.GONE);
            ll_capa_aceptar.setVisibility(View.VISIBLE);
            ib_confirmar_firma_agrupada.setVisibility(View.GONE);
            ib_aceptar_firma_agrupada.setVisibility(View.VISIBLE);
            findViewById(R.id.image_cancelar_firma_agrupada).setVisibility(View.VISIBLE);
            signatureView.setVisibility(View.VISIBLE);
            ib_borrar_firma_agrupada.setVisibility(View.VISIBLE);
            if (getIntent().getSerializableExtra("listRepartos") == null) {
                ib_scan_firma_agrupada.setVisibility(View.VISIBLE);
            }

            et_receptor.setText("");
            et_dni.setText("");
            et_observaciones.setText("");
        } else {
            cancelar();
            finish();
        }
    }

    /**
     * Inserts the delivery row for one shipment unless SINC_ENTREGA_ENVIOS already has one for its
     * U_GUID. It returns false only when such a row exists. A failed insert, or an exception while
     * inserting, still returns true after showing a toast. If the existence check throws,
     * boEnvioFirmado stays false and the insert is attempted.
     */
    private boolean marcaComoEntregado(Repartos r) {

        LogManager.getInstance().logInfo("Marcando el envio "+ r.getuGuid() +"como entregado... ");

        boolean b = true;
        boolean boEnvioFirmado = false;

        // Comprobamos si el envio ya esta marcado como entregado
        try {
            PDACliente.getInstanceDBAdapter(this).open(false);

            Cursor cursor = PDACliente.getInstanceDBAdapter(this).query("SELECT * FROM SINC_ENTREGA_ENVIOS WHERE " + SincEntregaEnvios.U_GUID + " = '" + r.getuGuid() +"'");

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    boEnvioFirmado = true;
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si el envio "+r.getuGuid()+ " esta marcado como entregado", e);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(this).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }
        if (!boEnvioFirmado) {
            try {
                PDACliente.getInstanceDBAdapter(this).open(true);

                ContentValues cv = new ContentValues();
                cv.put(SincEntregaEnvios.U_GUID, r.getuGuid());
                // The timestamp is device time shifted by the configured app/server offset, added
                // in milliseconds, and written as dd/MM/yyyy HH:mm:ss.
                Date d = new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer());
                cv.put("D_FEC", Funciones.dateToString(d, "dd/MM/yyyy HH:mm:ss"));
                // Every shipment in the batch gets the same DNI, receiver and notes.
                cv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                cv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
                cv.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
                Location location = CoordenadasListener.getInstance().getLocalizacion();
                // With no location fix, latitude and longitude are both stored as the string 0.
                String strLatitud = "0";
                String strLongitud = "0";
                if (location != null) {
                    strLatitud = Double.toString(location.getLatitude());
                    strLongitud = Double.toString(location.getLongitude());
                }
                cv.put("V_LATITUD", strLatitud);
                cv.put("V_LONGITUD", strLongitud);

                long nRow = PDACliente.getInstanceDBAdapter(this).insert("SINC_ENTREGA_ENVIOS", null, cv);

                if (nRow != -1) {

                    LogManager.getInstance().logInfo("El envio "+ r.getuGuid()+" se ha marcado como entregado");

                    // Flags pending work for synchronization and sets RESULT_OK on each successful
                    // insert, before confirmar sets it again at the end.
                    PDACliente.getInstanceSincronizacion(getBaseContext(), this).setHaySincronizacionesPendientes(true);
                    setResult(Activity.RESULT_OK);

                    LogManager.getInstance().logInfo("U_GUID: " + cv.getAsString(SincEntregaEnvios.U_GUID));
                    LogManager.getInstance().logInfo("D_FEC: " + cv.getAsString("D_FEC"));
                    LogManager.getInstance().logInfo("V_DNI: " + cv.getAsString("V_DNI"));
                    LogManager.getInstance().logInfo("V_NOM: " + cv.getAsString("V_NOM"));
                    LogManager.getInstance().logInfo("V_OBS: " + cv.getAsString("V_OBS"));

                } else {
                    LogManager.getInstance().logError("El envio "+ r.getuGuid()+" no se ha podido marcar como entregado");
                    LogManager.getInstance().logError("U_GUID: " + cv.getAsString(SincEntregaEnvios.U_GUID));
                    LogManager.getInstance().logError("D_FEC: " + cv.getAsString("D_FEC"));
                    LogManager.getInstance().logError("V_DNI: " + cv.getAsString("V_DNI"));
                    LogManager.getInstance().logError("V_NOM: " + cv.getAsString("V_NOM"));
                    LogManager.getInstance().logError("V_OBS: " + cv.getAsString("V_OBS"));

                    Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_marcar_envio_entregado));
                }
            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido marcar como entregado el envio "+r.getuGuid(), e);
                Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_marcar_envio_entregado));
            } finally {
                try {
                    PDACliente.getInstanceDBAdapter(this).close();
                } catch (Exception e) {
                    LogManager.getInstance().logError("", e);
                }
            }
        } else {
            LogManager.getInstance().logWarning("El envio " + r.getuGuid() + " ya esta marcado como entregado.");
            b = false;
        }

        return b;
    }

    /**
     * Starts the scanner with request code 611, and onActivityResult passes its SCAN_RESULT to
     * procesaScan.
     */
    private void scan() {
        LogManager.getInstance().logInfo("Escaneando POD para firma agrupada");
        Intent intentScan = Funciones.createIntentScan(FirmaAgrupadaActivity.this);
        startActivityForResult(intentScan, 611);
    }

    /**
     * Checks one scanned code, appends it to entregas, then reopens the scanner, so scanning
     * repeats until the user leaves the scanner. Only the first 22 characters are used. Shorter
     * non-empty input shows an error, and empty input does nothing and does not rescan. The first
     * accepted shipment sets strCPostal, and later shipments need the same postal code and a code
     * not already listed.
     */
    public void procesaScan(String strCadena){
        if(strCadena.length() >= 22){
            String strCodigoEnvio = strCadena.substring(0, 22);
            String strGuid = "";

            PDACliente.getInstanceDBAdapter(this).open(false);

            Cursor cursor = PDACliente.getInstanceDBAdapter(this).query(getQuery(strCodigoEnvio));
            cursor.moveToFirst();

            String CPDestino = "";

            boolean boEnviosEncontrado = false;
            // When several rows match, the last row's U_GUID and postal code are the ones kept.
            while (!cursor.isAfterLast()) {
                strGuid = cursor.getString(cursor.getColumnIndex("U_GUID"));
                CPDestino = cursor.getString(cursor.getColumnIndex("V_CP_DES"));
                boEnviosEncontrado = true;

                cursor.moveToNext();
            }

            cursor.close();
            PDACliente.getInstanceDBAdapter(this).close();

            if(boEnviosEncontrado) {
                boolean b = true;
                boolean boEnvioEncontrado = false;
                // An empty strCPostal means this is the first shipment, which is accepted without
                // a duplicate check. When strCPostal is set but the list is empty, b also stays
                // true.
                if(strCPostal.isEmpty()){
                    strCPostal = CPDestino.trim();
                } else if(!entregas.isEmpty()){

                    // Example: with strCPostal 28001, a scan whose V_CP_DES trims to 28001 is
                    // added unless its code is already listed, while one with 28002 is rejected as
                    // not valid.
                    if(CPDestino.trim().equals(strCPostal)){
                        Iterator<Repartos> it = entregas.iterator();

                        while(it.hasNext() && !boEnvioEncontrado){
                            Repartos r = it.next();

                            if (strCodigoEnvio.equals(r.getCodigo())){
                                boEnvioEncontrado = true;
                            }
                        }

                        if(boEnvioEncontrado){
                            b = false;
                        }
                    } else {
                        b = false;
                    }
                }

                if (b) {
                    try{

                        Repartos repartos = new Repartos();

                        repartos.setCodigo(strCodigoEnvio);
                        repartos.setuGuid(strGuid);

                        entregas.add(repartos);
                        cargaListadoEnviosEntrega();
                    } catch (Exception e) {
                       // An exception while adding shows this toast, and scan() below still runs.
                       Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_guardar_firma_agrupada_envio));
                    }
                    scan();
                } else {

                    // When boEnvioEncontrado is true, b is false because the code is a duplicate.
                    // Otherwise b is false because the postal code differs.
                    if(boEnvioEncontrado){
                        Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), String.format(getResources().getString(R.string.ya_escaneado), strCodigoEnvio));
                    } else {
                        Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), String.format(getResources().getString(R.string.no_valido), strCodigoEnvio));
                    }

                    scan();
                }


            }
            else {
                Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), String.format(getResources().getString(R.string.no_encontrado), strCodigoEnvio));
                scan();
            }
        }  else if(!strCadena.isEmpty()){
            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.envio_incorrecto));
            scan();
        }
    }

    /**
     * Builds the lookup SQL by splitting the code into strAgeCargo (characters 0 to 5), strAgeOri
     * (6 to 11) and strAlbaran (12 on). These are matched against V_COD_AGE_CARGO, V_COD_AGE_ORI
     * and V_ALBARAN, with single quotes doubled to keep each value inside its SQL literal. Input
     * shorter than 12 characters makes substring throw.
     */
    private String getQuery(String strCodigo){
        String strQuerySQL = "";

        // Escapamos las comillas del codigo escaneado
        String strAgeCargo = strCodigo.substring(0, 6).replace("'", "''");
        String strAgeOri = strCodigo.substring(6, 12).replace("'", "''");
        String strAlbaran = strCodigo.substring(12).replace("'", "''");

        // Delivery mode: the status must be one of the VAR_GEN values named EstAsigRep or
        // EstDisponible. The shipment must also have no SINC_ENTREGA_ENVIOS row and no
        // SINC_ENVIOS_INCIDENCIA row.
        if (!boInformeIncidencias) {
            strQuerySQL += "Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA from ENVIOS E where E.V_COD_TIPO_EST in ( Select V_VALOR from VAR_GEN where " +
                    "V_NOM = 'EstAsigRep' or V_NOM = 'EstDisponible') and not exists(select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID) " +
                    "and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID) and " +
                    "E.V_COD_AGE_CARGO = '" + strAgeCargo + "' and E.V_COD_AGE_ORI = '" + strAgeOri + "' and E.V_ALBARAN = '" + strAlbaran + "' ";

            // Both halves of the UNION carry the same conditions, and UNION merges duplicate rows,
            // so each matching shipment comes back once.
            strQuerySQL += " union Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA from ENVIOS E where E.V_COD_TIPO_EST in ( Select V_VALOR from VAR_GEN where " +
                    "V_NOM = 'EstAsigRep' or V_NOM = 'EstDisponible') and not exists(select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID) " +
                    "and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID) and " +
                    "E.V_COD_AGE_CARGO = '" + strAgeCargo + "' and E.V_COD_AGE_ORI = '" + strAgeOri + "' and E.V_ALBARAN = '" + strAlbaran + "'";
        } else {
            // Incident mode: the status must equal the VAR_GEN value EstCrearInci, or the shipment
            // must have a SINC_ENVIOS_INCIDENCIA row. Delivery rows are not checked in this
            // branch.
            strQuerySQL += "Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA from ENVIOS E where (E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') or " +
                    "exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID)) and " +
                    "E.V_COD_AGE_CARGO = '" + strAgeCargo + "' and E.V_COD_AGE_ORI = '" + strAgeOri + "' and E.V_ALBARAN = '" + strAlbaran + "' ";

            strQuerySQL += " union Select E.U_GUID as U_GUID, E.V_CP_DES  as V_CP_DES, B_REQ_FIRMA from ENVIOS E where (E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') or " +
                    "exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID)) and " +
                    "E.V_COD_AGE_CARGO = '" + strAgeCargo + "' and E.V_COD_AGE_ORI = '" + strAgeOri + "' and E.V_ALBARAN = '" + strAlbaran + "'";
        }
        return strQuerySQL;
    }

    /**
     * Returning false leaves every touch to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Creates a new adapter over the same list on each call, so every change to entregas needs
     * this call before the list shows it.
     */
    private void cargaListadoEnviosEntrega() {
        SeleccionListAdapter slA = new SeleccionListAdapter(this, entregas);
        lv_envios.setAdapter(slA);
    }

    private View.OnClickListener creaOnClickListenerBtnScan() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibramos
                Vibrate.execute();
                scan();
            }
        };
    }

    private View.OnClickListener creaOnClickListenerBtnAceptarFirmaAgrupada() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibramos
                Vibrate.execute();
                aceptar();
            }
        };
    }

    private View.OnClickListener creaOnClickListenerBtnConfirmarFirmaAgrupada() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibramos
                Vibrate.execute();
                // confirmar runs only when the DNI field is empty, or its text passes
                // Funciones.validaDNI for the configured agency.
                if (valida()) {
                    confirmar();
                }
            }
        };
    }

    // Valida el DNI si se ha informado
    private boolean valida() {
        boolean b = true;
        if (!et_dni.getText().toString().isEmpty()){
            b = Funciones.validaDNI(et_dni.getText().toString(), getConfiguracion().getAgencia(),getActivity());
        }
        return b;
    }

    private View.OnClickListener creaOnClickListenerBtnBorrarFirmaAgrupada() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibramos
                Vibrate.execute();
                borrarFirma();
            }
        };
    }

    /**
     * Asks for confirmation only when the scan button's drawable reports not visible, or when at
     * least one shipment is listed. With a visible drawable and an empty list, the tap only
     * vibrates.
     */
    private View.OnClickListener creaOnClickListenerBtnCancelarFirmaAgrupada() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                if (!ib_scan_firma_agrupada.getDrawable().isVisible() ||
                    (ib_scan_firma_agrupada.getDrawable().isVisible() && !entregas.isEmpty())) {
                    new AlertDialog.Builder(FirmaAgrupadaActivity.this)
                            .setTitle(getResources().getString(R.string.cancelar_firma_agrupada))
                            .setMessage(String.format(getResources().getString(R.string.confirma_cancelar_firma_agrupada)))
                            .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    cancelar();
                                }
                            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(R.drawable.ic_men_confirmar).show();
                }
            }
        };
    }

}
