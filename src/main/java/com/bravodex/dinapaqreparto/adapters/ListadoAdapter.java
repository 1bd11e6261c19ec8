/*
 * Backs the list of deliveries, pickups and destinations (Repartos) shown by ListadoActivity,
 * turning each item into a row with tap handlers for copying the code, opening details, showing
 * notes, opening the map and placing a call. The item's tipo decides the icon and the detail
 * screen: 0 is a shipment, 1 is a pickup, and any other value is a destination. In the activity's
 * selection mode, only type-0 items that do not require a signature can be checked. Each checkbox
 * change writes the item's seleccionado flag and reports fresh counts to
 * OnSelectionChangeListener. reqFirma runs one database query per call, so binding rows and
 * counting selections both query the database once per item checked.
 */
package com.bravodex.dinapaqreparto.adapters;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DetalleEnvioActivity;
import com.bravodex.dinapaqreparto.DetalleRecogidaActivity;
import com.bravodex.dinapaqreparto.EntregaMasivaActivity;
import com.bravodex.dinapaqreparto.ListadoActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.entidades.Entidad;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.entidades.VarGen;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListadoAdapter extends BaseAdapter implements Filterable {

    /**
     * Selection is offered only when more than one selectable shipment exists. For example, three
     * shipments with one requiring a signature give a count of 2, so this returns true. Each call
     * queries the database once per type-0 item.
     */
    public boolean habilitaSeleccion(){
        return getEnviosCount() > 1;
    }

    /*
     * Interface que nos permite saber que items, de la lista de valores, estan seleccionados
     */
    public interface OnSelectionChangeListener {
        /**
         * Receives the values of getSelectedCount and getEnviosCount, recomputed over the whole
         * list after every checkbox change.
         */
        void onSelectionChanged(int selectedCount, int enviosCount);
    }

    /**
     * Used to start the detail screens for a result, to read the list mode and selection mode, and
     * to colour the notes snackbar.
     */
    private ListadoActivity dinaActivity;

    /**
     * The activity's base context, used for inflating rows, reading resources and getting system
     * services.
     */
    private Context context;

    /**
     * The caller's list, held by reference. getList, remove, insert and the selection flags all
     * act on this same list.
     */
    private List<Repartos> datos;

    private OnSelectionChangeListener selectionChangeListener;

    /**
     * Holds the row view most recently built by getView. The notes snackbar reads this field when
     * its icon is tapped.
     */
    private View view;

    public ListadoAdapter(ListadoActivity dinaActivity, List<Repartos> data) {
        // Guarda el contexto para posteriormente crear nuestros objetos con un tipo concreto
        // de layout en el método getView()
        this.dinaActivity = dinaActivity;
        this.context = dinaActivity.getBaseContext();
        this.datos = data;
    }

    @Override
    public int getCount() {
        // Elementos que va a contener el ListView, en este caso la misma cantidad que de datos
        return datos.size();
    }

    @Override
    public Object getItem(int position) {
        return datos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's delivery order rather than its position, so the id stays with the
        // item after the list is reordered.
        return datos.get(position).getOrdenReparto();
    }

    /**
     * Removes by equals and does not call notifyDataSetChanged, so the caller must do that to
     * refresh the list.
     */
    public void remove(Repartos datos){
        this.datos.remove(datos);
    }

    /**
     * pos must be between 0 and the list size, otherwise add throws IndexOutOfBoundsException. The
     * list is not refreshed here.
     */
    public void insert(Repartos datos, int pos){
        this.datos.add(pos, datos);
    }

    public List<Repartos> getList(){
        return this.datos;
    }

    @Override
    public View getView (final int position, View pardis, ViewGroup parent){
        // Se reutiliza la vista recibida y solo se infla el layout si no la hay
        view = pardis;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_listado, parent, false);
        }
        // Obtenemos la referencia de los TextView de cada item

        final Repartos reparto = datos.get(position);

        TextView tvLine = (TextView) view.findViewById(R.id.tv_list_reparto_codigo);
        tvLine.setOnClickListener(copiaCodigoToClipBoard(reparto.getCodigo()));
        tvLine.setText(reparto.getCodigo());

        TextView tvLine2 = (TextView) view.findViewById(R.id.tv_list_reparto_cod_serv);
        tvLine2.setText(reparto.getCodTipoServicio());

        TextView tvLine2_1 = (TextView) view.findViewById(R.id.tv_list_reparto_des_serv);
        tvLine2_1.setText(reparto.getDesTipoServicio());

        TextView tvLine2_2;
        // Exactly 1 uses the singular resource. Any other count, including 0, uses the plural,
        // giving for example "3 " plus the plural string.
        if(reparto.getBultos() == 1){
            tvLine2_2 = (TextView) view.findViewById(R.id.tv_list_reparto_bultos);
            tvLine2_2.setText(String.valueOf(reparto.getBultos()) + " " + context.getResources().getString(R.string.bulto));
        } else {
            tvLine2_2 = (TextView) view.findViewById(R.id.tv_list_reparto_bultos);
            tvLine2_2.setText(String.valueOf(reparto.getBultos()) + " " + context.getResources().getString(R.string.bultos));
        }

        TextView tvLine3 = (TextView) view.findViewById(R.id.tv_list_reparto_destinatario);
        tvLine3.setText(reparto.getNombre());

        TextView tvLine4 = (TextView) view.findViewById(R.id.tv_list_reparto_direccion);
        // Builds "address, town, postcode". The postcode goes through concat, so a null postcode
        // throws here.
        tvLine4.setText(reparto.getDireccion() + ", " + reparto.getPoblacion() + ", ".concat(reparto.getcPostal()));

        TextView remitente = (TextView) view.findViewById(R.id.tv_list_reparto_remitente);
        remitente.setText(reparto.getRemitente());

        TextView tvLine5 = (TextView) view.findViewById(R.id.tv_list_reparto_horario);
        // A null or empty schedule shows the sin_horario text instead.
        if(reparto.getHorario() != null && !reparto.getHorario().equals("")) {
            tvLine5.setText(reparto.getHorario());
        } else {
            tvLine5.setText(context.getResources().getString(R.string.sin_horario));
        }

        TextView tvLine6 = (TextView) view.findViewById(R.id.tv_list_reparto_transito);
        // Only "N" shows NACIONAL; any other value shows LOCAL. A null transit type throws.
        if(reparto.getTipoTransito().equals("N")) {
            tvLine6.setText("NACIONAL");
        } else {
            tvLine6.setText("LOCAL");
        }

        ImageView iv = (ImageView) view.findViewById(R.id.iv_list_reparto_tipo);
        // Type 0 opens shipment details and gets the checkbox click handler that blocks
        // signature-required items. Type 1 opens pickup details. Any other type opens the
        // destination view.
        if (reparto.getTipo()==0){
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_envio));
            iv.setBackground(context.getResources().getDrawable(R.drawable.bg_envio));
            view.findViewById(R.id.ll_detalles).setOnClickListener(creaOnClickListenerVerDetalleEnvio(reparto.getCodigo()));
            view.findViewById(R.id.cb_seleccionar).setOnClickListener(creaOnClickListenerSeleccionado(reparto));
        } else if (reparto.getTipo()==1) {
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_recogida));
            iv.setBackground(context.getResources().getDrawable(R.drawable.bg_recogida));
            view.findViewById(R.id.ll_detalles).setOnClickListener(creaOnClickListenerVerDetalleRecogida(reparto.getCodigo()));
        } else {
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_destino));
            iv.setBackground(context.getResources().getDrawable(R.drawable.bg_destino));
            view.findViewById(R.id.ll_detalles).setOnClickListener(creaOnClickListenerVerDetalleDestino(reparto.getCodigo()));
        }

        // getObs must not be null. An empty note hides the notes icon.
        if(!reparto.getObs().isEmpty()) {
            // Mostrar SnackBar con observaciones al entregar
            view.findViewById(R.id.iv_list_reparto_obs).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_list_reparto_obs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar snackbar = Snackbar.make(view, reparto.getObs(), Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(dinaActivity.getResources().getColor(R.color.blanco))
                            .setAction(dinaActivity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                // The action needs a listener to show the OK button. Tapping it
                                // only dismisses the snackbar.
                                @Override
                                public void onClick(View view){

                                }
                            });
                    View snackbarView = snackbar.getView();
                    // Looks up the Material snackbar's own text view so its colour can be changed.
                    TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(dinaActivity.getResources().getColor(R.color.primary_text_light));
                    snackbar.show();
                }
            });
        } else {
            view.findViewById(R.id.iv_list_reparto_obs).setVisibility(View.GONE);
        }

        view.findViewById(R.id.iv_list_reparto_llegar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state label starts as ENTREGADO. The full entity is then loaded from the
                // database by the item's guid and its state code is compared with configured
                // codes.
                Vibrate.execute();
                String estado = "ENTREGADO";
                Entidad entidad;
                if (reparto.getTipo() == 0){
                    Envios envios = Envios.obtenerDatosEnvio(context, reparto.getuGuid());
                    entidad = envios;

                    if(envios.getvCodTipoEst().equals(VarGen.getCodTipoEstado("EstAsigRep", context))){
                        estado = "EN REPARTO";
                    } else if(envios.getvCodTipoEst().equals(VarGen.getCodTipoEstado("EstCrearInci", context))) {
                        estado = "INCIDENCIA";
                    }
                } else {
                    // Both pickups and destinations, meaning every non-zero type, are loaded as
                    // Recogidas.
                    Recogidas recogidas = Recogidas.obtenerDatosRecogida(context, reparto.getuGuid());
                    entidad = recogidas;

                    if(recogidas.getvCodTipoEst().equals(VarGen.getCodTipoEstado("EstAsigRepR", context))){
                        estado = "EN REPARTO";
                    } else if(recogidas.getvCodTipoEst().equals(VarGen.getCodTipoEstado("EstCrearInciR", context))) {
                        estado = "INCIDENCIA";
                    } else if (recogidas.getvCodTipoEst().equals(VarGen.getCodTipoEstado("EstReaRep", context))){
                        // Realizada: se mantiene el estado ENTREGADO
                    } else {
                        // A pickup whose state matches none of the three codes is shown as SIN
                        // LEER. A shipment that matches neither of its codes stays ENTREGADO.
                        estado = "SIN LEER";
                    }
                }
                // The map screen receives the entity, the item type and the state label worked out
                // above.
                Funciones.abrirMapa(dinaActivity, entidad, reparto.getTipo(), estado);
            }
        });

        view.findViewById(R.id.iv_list_reparto_llamar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Funciones.hacerLlamada(dinaActivity, reparto.getTlfDes(), reparto.getTipo());
            }
        });

        // In selection mode, shipments show the checkbox: dimmed to 0.2 alpha when a signature is
        // required, fully opaque otherwise. Other types show tv_ver, and the detail tap is removed
        // so rows cannot open details while selecting.
        if (dinaActivity.isModoSeleccion()){
            if (reparto.getTipo() == 0){
                // Each bind queries the database through reqFirma.
                if(reqFirma(reparto)) {
                    // No se puede seleccionar
                    view.findViewById(R.id.tv_ver).setVisibility(View.GONE);
                    view.findViewById(R.id.cb_seleccionar).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cb_seleccionar).setAlpha(0.2f);
                } else {
                    // Habilitado seleccionar
                    view.findViewById(R.id.tv_ver).setVisibility(View.GONE);
                    view.findViewById(R.id.cb_seleccionar).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cb_seleccionar).setAlpha(1f);
                }
            } else {
                view.findViewById(R.id.tv_ver).setVisibility(View.VISIBLE);
                view.findViewById(R.id.cb_seleccionar).setVisibility(View.GONE);
            }
            view.findViewById(R.id.ll_detalles).setOnClickListener(null);
        } else {
            view.findViewById(R.id.tv_ver).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cb_seleccionar).setVisibility(View.GONE);
        }

        // Liberamos el OCL y lo volvemos a crear
        ((CheckBox) view.findViewById(R.id.cb_seleccionar)).setOnCheckedChangeListener(null);
        ((CheckBox) view.findViewById(R.id.cb_seleccionar)).setChecked(reparto.getSeleccionado());
        ((CheckBox) view.findViewById(R.id.cb_seleccionar)).setOnCheckedChangeListener((button, isChecked) ->{
            reparto.setSeleccionado(isChecked);
            if (selectionChangeListener != null) {
                // Counts are recomputed over all items, running the signature query for each
                // selected row and each shipment.
                selectionChangeListener.onSelectionChanged(getSelectedCount(), getEnviosCount());
            }
        });

        return view;

    }

    /**
     * The extras depend on the list mode. Any mode other than the four checked below adds no
     * verBtn extras.
     */
    private View.OnClickListener creaOnClickListenerVerDetalleEnvio(final String envio){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Intent i = new Intent(context, DetalleEnvioActivity.class);
                i.putExtra("LIST_ACTIVITY", "NAV_DETALLE_ENVIO");
                i.putExtra("envio", envio);
                // The repartos list and the reorder screen both allow every action except viewing
                // incident photos.
                if (dinaActivity.getListActivity().equals("NAV_REPARTOS_LIST_ACTIVITY")
                        || dinaActivity.getListActivity().equals("NAV_REORDENAR_REPARTOS")){
                    i.putExtra("verBtnEntregar", true);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnIncidentar", true);
                    i.putExtra("verBtnCapturarSello", true);
                    i.putExtra("verBtnVerFotosIncidencias", false);
                    i.putExtra("verBtnFirmar", true);
                }
                if (dinaActivity.getListActivity().equals("NAV_INFORME_REALIZADOS_ACTIVITY")) {
                    i.putExtra("verBtnEntregar", false);
                    i.putExtra("verBtnIncidentar", false);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnCapturarSello", false);
                    i.putExtra("verBtnVerFotosIncidencias", false);
                    i.putExtra("verBtnFirmar", false);
                }
                if (dinaActivity.getListActivity().equals("NAV_INFORME_INCIDENCIAS_ACTIVITY")){
                    i.putExtra("verBtnEntregar", true);
                    i.putExtra("verBtnIncidentar", true);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnCapturarSello", true);
                    i.putExtra("verBtnVerFotosIncidencias", true);
                    i.putExtra("verBtnFirmar", true);
                }
                dinaActivity.startActivityForResult(i, Constantes.RESULT_DETALLE_REPARTO);
            }
        };
    }

    /**
     * Pickup details follow the same mode rules. The recogidas mode does not put
     * verBtnVerFotosIncidencias, and the incidents mode does not put verBtnCapturarSello.
     */
    private View.OnClickListener creaOnClickListenerVerDetalleRecogida(final String recogida){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Intent i = new Intent(context, DetalleRecogidaActivity.class);
                i.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                i.putExtra("recogida", recogida);
                if (dinaActivity.getListActivity().equals("NAV_REPARTOS_LIST_ACTIVITY")){
                    i.putExtra("verBtnRecoger", true);
                    i.putExtra("verBtnIncidentar", true);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnLeer", false);
                    i.putExtra("verBtnVerFotosIncidencias", false);
                    i.putExtra("verBtnFirmar", true);
                    i.putExtra("verBtnCapturarSello", true);
                }
                if (dinaActivity.getListActivity().equals("NAV_RECOGIDAS_LIST_ACTIVITY")){
                    i.putExtra("verBtnRecoger", false);
                    i.putExtra("verBtnIncidentar", false);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnLeer", true);
                    i.putExtra("verBtnFirmar", false);
                    i.putExtra("verBtnCapturarSello", false);
                }
                if (dinaActivity.getListActivity().equals("NAV_INFORME_REALIZADOS_ACTIVITY")) {
                    i.putExtra("verBtnRecoger", false);
                    i.putExtra("verBtnIncidentar", false);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnLeer", false);
                    i.putExtra("verBtnVerFotosIncidencias", false);
                    i.putExtra("verBtnFirmar", false);
                    i.putExtra("verBtnCapturarSello", false);

                }
                if (dinaActivity.getListActivity().equals("NAV_INFORME_INCIDENCIAS_ACTIVITY")){
                    i.putExtra("verBtnRecoger", false);
                    i.putExtra("verBtnIncidentar", false);
                    i.putExtra("verBtnDetalleAmp", true);
                    i.putExtra("verBtnLeer", false);
                    i.putExtra("verBtnVerFotosIncidencias", true);
                    i.putExtra("verBtnFirmar", true);
                }
                dinaActivity.startActivityForResult(i, Constantes.RESULT_DETALLE_REPARTO);
            }
        };
    }

    /**
     * A destination opens the pickup detail screen under the "recogida" key, with a fixed set of
     * actions whatever the list mode.
     */
    private View.OnClickListener creaOnClickListenerVerDetalleDestino(final String destino){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Intent i = new Intent(context, DetalleRecogidaActivity.class);
                i.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
                i.putExtra("recogida", destino);
                i.putExtra("verBtnRecoger", true);
                i.putExtra("verBtnIncidentar", true);
                i.putExtra("verBtnDetalleAmp", true);
                i.putExtra("verBtnLeer", false);
                i.putExtra("verBtnVerFotosIncidencias", false);
                i.putExtra("verBtnFirmar", true);
                i.putExtra("verBtnCapturarSello", true);
                dinaActivity.startActivityForResult(i, Constantes.RESULT_DETALLE_REPARTO);
            }
        };
    }

    /**
     * Attached only to type-0 checkboxes. A signature-required item gets a warning dialog and the
     * box is unchecked again; otherwise the item's flag copies the box's state.
     */
    private View.OnClickListener creaOnClickListenerSeleccionado(final Repartos reparto){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the checkbox itself. findViewById also matches the view's own id, so the
                // lookups below return v.
                if(reqFirma(reparto)) {
                    // Mensaje de que no se puede seleccionar
                    new AlertDialog.Builder(ListadoActivity.getActivity())
                            .setTitle(context.getResources().getString(R.string.req_firma))
                            .setIcon(R.drawable.ic_men_aviso)
                            .setMessage(context.getResources().getString(R.string.req_firma_seleccion))
                            .setPositiveButton(context.getResources().getString(R.string.ok), null).show();
                    ((CheckBox) v.findViewById(R.id.cb_seleccionar)).setChecked(false);
                } else {
                    reparto.setSeleccionado(((CheckBox) v.findViewById(R.id.cb_seleccionar)).isChecked());
                }
            }
        };
    }

    /**
     * Puts the code on the clipboard under the envio label and confirms with a short toast built
     * from the toClipBoardCodigo format.
     */
    private View.OnClickListener copiaCodigoToClipBoard(final String string){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(context.getResources().getString(R.string.envio), string);
                clipboardManager.setPrimaryClip(clipData);
                Toast toast = Toast.makeText(context, String.format(Locale.getDefault(),
                        context.getResources().getString(R.string.toClipBoardCodigo), string), Toast.LENGTH_SHORT);
                toast.show();
            }
        };
    }

    /*
     * Metodo para seleccionar los repartos deseados (todos/minguno)
     */
    public void setChecked(Boolean todos) {
        for (Repartos d : datos) {
            if(d.getTipo() == 0){
                if(reqFirma(d) && todos) {
                    d.setSeleccionado(false);
                } else {
                    d.setSeleccionado(todos);
                }
            } else {
                d.setSeleccionado(false);
            }

        }
        // Rebinds the rows so the checkboxes show the new flags. The selection listener is not
        // notified here.
        notifyDataSetChanged();
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * Counts flagged items that do not require a signature. The query runs only for flagged items.
     */
    public int getSelectedCount() {
        int count =0;
        for (Repartos d : datos) {
            if (d.getSeleccionado()){
                if(!reqFirma(d))
                    count ++;
            }
        }
        return count;
    }

    /**
     * Counts type-0 items that do not require a signature, which is the number that can be
     * selected.
     */
    public int getEnviosCount() {
        int count =0;
        for (Repartos d : datos) {
            if (d.getTipo() == 0){
                if(!reqFirma(d))
                    count++;
            }
        }
        return count;
    }

    /**
     * Returns every flagged item without checking the type or the signature again.
     */
    public List<Repartos> getRepartosSelec(){
        List<Repartos> list = new ArrayList<>();
        for (Repartos d : datos){
            if (d.getSeleccionado()){
                list.add(d);
            }
        }
        return list;
    }

    /**
     * True only when at least one item is selected and every selected item has the same postcode
     * as the first. For example, 28001 and 28001 give true, and adding 28002 gives false. A null
     * first postcode throws.
     */
    public Boolean validaCP(){
        List<Repartos> enviosSeleccionados = getRepartosSelec();
        if (enviosSeleccionados.isEmpty()){
            return false;
        }
        String cp = enviosSeleccionados.get(0).getcPostal();
        for (Repartos reparto : enviosSeleccionados){
            if(!cp.equals(reparto.getcPostal())){
                return false;
            }
        }
        return true;
    }

    /**
     * Runs EntregaMasivaActivity's query for the item's code and reads B_REQ_FIRMA from every row,
     * so the last row decides the result. No rows gives false. The cursor and the database adapter
     * are closed on every call.
     */
    public boolean reqFirma(Repartos d) {
        boolean b_req_firma = false;
        // b_req_firma se utiliza para firmar y seleccionar
        Cursor cursor= PDACliente.getInstanceDBAdapter(EntregaMasivaActivity.getActivity()).query(
                EntregaMasivaActivity.getQuery(d.getCodigo()));
        cursor.moveToFirst();
        int hasSign;
        while (!cursor.isAfterLast()) {
            hasSign = cursor.getColumnIndex("B_REQ_FIRMA");
            b_req_firma = Funciones.stringToBoolean(cursor.getString(hasSign));
            cursor.moveToNext();
        }
        cursor.close();
        PDACliente.getInstanceDBAdapter(EntregaMasivaActivity.getActivity()).close();
        return b_req_firma;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
