/*
 * Binds a list of RepMensajes into rows showing the text, the date and the creating user: unread
 * messages are aligned to the start with one background, and read ones are aligned to the end with
 * another. Only unread rows get a touch listener, and the row position is stored in the row's
 * content description so that a single or double tap can open the confirmation dialog in
 * marcarLeido. Confirming inserts a row into SINC_MENSAJES_LEIDOS and, if that succeeds, updates
 * the message in REP_MENSAJES as read. It then asks the activity to rebuild the list and refreshes
 * the action bar icons. The list is the caller's own instance, which remove and insert change
 * directly.
 */
package com.bravodex.dinapaqreparto.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.entidades.RepMensajes;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.GestureListener;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.Date;
import java.util.List;

/**Clase para construir la vista de los mensajes*/
public class RepMensajesAdapter extends BaseAdapter implements Filterable {
	
	/**Declaracion de la activity*/
    private DinaActivity dinaActivity;
	/**Declaracion del contexto*/
	private Context context;
	/**Declaracion de la lista de mensajes*/
	private List<RepMensajes> listMensajes;
	
	/**Iniciamos instancia de la activity y setamos contexto y lista de mensajes*/
	public RepMensajesAdapter(DinaActivity dinaActivity, List<RepMensajes> listMensajes){
        this.dinaActivity = dinaActivity;
		// The base context serves inflating, toasts and the database adapter, while dialogs and
		// the inflater for error messages come from the activity itself.
		this.context = dinaActivity.getBaseContext();
		this.listMensajes = listMensajes;
	}
	
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay stable while the list is unchanged.
		return position;
	}
	
	/**Obtiene la vista completa del mensaje con sus etiquetas*/	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is offered, so every field, background, layout rule
		// and listener below must be set on each call or the row would keep the previous message's
		// state.
		View view = convertView;
		
		/**Obtiene el layout para mostrar el mensaje*/
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_mensaje, null);
		}
		
		/**Obtiene los elementos del mensaje*/
		RepMensajes repMensajes = listMensajes.get(position);
		
		/**Escribe el mensaje*/
		((TextView)view.findViewById(R.id.tv_item_mensaje)).setText(repMensajes.getvMensaje());
		
		/**Escribe la fecha y hora del mensaje*/
		((TextView)view.findViewById(R.id.tv_item_fecha_hora)).setText(repMensajes.getdFecHoraAlta());
		
		/**Escribe el usuario que ha dado de alta el mensaje*/
		((TextView)view.findViewById(R.id.tv_item_usu)).setText(repMensajes.getvCodUsuAlta().concat("-").concat(repMensajes.getvNomUsuAlta()));
		
		/**Si el mensaje no está leido*/
		if(!repMensajes.isbLeido()){
			
			/**Activa al layout el evento de control touch*/
			view.findViewById(R.id.rl_item_mensaje).setContentDescription(Integer.toString(position));
			// Each bind builds its own listener and GestureDetector, and the tap handlers read the
			// position back from the content description set just above.
			view.findViewById(R.id.rl_item_mensaje).setOnTouchListener(creaTouchListenerRegistro());
			
			view.findViewById(R.id.ll_item_mensaje).setBackgroundResource(R.drawable.bg_mensaje_no_leido);
			// Fresh layout params replace any earlier ones, so a row recycled from a read message
			// does not keep its end alignment alongside this start rule.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
			view.findViewById(R.id.ll_item_mensaje).setLayoutParams(params);
			
		}else{
			/**Una vista reutilizada no debe conservar el evento touch de un mensaje no leido*/
			view.findViewById(R.id.rl_item_mensaje).setOnTouchListener(null);
			view.findViewById(R.id.ll_item_mensaje).setBackgroundResource(R.drawable.bg_mensaje_leido);
			// The same replacement as for unread rows, here aligning to the end so a row recycled
			// from an unread message drops its start alignment.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
			view.findViewById(R.id.ll_item_mensaje).setLayoutParams(params);			
		}
		
		return view;
	}

    public void remove(RepMensajes mensaje){
        // Uses List.remove(Object), so the match depends on RepMensajes equality; the shown rows
        // only change once the adapter is notified.
        listMensajes.remove(mensaje);
    }

    public void insert(RepMensajes mensaje,  int index){
        // Inserts at index and shifts later items; index must lie between 0 and getCount() or the
        // list throws.
        listMensajes.add(index,mensaje);
    }

	public Filter getFilter() {
		return null;
	}

	public int getCount() {
		return listMensajes.size();
	}

	public Object getItem(int position) {
		return listMensajes.get(position);
	}

    /**
     * Returns the field itself, so changes made through it affect this adapter directly.
     */
    public List<RepMensajes> getList(){return listMensajes;}


    /**Crea el listener para gestionar el evento Touch sobre el item*/
    private View.OnTouchListener creaTouchListenerRegistro(){
    	final GestureDetector gestureDetector = new GestureDetector(context,  new GestureListener());

        return new View.OnTouchListener() {

            public boolean onTouch(final View v, MotionEvent event) {

        		// The double-tap listener is reassigned on every touch event and captures v, so
        		// the dialog reads the position of the row that was actually touched.
        		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){
    				
        			public boolean onDoubleTapEvent(MotionEvent event){
        				return false;
        			}
    				
    				// A confirmed single tap and a double tap both vibrate and open the same
    				// dialog, and both return false.
    				public boolean onSingleTapConfirmed(MotionEvent event){
    				
    					/**Vibra*/
    					Vibrate.execute();
    						
    					marcarLeido(v.getContentDescription().toString());
    					return false;
    				}
    				
    				public boolean onDoubleTap(MotionEvent event){
    					
    					/**Vibra*/
    					Vibrate.execute();
    					
    					marcarLeido(v.getContentDescription().toString());
    					return false;
    				}
    			});			
        		// Whether the event counts as consumed depends entirely on what the detector
        		// reports.
        		return gestureDetector.onTouchEvent(event);
            }
        };
    }
    
    private void marcarLeido(String pos){
    	
        // Turns the content description back into the list index: a row bound at position 3 holds
        // "3", giving indice 3, which every list lookup below uses.
        final int indice = Integer.parseInt(pos);
        new AlertDialog.Builder(dinaActivity)
        .setIcon(R.drawable.ic_mensajes_leidos)
            .setTitle("Marcar como leido")        	        
            .setMessage("¿Esta seguro de que quiere marcar como leido el mensaje?")
            .setPositiveButton("SI", new DialogInterface.OnClickListener(){
            	            	
                public void onClick(DialogInterface dialog, int which) {       
                	
                	/**Vibra*/
                	Vibrate.execute();       	

                    ContentValues sincMens_val = new ContentValues();

                    // One timestamp, month first with 24-hour time, goes into both the sync row
                    // and the message update.
                    String dFecAlta = Funciones.dateToString(new Date(System.currentTimeMillis()), "MM/dd/yyyy HH:mm:ss");

                    sincMens_val.put(SincMensajesLeidos.U_GUID, listMensajes.get(indice).getuGuid());
                    sincMens_val.put("D_FEC", dFecAlta);

				    /**SINCRONIZACION DE LA TABLA SINC_MENSAJES_LEIDOS*/
				    try {
						// The database is opened and closed around the insert alone and reopened
						// separately for the update below.
						PDACliente.getInstanceDBAdapter(context).open(true);
					    long iAltaSincMensLeido = PDACliente.getInstanceDBAdapter(context).insert("SINC_MENSAJES_LEIDOS", null, sincMens_val);
					    PDACliente.getInstanceDBAdapter(context).close();

					    // A result of -1 from the insert is treated as failure, and in that case
					    // neither the update nor the refresh runs.
					    if(iAltaSincMensLeido == -1){
					        /**mostramos un mensaje de error*/
	                        Funciones.mostrarMensajeError(dinaActivity.getLayoutInflater(), new Toast(context), "No se ha podido marcar el mensaje como leido");
					    }else{
	                        try {
	                            PDACliente.getInstanceDBAdapter(context).open(true);
	                            final ContentValues repMens_val = new ContentValues();
	                            // This copy is taken before the update, so the where clause comes
	                            // from the message as it was before B_LEIDO and the date change.
	                            final RepMensajes repMensOld = new RepMensajes(listMensajes.get(indice).getuGuid(),
	                                                                        listMensajes.get(indice).getvMensaje(),
	                                                                        listMensajes.get(indice).isbLeido(),
	                                                                        listMensajes.get(indice).getdFecHoraAlta(),
	                                                                        listMensajes.get(indice).getvCodUsuAlta(),
	                                                                        listMensajes.get(indice).getvNomUsuAlta());
	                            // The update sets B_LEIDO to 1 and overwrites D_FEC_HORA_ALTA with
	                            // the time of reading.
	                            repMens_val.put(RepMensajes.U_GUID, listMensajes.get(indice).getuGuid());
	                            repMens_val.put("D_FEC_HORA_ALTA", dFecAlta);
	                            repMens_val.put("B_LEIDO", 1);
	                            long mensajeHistorial = PDACliente.getInstanceDBAdapter(context).update("REP_MENSAJES", repMens_val, repMensOld.getWhere(), null);
	                            PDACliente.getInstanceDBAdapter(context).close();
	                            if(mensajeHistorial == -1){
	                                 /**mostramos un mensaje de error*/
	                                Funciones.mostrarMensajeError(dinaActivity.getLayoutInflater(), new Toast(context), "No se ha podido actualizar el mensaje del historial");
	                            }

	                        }catch (Exception e) {
	                            // A failed update only shows an error, and execution continues to
	                            // the refresh below because the sync row is already inserted.
	                            Funciones.mostrarMensajeError(dinaActivity.getLayoutInflater(), new Toast(context), "Se ha producido un error al marcar el mensaje en el historial");
	                        }

	                        // This refresh runs whenever the insert succeeded, whatever the
	                        // outcome of the update.
	                        dinaActivity.actualizaListado();
	                        ActionBar.mostrarIconos();
	                    }
					} catch (Exception e) {
                        // Catches failures from opening the database or inserting the sync row;
                        // nothing is refreshed in that case.
                        Funciones.mostrarMensajeError(dinaActivity.getLayoutInflater(), new Toast(context), "Se ha producido un error al marcar el mensaje como leido");
				    }
                }
            })
            .setNegativeButton("NO", null)
            .show();
    	
    }

}
