/*
 * Lets the user type a free-text message and, after a yes/no confirmation dialog, queues it by
 * inserting a row into SINC_MENSAJES with the formatted text and a server-adjusted timestamp. The
 * send button calls enviarMensaje, which only shows the dialog. The insert happens in the
 * positive-button listener, and a successful insert clears the text field.
 */
package com.bravodex.dinapaqreparto;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.Date;

public class EnviarMensajesActivity extends DinaActivity{
	
	private EditText et_mensaje;

    @Override
    protected void onResume(){
        super.onResume();
        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.getInstance().logInfo("Abriendo la actividad de enviar mensajes.");
		
		setContentView(R.layout.activity_enviar_mensajes);
		
		setActivity(this);
		setConfiguracion(new Configuracion(this));
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar_mensajes);
		actionBar.setAccionVolver(new ActionBar.CloseAction(EnviarMensajesActivity.this, R.drawable.ic_atras,this));
		actionBar.mostrarBtnVolver();
		
		et_mensaje = (EditText) findViewById(R.id.et_mensaje);
		et_mensaje.setFilters(Funciones.getFiltroKeyboard());
		
		findViewById(R.id.image_btn_enviar_mensaje).setOnClickListener(this.creaOnClickListenerBtnEnviarMensaje());
		
	}
	
	/**
	 * Choosing NO, whose listener is null, just dismisses the dialog and leaves the typed text in
	 * place.
	 */
	protected void enviarMensaje(){
		LogManager.getInstance().logInfo("Enviando mensaje");
		Vibrate.execute();
		new AlertDialog.Builder(this)
	    .setIcon(R.drawable.ic_men_confirmar)
	    .setTitle("Nuevo mensaje")
	    .setMessage("¿Esta seguro de que quiere enviar el mensaje?")
	    .setPositiveButton("SI", this.creaListenerConfirmar())
	    .setNegativeButton("NO", null)
	    .show();
	}
	
	private DialogInterface.OnClickListener creaListenerConfirmar(){
		return new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Vibrate.execute();
				ContentValues dato = new ContentValues();
				// The text is read when SI is pressed, not when the dialog opened. No emptiness
				// check is made, so an empty message is still inserted.
				dato.put("V_MENSAJE",Funciones.getFormatString(et_mensaje.getText().toString()));
				// The timestamp is device time plus the configured offset in milliseconds,
				// formatted dd/MM/yyyy HH:mm:ss, the same correction the delivery screen uses.
				dato.put("D_FEC",Funciones.dateToString(new Date(System.currentTimeMillis()+getConfiguracion().getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss"));
				
				try{
					long id = PDACliente.getInstanceDBAdapter(getActivity()).insert("SINC_MENSAJES", null, dato);
					// Only a successful insert clears the field. On -1 or an exception, the text
					// is kept and the same error toast is shown.
					if(id!=-1){
						LogManager.getInstance().logInfo("Mensaje enviado");
						et_mensaje.setText("");
					}else{
						LogManager.getInstance().logInfo("Mensaje no enviado");
						Funciones.mostrarMensajeError(getLayoutInflater(),new Toast(getBaseContext()),getResources().getString(R.string.error_crear_mensaje));
					}
				}catch(Exception e){
					Funciones.mostrarMensajeError(getLayoutInflater(),new Toast(getBaseContext()),getResources().getString(R.string.error_crear_mensaje));
				}
			}
		};
	}
	
	private View.OnClickListener creaOnClickListenerBtnEnviarMensaje(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				enviarMensaje();
			}
			
		};
	}


}
