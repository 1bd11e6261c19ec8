/*
 * Lists the incident types that apply to one delivery or pickup record and saves the chosen
 * incident to the local database, with optional camera photos and a note for each photo. onCreate
 * reads the record and its kind from the intent extras, then loads the configured NAM and
 * absent-customer incident codes and their reason lists. onResume fills the list from
 * TIPO_INCIDENCIAS. A tap may first open a reason picker. incidentarReparto then asks for a photo
 * when the type requires one, and asks for confirmation before it inserts the incident row and one
 * DETALLE_INCIDENCIAS row per photo, all sharing one GUID. nombreImagenes and
 * observacionesFotoIncidencias are parallel lists kept aligned by index, and the "fotoGPS" intent
 * extra flags that the required-photo flow is in progress.
 */
package com.bravodex.dinapaqreparto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.adapters.TiposIncidenciasAdapter;
import com.bravodex.dinapaqreparto.entidades.Entidad;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.TipoIncidencias;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.listener.CoordenadasListener;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.bravodex.dinapaqreparto.utils.rtspinner.RTSpinner;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Relies on DinaActivity for the shared configuration, the list-activity name and the static
 * getActivity() used by dialogs and database calls.
 */
public class IncidenciasActivity extends DinaActivity {

    /**
     * The record the incident is attached to. Envios selects SINC_ENVIOS_INCIDENCIA and the
     * shipment image folder; any other class uses the pickup image folder, and only Recogidas is
     * inserted as a pickup incident.
     */
    private Entidad reparto;
    private ListView lv_incidencias;
    private LinearLayout ll_observaciones_foto_incidencias;
    private EditText et_observaciones_foto_incidencias;
    private ImageView ib_aceptar_observaiones_incidencias;
    private ImageView ib_cancelar_observaiones_incidencias;
    private HorizontalScrollView hsv_fotos_incidencias;
    private LinearLayout ll_fotos_incidencias;
    private LinearLayout ll_add_foto;
    /**
     * Timestamp file names of the photos taken on this screen, in capture order. An entry is added
     * only after the JPEG has been written.
     */
    private List<String> nombreImagenes;
    /**
     * Note for the photo at the same index in nombreImagenes. It is appended only when the note
     * editor is accepted or cancelled, so while the editor is open this list is one entry shorter.
     */
    private List<String> observacionesFotoIncidencias;
    /**
     * Confirmation dialog built by incidentarReparto. It is shown from there, from the "no photo"
     * answer, or from aceptarObservacionesIncidencia once a required photo has been taken.
     */
    private AlertDialog.Builder alertCrearIncidencia;
    private ActionBar actionBar;
    /**
     * Coordinates as text for the incident row. Both are "0" when the location listener has no
     * fix.
     */
    private String strLongitud;
    private String strLatitud;
    /**
     * Record kind from the "tipoIncidencias" extra. "E" keeps types applicable to 'A' or 'E'; any
     * other value keeps types applicable to 'A' or 'R'.
     */
    private String tipo;
    // Alert dialog de motivos del NAM
    private AlertDialog.Builder alertInciNAM;
    // Alert dialog de motivos AUSENTE
    private AlertDialog.Builder alertInciAusente;
    // Lista de motivos de Incidencias (NAM)
    private List<String> motivosNam;
    // Lista de motivos de Incidencias (Ausente)
    private List<String> motivosAusente;
    // Código de la incidencia asociada al NAM (vacío si no hay ninguna).
    private String strInciNAM;
    // Código de la incidencia asociada a cliente Ausente (vacío si no hay ninguna).
    private String strInciAusente;

    /**
     * Runs after onCreate and on every return to the screen, so the list is rebuilt with the
     * current filter state each time.
     */
    @Override
    protected void onResume() {
        // Must run before the list reload, because the reload depends on the activity's lifecycle
        // state being set up first.
        super.onResume();

        // Cargamos las incidencias
        actualizaListTipoIncidencias();

        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de incidencias.");

        // Se añade dicha vista a la activity
        setContentView(R.layout.activity_incidencias);

        // Every extra this screen uses comes from getExtras(), so the launching intent must carry
        // a bundle; a null bundle would throw here.
        setListActivity((String) getIntent().getExtras().get("LIST_ACTIVITY"));

        // Creamos objeto global con las variables de configuración
        setConfiguracion(new Configuracion(this));

        // Asignamos la activity en la que nos encontramos
        setActivity(this);

        // An empty string means "no configured code". The click listener tests for it before
        // comparing, so a type with an empty code never opens a reason picker.
        strInciNAM = "";
        strInciAusente = "";

        // Obtenemos una referencia a la action bar
        actionBar = (ActionBar) findViewById(R.id.actionbar_repartos);

        ActionBar.setActivity(this);
        // Inicializamos los elementos necesarios en la action bar para que funcione
        actionBar.inicializaVariable();

        // Añadimos la acción al botón atrás
        actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
        actionBar.mostrarBtnVolver();

        // Añadimos la acción al botón opciones
        actionBar.setAccionOpciones(new ActionBar.OptionsAction(R.drawable.ic_ab_opciones, this));
        actionBar.mostrarBtnOpciones();

        // Guardamos las referencias a todos los elementos del layout de filtrado
        actionBar.setLl_filtro((LinearLayout) findViewById(R.id.ll_filtro));
        actionBar.setRtspinner_filtro((RTSpinner) findViewById(R.id.rtspinner_filtro));
        actionBar.setEt_filtro((EditText) findViewById(R.id.et_filtro));
        actionBar.setLl_opciones((LinearLayout) findViewById(R.id.ll_rejilla_body));
        // Loads the saved filter state now, so that isBoFiltrado and getStrWhere are ready when
        // onResume queries the list.
        actionBar.getPreferenciasFiltrado();

        // Obtenemos la instancia con datos de reparto
        reparto = (Entidad) getIntent().getExtras().get("reparto");
        // Obtenemos el tipo envío o recogida
        tipo = getIntent().getExtras().getString("tipoIncidencias");

        // Inicializamos la lista de imágenes
        nombreImagenes = new ArrayList<String>();
        // Both lists start empty. incidentarReparto treats an empty nombreImagenes as "no photo
        // yet" when a type requires one.
        observacionesFotoIncidencias = new ArrayList<String>();

        // obtenemos la referencia de la listview de tipos de incidencias
        lv_incidencias = (ListView) findViewById(R.id.lv_incidencias);

        // Obtenemos todos los elementos para dar funcionalidad a la interfaz para insertar la foto y datos de descripción de dicha foto.
        ib_cancelar_observaiones_incidencias = (ImageView) findViewById(R.id.image_cancelar_observaciones_incidencia);
        ll_fotos_incidencias = (LinearLayout) findViewById(R.id.ll_fotos_incidencias);
        hsv_fotos_incidencias = (HorizontalScrollView) findViewById(R.id.hsv_fotos_incidencias);

        ll_observaciones_foto_incidencias = (LinearLayout) findViewById(R.id.ll_observaciones_foto_incidencia);
        et_observaciones_foto_incidencias = (EditText) findViewById(R.id.et_observaciones_foto_incidencia);
        // The same keyboard input filters are applied to the per-photo note and to the general
        // note at the next lines.
        et_observaciones_foto_incidencias.setFilters(Funciones.getFiltroKeyboard());
        ib_aceptar_observaiones_incidencias = (ImageView) findViewById(R.id.image_aceptar_observaciones_incidencia);

        EditText et_observaciones_incidencia = (EditText) this.findViewById(R.id.et_observaciones_incidencia);
        et_observaciones_incidencia.setFilters(Funciones.getFiltroKeyboard());

        ll_add_foto = (LinearLayout) this.findViewById(R.id.ll_add_foto);

        ib_aceptar_observaiones_incidencias.setOnClickListener(creaOnClickListenerBtnAceptar());
        ib_cancelar_observaiones_incidencias.setOnClickListener(creaOnClickListenerBtnCancelar());

        // Both lookups run here, before any list tap can be handled, so the codes and reasons the
        // click listener compares against are already loaded.
        cargaIncidenciasConMotivos();
        cargaMotivos();
    }

    /**
     * Fills the two reason lists, in cursor order, from the V_MOTIVO column of their tables. Each
     * block opens and closes the adapter on its own. A failure is logged and leaves that list as
     * far as it got, so a picker may show no items.
     */
    private void cargaMotivos()
    {
        motivosNam = new ArrayList<String>();
        motivosAusente = new ArrayList<String>();
        Cursor c;

        // Motivos NAM
        try {
            PDACliente.getInstanceDBAdapter(this).open(false);
            String strSql = "Select V_MOTIVO from VAR_GEN_INCI_NAM_MOTIVOS";
            c = PDACliente.getInstanceDBAdapter(this).query(strSql);
            if (c != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop below
                // adds nothing.
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    motivosNam.add(c.getString(c.getColumnIndex("V_MOTIVO")));
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(this).close();
        }  catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strInciNAM", e);
        }

        // Motivos Ausente
        try {
            PDACliente.getInstanceDBAdapter(this).open(false);
            String strSql = "Select V_MOTIVO from VAR_GEN_INCI_AUSENTE_MOTIVOS";
            c = PDACliente.getInstanceDBAdapter(this).query(strSql);
            if (c != null) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    motivosAusente.add(c.getString(c.getColumnIndex("V_MOTIVO")));
                    c.moveToNext();
                }
                c.close();
            }
            PDACliente.getInstanceDBAdapter(this).close();
        }  catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strInciNAM", e);
        }
    }

    /**
     * Reads the incident codes named 'InciNAM' and 'InciAusente' from VAR_GEN. They are the codes
     * the click listener matches to open a reason picker instead of using the typed note.
     */
    private void cargaIncidenciasConMotivos()
    {
        Cursor c;
        // Incidencia asociada al NAM
        try {
            PDACliente.getInstanceDBAdapter(this).open(false);
            String strSql = "select V_VALOR from VAR_GEN where V_NOM = 'InciNAM'";
            c = PDACliente.getInstanceDBAdapter(this).query(strSql);
            if (c != null) {
                // If the VAR_GEN row is missing, the code stays empty.
                if (c.moveToFirst())
                    strInciNAM = c.getString(c.getColumnIndex("V_VALOR"));
                c.close();
            }
            PDACliente.getInstanceDBAdapter(this).close();
        }  catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strInciNAM", e);
        }

        // Incidencia asociada a cliente Ausente
        try {
            PDACliente.getInstanceDBAdapter(this).open(false);
            String strSql = "select V_VALOR from VAR_GEN where V_NOM = 'InciAusente'";
            c = PDACliente.getInstanceDBAdapter(this).query(strSql);
            if (c != null) {
                // Unlike the NAM lookup, the moveToFirst result is not tested here. With no row,
                // reading the column throws and the catch below logs it, so strInciAusente keeps
                // its empty value.
                c.moveToFirst();
                strInciAusente = c.getString(c.getColumnIndex("V_VALOR"));
                c.close();
            }
            PDACliente.getInstanceDBAdapter(this).close();
        }  catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener la variable strInciNAM", e);
        }
    }

    /**
     * No output URI is passed, so the standard capture intent returns only a small bitmap in the
     * "data" extra. onActivityResult reads that bitmap.
     */
    public void hacerFoto() {
        Vibrate.execute();
        // Abrimos la cámara al hacer click
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult (takePictureIntent, Constantes.RESULT_INCIDENTAR_HACER_FOTO);
    }

    /*
     * Se redimensiona la imagen capturada a un máximo de 480 px en su lado mayor antes de guardarla.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful capture for request 1011 is handled. A cancelled capture from the
        // required-photo prompt brings the incident list back.
        if (resultCode != Activity.RESULT_CANCELED) {
            // A result that is not RESULT_CANCELED but is also not RESULT_OK falls through both
            // inner tests and changes nothing.
            if(requestCode == Constantes.RESULT_INCIDENTAR_HACER_FOTO) {
                if (resultCode == Activity.RESULT_OK) {

                    // Mostramos la imagen
                    hsv_fotos_incidencias.setVisibility(View.VISIBLE);
                    ll_add_foto.setVisibility(View.VISIBLE);

                    // Obtenemos una referencia al bitmap que se crea al abrir la cámara.
                    Bitmap b = (Bitmap)intent.getExtras().get("data");

                    // Redimensionamos los ejes antes de guardar
                    int height = b.getHeight();
                    int width = b.getWidth();

                    int newHeight = 480;
                    int newWidth = 480;
                    if(height>width) {
                        float ratio = b.getHeight() / (float)b.getWidth();
                        newWidth = (int) (newHeight/ratio);
                    } else {
                        float ratio = b.getWidth()/(float)b.getHeight();
                        newHeight = (int) (newWidth/ratio);
                    }

                    // Llamamos a la función que redimensiona
                    Bitmap bScalado = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);

                    // Ponemos nombre a la foto la fecha y hora actual
                    Date dNow = new Date( );
                    // Names are precise to the second, so two captures within one second get the
                    // same name. The exists check further down deletes the earlier file so the new
                    // one replaces it.
                    SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMddHHmmss");
                    String nombreImagen = ft.format(dNow);
                    File file;
                    // Must pick the same folder that the tile rebuild and onBackPressed use for
                    // this record, or those paths would miss the file.
                    if(reparto instanceof Envios)
                        file = SincEnviosIncidencia.getDirImagenes();
                    else
                        file = SincRecogidasIncidencia.getDirImagenes();
                    // Creates the folder on first use; the stream below needs the parent folder to
                    // exist.
                    file.mkdirs(); // create folders where write files
                    nombreImagen += ".jpeg";
                    file = new File(file, nombreImagen);


                    if(file.exists())
                        file.delete();
                    // A failed write removes the partial file and the capture is discarded.
                    FileOutputStream out = null;
                    try{
                        out = new FileOutputStream(file);
                        // Writes at full JPEG quality. Flushing and closing inside the try lets a
                        // write error reach the catch, which deletes the partial file.
                        bScalado.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    }catch(Exception e){
                        e.printStackTrace();
                        try{
                            if(out != null)
                                out.close();
                        }catch(Exception ignored){
                        }
                        file.delete();
                        restaurarListaSiFotoRequerida();
                        return;
                    }

                    Uri newimage = Uri.fromFile(file);

                    // The name is recorded only after a successful write. The note for this photo
                    // is appended later by the accept or cancel button.
                    nombreImagenes.add(nombreImagen);

                    // Hides the type list while the note editor is open.
                    // aceptarObservacionesIncidencia and cancelarObservacionesIncidencia show it
                    // again.
                    lv_incidencias.setVisibility(View.GONE);
                    et_observaciones_foto_incidencias.setText("");
                    // The tile is built from the saved file, not from the in-memory bitmap, so it
                    // shows exactly what was stored.
                    View insertedPhotoAtListView = insertPhoto(newimage.getPath()); // Insertamos la foto en la vista
                    // Se ha añadido la imagen al linearlayout y se muestra
                    ll_fotos_incidencias.addView(insertedPhotoAtListView);

                    // Se muestra el layout de edittext con botones de acción (cancelar y aceptar)
                    ll_observaciones_foto_incidencias.setVisibility(View.VISIBLE);
                    ib_aceptar_observaiones_incidencias.setVisibility(View.VISIBLE);
                    ib_cancelar_observaiones_incidencias.setVisibility(View.VISIBLE);

                }
            }
        } else if (requestCode == Constantes.RESULT_INCIDENTAR_HACER_FOTO) {
            // A cancelled camera launched from the required-photo prompt clears the flag and shows
            // the list again. Otherwise it is ignored.
            restaurarListaSiFotoRequerida();
        }
    }

    /**
     * Only acts while the required-photo flow is active. Clearing the flag keeps a later photo
     * note from showing the confirmation dialog again.
     */
    private void restaurarListaSiFotoRequerida() {
        if (getIntent().getExtras().getBoolean("fotoGPS")) {
            getIntent().putExtra("fotoGPS", false);
            lv_incidencias.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales by independent x and y factors, so the aspect ratio is not kept unless the caller
     * keeps it. Resizing 320x240 to height 360, width 480 gives factors 1.5 and 1.5. Note that the
     * height comes before the width in the parameters.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Recreated on every list reload. The tapped TipoIncidencias is captured as final, so the
     * dialog callbacks still use it after the tap.
     */
    private AdapterView.OnItemClickListener creaListenerIncidencias() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final TipoIncidencias tipo_incidencia = (TipoIncidencias) lv_incidencias.getItemAtPosition(position);

                // Si la incidencia es NAM, se muestra el alertDialog con los motivos
                if ((!strInciNAM.equals("")) && (tipo_incidencia.getvCod().equals(strInciNAM)))
                {
                    // Se prepara el alert dialog con la lista de motivos
                    alertInciNAM = new AlertDialog.Builder(DinaActivity.getActivity());
                    alertInciNAM.setTitle("Seleccione un motivo")
                            .setItems(motivosNam.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // El motivo elegido se usa como observación de la incidencia
                                    incidentarReparto(tipo_incidencia.getvCod(), tipo_incidencia.isbRequiereFoto(), motivosNam.get(which));
                                }
                            });
                    alertInciNAM.show();

                } else if ((!strInciAusente.equals("")) && (tipo_incidencia.getvCod().equals(strInciAusente)))
                {
                    // Se prepara el alert dialog con la lista de motivos
                    alertInciAusente = new AlertDialog.Builder(DinaActivity.getActivity());
                    alertInciAusente.setTitle("Seleccione un motivo")
                            .setItems(motivosAusente.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    incidentarReparto(tipo_incidencia.getvCod(), tipo_incidencia.isbRequiereFoto(), motivosAusente.get(which));
                                }
                            });
                    alertInciAusente.show();

                } else {
                    // Types without a reason list use whatever is currently typed in the general
                    // observations field, which may be empty.
                    incidentarReparto(tipo_incidencia.getvCod(), tipo_incidencia.isbRequiereFoto(), ((EditText) findViewById(R.id.et_observaciones_incidencia)).getText().toString());
                }

            }
        };
    }

    /**
     * Wired once in onCreate to the cancel icon of the per-photo note editor.
     */
    private View.OnClickListener creaOnClickListenerBtnCancelar() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                cancelarObservacionesIncidencia();
            }
        };
    }

    /**
     * Wired once in onCreate to the accept icon of the per-photo note editor.
     */
    private View.OnClickListener creaOnClickListenerBtnAceptar() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Vibrate.execute();
                aceptarObservacionesIncidencia();
            }
        };
    }

    /**
     * Stores the typed note at the index of the newest photo, then closes the editor. In the
     * required-photo flow it shows the confirmation dialog built earlier by incidentarReparto.
     */
    private void aceptarObservacionesIncidencia() {
        lv_incidencias.setVisibility(View.VISIBLE);
        observacionesFotoIncidencias.add(et_observaciones_foto_incidencias.getText().toString());
        ll_observaciones_foto_incidencias.setVisibility(View.GONE);
        ib_aceptar_observaiones_incidencias.setVisibility(View.GONE);
        ib_cancelar_observaiones_incidencias.setVisibility(View.GONE);
        if(getIntent().getExtras().getBoolean("fotoGPS")) { // Si debe insertar imagen, al aceptar aparece el siguiente mensaje
            alertCrearIncidencia.show();
        }
        // Cleared after every accept, so the flag never outlives one photo.
        getIntent().putExtra("fotoGPS", false); // Ponemos que la fotografía ya se ha sacado.

    }

    /**
     * Appends an empty note so the two lists stay the same length. Unlike accept, it never shows
     * the confirmation dialog, even in the required-photo flow.
     */
    private void cancelarObservacionesIncidencia() {
        observacionesFotoIncidencias.add("");
        ll_observaciones_foto_incidencias.setVisibility(View.GONE);
        ib_aceptar_observaiones_incidencias.setVisibility(View.GONE);
        ib_cancelar_observaiones_incidencias.setVisibility(View.GONE);
        lv_incidencias.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a 140-wide tile with a 120-wide thumbnail centred inside and a 32x32 remove button at
     * the top-left corner. The bitmap is decoded with a 120x120 sampling target to limit memory
     * use.
     */
    private View insertPhoto(final String path) {
        Bitmap bmp = Funciones.decodeSampledBitmapFromUri(path, 120, 120);

        // Creamos un layout que contendrá la imagen y un círculo que será el botón para borrarla
        final RelativeLayout layout = new RelativeLayout(getApplicationContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(140, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 15, 0, 15);
        imageView.setLayoutParams(lp);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bmp);

        ImageView closeImageView = new ImageView(getApplicationContext());

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(32, 32);// Asignamos el nuevo tamaño y posicionamiento
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP); // Se posiciona el botón en el margen superior
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // Se posiciona el botón en el margen izquierdo
        rp.setMargins(8, 8, 0, 0); // Definimos los márgenes del botón
        // Asignamos los nuevos parámetros
        closeImageView.setLayoutParams(rp);

        // Creamos nueva interfaz
        StateListDrawable states = new StateListDrawable();
        // Definimos el estado pulsado
        ShapeDrawable oval1 = new ShapeDrawable(new OvalShape());
        ShapeDrawable oval2 = new ShapeDrawable(new OvalShape());
        // Asignamos color al estado normal
        oval1.setColorFilter(getResources().getColor(R.color.negro), PorterDuff.Mode.SRC_ATOP);
        // oval2 lleva el color modificado para indicar el estado pulsado
        oval2.setColorFilter(getResources().getColor(R.color.negro) - 0x444444, PorterDuff.Mode.SRC_ATOP);
        // StateListDrawable uses the first state that matches, and the empty set matches
        // everything, so the pressed state has to be added before it.
        states.addState(new int[] {android.R.attr.state_pressed}, oval2);
        states.addState(new int[] { }, oval1);

        // Se define el estilo del botón para asignarle el círculo.
        closeImageView.setImageResource(R.drawable.ic_remove);
        closeImageView.setBackground(states);

        closeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animación de cierre de imagen
                layout.animate().scaleY(0).scaleX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Borramos la foto
                        if(new File(path).exists()){
                            new File(path).delete();
                        }

                        // Finds this photo's position by file name, so the note at the same index
                        // can be removed.
                        int i = 0;
                        for(String nombre: nombreImagenes){
                            if(nombre.equals(new File(path).getName()))
                                break;
                            i++;
                        }
                        nombreImagenes.remove(i);
                        // When the index equals the notes count, this photo's note editor is still
                        // open. Cancelling appends "" so the remove below has an entry to drop.
                        // For example, with 2 names and 1 note, removing index 1 leaves 1 name;
                        // cancel makes 2 notes, and remove(1) leaves 1.
                        if(i == observacionesFotoIncidencias.size())
                            cancelarObservacionesIncidencia();
                        observacionesFotoIncidencias.remove(i);

                        // Borramos todo el contenido del rejilla y volvemos a cargar las imágenes existentes
                        ll_fotos_incidencias.removeAllViews();
                        // Cargamos las fotografias existentes
                        for(i = 0; i<nombreImagenes.size(); i++){
                            File file;
                            String name = nombreImagenes.get(i);
                            if(reparto instanceof Envios)
                                file = new File(SincEnviosIncidencia.getDirImagenes(), name);
                            else
                                file = new File(SincRecogidasIncidencia.getDirImagenes(), name);

                            if(file.exists())
                                ll_fotos_incidencias.addView(insertPhoto(file.getAbsolutePath()));
                        }

                        // The strip and the add-photo area are hidden together once the last photo
                        // is gone.
                        hsv_fotos_incidencias.setVisibility(nombreImagenes.isEmpty()?View.GONE:View.VISIBLE);
                        ll_add_foto.setVisibility(hsv_fotos_incidencias.getVisibility());

                    }
                }).start();
            }
        });
        // Tapping the thumbnail opens the zoomable viewer, which can also delete the photo.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mostrarImagenPantallaCompleta(path);
            }
        });

        layout.addView(imageView);
        layout.addView(closeImageView);

        return layout;
    }

    /**
     * Rebuilds the confirmation dialog on each call. It first asks for a photo when the type
     * requires one and none is taken yet. The confirm handler inserts the incident, then the photo
     * detail rows, then finishes with RESULT_OK.
     */
    protected void incidentarReparto(final String codigoIncidencia, boolean requiereFoto, String observacionesInci) {
        Vibrate.execute();
        // The list stays hidden while the dialogs are open. The No and cancel handlers make it
        // visible again.
        lv_incidencias.setVisibility(View.GONE);

        alertCrearIncidencia = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_men_aviso)
                .setTitle(getResources().getString(R.string.crear_incidencia))
                .setMessage(getResources().getString(R.string.confirma_crear_incidencia))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Vibrate.execute();

                        // Opened with true here; every read in this file passes false.
                        PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).open(true);
                        boolean bError = false;
                        ContentValues insertValues = new ContentValues();
                        // One upper-case random GUID identifies the incident row and is written
                        // into U_GUID_INCI of each of its photo rows.
                        String uIncidenciaGuid = UUID.randomUUID().toString().toUpperCase();

                        // The last fix from the shared location listener. Without one, both
                        // coordinates are saved as "0".
                        Location localizacion = CoordenadasListener.getInstance().getLocalizacion();
                        if (localizacion != null) {
                            strLatitud= Double.toString(localizacion.getLatitude());
                            strLongitud=Double.toString(localizacion.getLongitude());
                        } else {
                            strLatitud="0";
                            strLongitud="0";
                        }

                        // Obtenemos la incidencia que introducimos y creamos una fila en la tabla incidencias
                        if(reparto instanceof Envios){

                            insertValues.put(SincEnviosIncidencia.U_GUID, uIncidenciaGuid);
                            insertValues.put("U_GUID_ENV", reparto.getuGuid());
                            insertValues.put("V_COD", codigoIncidencia);
                            // Device time plus the configured app-to-server time difference,
                            // formatted as day/month/year with 24-hour time.
                            insertValues.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss"));

                            insertValues.put("V_OBS", observacionesInci);
                            insertValues.put("V_LATITUD", strLatitud);
                            insertValues.put("V_LONGITUD", strLongitud);

                            // An insert result of -1 marks the error, which skips the photo rows
                            // and keeps the activity open.
                            if(PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).insert("SINC_ENVIOS_INCIDENCIA", null, insertValues )==-1)
                                bError = true;

                        } else if(reparto instanceof Recogidas) {

                            insertValues.put(SincRecogidasIncidencia.U_GUID, uIncidenciaGuid);
                            insertValues.put("U_GUID_REC", reparto.getuGuid());
                            insertValues.put("V_COD", codigoIncidencia);
                            insertValues.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss"));

                            insertValues.put("V_OBS", observacionesInci);
                            insertValues.put("V_LATITUD", strLatitud);
                            insertValues.put("V_LONGITUD", strLongitud);

                            if(PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).insert("SINC_RECOGIDAS_INCIDENCIA", null, insertValues )==-1)
                                bError = true;

                        }
                        PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).close();

                        if (!bError) {
                            // Guardamos en la tabla detalle_incidencias este mismo uIncidenciaGuid asociado a cada foto
                            if (nombreImagenes != null && nombreImagenes.size() > 0) {
                                // One detail row per photo, with the adapter opened and closed for
                                // each row. A failed row shows a message, but the loop goes on and
                                // the incident stays saved.
                                for(int i = 0; i < nombreImagenes.size(); i++){
                                    PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).open(true);
                                    try {
                                        ContentValues insertValuesImagenes = new ContentValues();

                                        // Indicamos en que tabla insertar
                                        if(reparto instanceof Recogidas) insertValuesImagenes.put("V_TABLA", "RECOGIDAS");
                                        else if(reparto instanceof Envios) insertValuesImagenes.put("V_TABLA", "ENVIOS");

                                        // Insertamos los datos en detalle incidencias
                                        insertValuesImagenes.put("U_GUID_ENVREC", reparto.getuGuid()); // Información en función de si es reparto o recogida
                                        insertValuesImagenes.put("U_GUID_INCI", uIncidenciaGuid); // Esto sirve para relacionar con el uGUID de incidencias
                                        // Reads the note at the same index as the file name, which
                                        // relies on the two lists having the same length.
                                        insertValuesImagenes.put("V_OBS", Funciones.getFormatString(observacionesFotoIncidencias.get(i))); // Obtenemos la obsevación

                                        // False leaves the row marked as not yet synchronised.
                                        insertValuesImagenes.put("B_SINC", false);
                                        insertValuesImagenes.put("V_NOM_FIC", nombreImagenes.get(i)); // Guardamos nombre de la foto

                                        if(PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).insert("DETALLE_INCIDENCIAS", null, insertValuesImagenes)==-1){
                                            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(IncidenciasActivity.this.getBaseContext()),"No se ha podido asociar la imagen " + nombreImagenes.get(i) + " a la incidencia.");
                                        } else {
                                            PDACliente.getInstanceSincronizacion(IncidenciasActivity.this.getBaseContext(), DinaActivity.getActivity()).setHaySincronizacionesPendientes(true);
                                        }

                                    } catch(Exception e){
                                        Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(IncidenciasActivity.this.getBaseContext()),"Se ha producido un error al asociar la imagen " + nombreImagenes.get(i) + " con la incidencia");
                                    }
                                    PDACliente.getInstanceDBAdapter(DinaActivity.getActivity()).close();
                                }
                            }


                            // Se marca que hay sincronizaciones pendientes
                            PDACliente.getInstanceSincronizacion(IncidenciasActivity.this.getBaseContext(), DinaActivity.getActivity()).setHaySincronizacionesPendientes(true);

                            // Volvemos a la pantalla anterior
                            setResult(RESULT_OK);
                            // Finishing here, not through onBackPressed, keeps the photo files,
                            // which the detail rows now reference.
                            IncidenciasActivity.this.finish();

                        } else {
                            Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(IncidenciasActivity.this.getBaseContext()),"No se ha podido crear la incidencia");
                            setResult(RESULT_CANCELED);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining shows the list again. The photos and notes taken so far are
                        // kept for the next attempt.
                        lv_incidencias.setVisibility(View.VISIBLE);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {lv_incidencias.setVisibility(View.VISIBLE);
                    }
                })
        ;

        // Yes opens the camera and sets the flag, and the confirmation appears after the photo's
        // note is accepted. No skips the photo and goes straight to confirmation.
        if (requiereFoto && nombreImagenes.size()==0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.foto_incidencia))
                    .setIcon(R.drawable.ic_men_aviso)
                    .setMessage(getResources().getString(R.string.incidencia_requiere_fotografia)).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hacerFoto();
                            // Set after launching the camera. It still takes effect in time,
                            // because the camera result is delivered later on the same main
                            // thread.
                            getIntent().putExtra("fotoGPS", true);
                        }
                    }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertCrearIncidencia.show();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {lv_incidencias.setVisibility(View.VISIBLE);
                        }
                    }).show();

        } else
            alertCrearIncidencia.show();
    }

    /**
     * Reads active, rep-assigned incident types for this record kind and binds them to the list.
     * With no filter and tipo "E", the clause is the base condition plus " and (V_APLICABLE = 'A'
     * or V_APLICABLE = 'E')".
     */
    public void actualizaListTipoIncidencias(){
        String []row={"V_COD", "V_DES","B_REQUIERE_FOTO"};

        // Indicamos si hay que filtrar (por defecto no)
        boolean hayFiltro = actionBar.isBoFiltrado();
        // Obtenemos el where con el que filtramos
        String where= "B_ACTIVA = 1 and B_ASIG_REP = 1 ";
        if(hayFiltro){
            where+=actionBar.getStrWhere();
        }
        if(tipo.equals("E")){
            where+=" and (V_APLICABLE = 'A' or V_APLICABLE = 'E')";
        } else {
            where+=" and (V_APLICABLE = 'A' or V_APLICABLE = 'R')";
        }

        ArrayList<TipoIncidencias> tiposIncidencias = new ArrayList<TipoIncidencias>();
        TipoIncidencias tIncidencia;
        Cursor c;
        DBAdapter dbAdapter = PDACliente.getInstanceDBAdapter(getActivity());
        dbAdapter.open(false);
        // Hacemos la consulta
        c=dbAdapter.query(true, "TIPO_INCIDENCIAS", row, where, null, null, null, null, null);


        c.moveToFirst();
        while(!c.isAfterLast()){
            tIncidencia = new TipoIncidencias();

            tIncidencia.setvCod(c.getString(c.getColumnIndex("V_COD")));
            tIncidencia.setvDes(c.getString(c.getColumnIndex("V_DES")));
            // B_REQUIERE_FOTO is stored as text and converted, and it decides whether
            // incidentarReparto asks for a photo.
            tIncidencia.setbRequiereFoto(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_REQUIERE_FOTO"))));

            tiposIncidencias.add(tIncidencia);
            c.moveToNext();
        }
        c.close();
        dbAdapter.close();

        TiposIncidenciasAdapter tIncidenciaAdaptor = new TiposIncidenciasAdapter(this, tiposIncidencias);
        // A new adapter and listener are set on every reload, replacing the earlier ones.
        lv_incidencias.setAdapter(tIncidenciaAdaptor);
        lv_incidencias.setOnItemClickListener(creaListenerIncidencias());
        // Binds the options drawer, together with the list-activity name read in onCreate.
        actionBar.setNavOpciones((RelativeLayout)findViewById(R.id.rl_nav_opciones), (NavigationView)findViewById(R.id.nav_opciones), getListActivity());

    }

    /**
     * Leaving this way deletes every photo file taken on the screen, since no incident has been
     * saved for them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Borramos todas las imágenes que ha generado para asociar a esta incidencia

        for(String nombre: nombreImagenes){
            File file;
            if(reparto instanceof Envios)
                file = new File(SincEnviosIncidencia.getDirImagenes(), nombre);
            else
                file = new File(SincRecogidasIncidencia.getDirImagenes(), nombre);

            if(file.exists())
                file.delete();
        }

        // Volvemos a la pantalla anterior
        if(actionBar.getRlNavOpciones().getVisibility()==View.VISIBLE){
            actionBar.getRlNavOpciones().setVisibility(View.GONE);
        } else if(actionBar.getLl_filtro().getVisibility()==View.VISIBLE){
            actionBar.getLl_filtro().setVisibility(View.GONE);
        } else {
            this.finish();
        }
    }

    /**
     * Shows the photo in a fullscreen zoomable dialog that grows in from 10% scale. Its close
     * control also deletes the photo and updates both lists, the same way the tile's remove button
     * does. Nothing happens if the file is gone.
     */
    private void mostrarImagenPantallaCompleta(String path) {
        // Lanzamos el diálogo con la imagen a pantalla completa con zoom
        final File imageFile = new File(path);

        if(imageFile.exists()) {

            //Create dialog object
            final Dialog dialog = new Dialog(IncidenciasActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);

            //Create our subsample imageview
            final SubsamplingScaleImageView image = new SubsamplingScaleImageView(this);

            //Set image like we do with normal image view with some extras provided by subsample image view
            image.setImage(ImageSource.uri(imageFile.getAbsolutePath()));
            image.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            image.setDoubleTapZoomScale(6f); // Personalizamos el zoom con doble click a 6.
            image.setMaxScale(8f); // Ponemos el max scale a 8.
            image.setPanEnabled(true);
            image.setZoomEnabled(true);
            image.setQuickScaleEnabled(true);

            // Start values for the grow-in animation that runs after show().
            image.setScaleX(0.1f);
            image.setScaleY(0.1f);
            image.setAlpha(0.3f);

            //Create ui control to allow those the user to interact with
            ImageView closeButton = new ImageView(this);
            closeButton.setLayoutParams(new RelativeLayout.LayoutParams(64, 64));
            // Creamos nueva interfaz
            StateListDrawable states = new StateListDrawable();
            // Definimos el estado pulsado
            ShapeDrawable oval1 = new ShapeDrawable(new OvalShape());
            ShapeDrawable oval2 = new ShapeDrawable(new OvalShape());
            // Asignamos color al estado normal
            oval1.setColorFilter(getResources().getColor(R.color.negro), PorterDuff.Mode.SRC_ATOP);
            // oval2 lleva el color modificado para indicar el estado pulsado
            oval2.setColorFilter(getResources().getColor(R.color.negro) - 0x444444, PorterDuff.Mode.SRC_ATOP);
            states.addState(new int[] {android.R.attr.state_pressed}, oval2);
            states.addState(new int[] { }, oval1);

            // Se define el estilo del botón para asignarle el círculo.
            closeButton.setImageResource(R.drawable.ic_remove);

            LinearLayout closeButtonHolder = new LinearLayout(IncidenciasActivity.this);
            closeButtonHolder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The padding enlarges the touch area. The click listener is on this holder, not on
            // the 64x64 button.
            closeButtonHolder.setPadding(24,24,24,24);
            closeButtonHolder.addView(closeButton);
            closeButton.setBackground(states);

            // Al soltar la tecla atrás cerramos el dialog con animación
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent keyEvent) {
                    // Acting only on key release closes the dialog once per press. Returning true
                    // stops the default back handling, so the close animation can finish first.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        closeButton.setVisibility(View.GONE);
                        cerrarDialogConAnimacion(dialog, image);
                        return true;
                    }
                    return false;
                }
            });

            // Hidden at first and popped in by the delayed animation after show().
            closeButton.setScaleX(0);
            closeButton.setScaleY(0);
            closeButton.setAlpha(0);

            closeButtonHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Borramos la foto
                    if(imageFile.exists())
                        imageFile.delete();

                    // Same index search and note alignment as the tile removal: when the deleted
                    // photo's note editor is still open, cancelling first adds the entry that is
                    // then removed.
                    int i = 0;
                    for(String nombre: nombreImagenes){
                        if(nombre.equals(imageFile.getName()))
                            break;
                        i++;
                    }
                    nombreImagenes.remove(i);
                    if(i == observacionesFotoIncidencias.size())
                        cancelarObservacionesIncidencia();
                    observacionesFotoIncidencias.remove(i);

                    // Borramos todo el contenido del rejilla y volvemos a cargar las imágenes existentes
                    ll_fotos_incidencias.removeAllViews();
                    // Cargamos las fotografias existentes
                    for(i = 0; i<nombreImagenes.size(); i++){
                        File file;
                        String name = nombreImagenes.get(i);
                        if(reparto instanceof Envios)
                            file = new File(SincEnviosIncidencia.getDirImagenes(), name);
                        else
                            file = new File(SincRecogidasIncidencia.getDirImagenes(), name);

                        if(file.exists())
                            ll_fotos_incidencias.addView(insertPhoto(file.getAbsolutePath()));
                    }

                    hsv_fotos_incidencias.setVisibility(nombreImagenes.isEmpty()?View.GONE:View.VISIBLE);
                    ll_add_foto.setVisibility(hsv_fotos_incidencias.getVisibility());

                    // Cerramos el dialog
                    closeButton.setVisibility(View.GONE);
                    cerrarDialogConAnimacion(dialog, image);
                }
            });

            closeButton.setId(R.id.closeId);
            // Added first, so the close holder added next is drawn over the image.
            dialog.addContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.addContentView(closeButtonHolder,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.show();

            // Animate the image scale up
            image.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

            // Animate the close button scale up
            closeButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .setStartDelay(150)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
    }

    /**
     * Shrinks and fades the image over 250 ms and dismisses the dialog only when the animation
     * ends. Callers hide the close button before calling this.
     */
    private void cerrarDialogConAnimacion(final Dialog dialog, View imagen) {
        imagen.animate()
                .scaleX(0.1f)
                .scaleY(0.1f)
                .alpha(0f)
                .setDuration(250)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dialog.dismiss();
                    }
                })
                .start();
    }
}
