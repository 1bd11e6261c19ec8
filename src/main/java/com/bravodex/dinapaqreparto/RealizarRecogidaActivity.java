/*
 * Records a pickup as done after the user confirms it, taking the pickup data passed in the intent
 * extras plus the receiver name, ID, package count and notes typed into the form. Confirming
 * inserts a row into `SINC_RECOGIDAS_REALIZADAS`; if that insert succeeds, it flags pending
 * synchronisation and stores either the signature or a stamp marker. It then returns `RESULT_OK`
 * and closes. When the pickup arrives with a stamp, the confirmation dialog opens as soon as the
 * screen is created.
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
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.Date;

public class RealizarRecogidaActivity extends DinaActivity{

	/**
	 * Identifies the pickup in every row this screen inserts.
	 */
	private String guid;
	private EditText et_receptor, et_dni, et_observaciones, et_bultos;
	private boolean boTieneFirma;
	/**
	 * Signature payload from the extras, written to `T_FIRMA` only when `boTieneFirma` is set.
	 */
	private String firma;
	private boolean boTieneSello;
	
	@Override
	protected void onResume() {
		super.onResume();		
		ActionBar.setActivity(this);
		ActionBar.mostrarIconos();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras, because `getExtras()` is dereferenced directly here and
		// below.
		LogManager.getInstance().logInfo("Abriendo la actividad de realizar recogida " + getIntent().getExtras().getString("guid") + ", " + getIntent().getExtras().getString("recogida"));
		
		setContentView(R.layout.activity_realizar_recogida);
		
		setActivity(this);
		setConfiguracion(new Configuracion(this));
        
		ActionBar actionBarRecogida = ((ActionBar) findViewById(R.id.actionbar_realizar_recogida));
		actionBarRecogida.mostrarBtnVolver();
		actionBarRecogida.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));

		this.guid = (String)getIntent().getExtras().get("guid");

		boolean boOcultarFirma = getIntent().getExtras().getBoolean("ocultarFirma");
		boolean boOcultarSello = getIntent().getExtras().getBoolean("ocultarSello");
		this.boTieneFirma = getIntent().getExtras().getBoolean("tieneFirma", false);

		this.firma = getIntent().getExtras().getString("firma"); 
		this.boTieneSello = getIntent().getExtras().getBoolean("tieneSello", false);
		
		et_receptor = (EditText) findViewById(R.id.et_realizar_recogida_receptor);
		et_receptor.setFilters(Funciones.getFiltroKeyboard());
		
		et_dni = (EditText) findViewById(R.id.et_realizar_recogida_dni);
		et_dni.setFilters(Funciones.getFiltroKeyboard());
		
		et_bultos = (EditText) findViewById(R.id.et_realizar_recogida_bultos);
		et_bultos.setFilters(Funciones.getFiltroKeyboard());
		
		et_observaciones = (EditText) findViewById(R.id.et_realizar_recogida_observaciones);
		et_observaciones.setFilters(Funciones.getFiltroKeyboard());
		
		View btnAceptar = findViewById(R.id.image_btn_realizar_recogida_aceptar);
		btnAceptar.setOnClickListener(creaOnclickListenerBtnAceptar());

		// With a stamp, the receiver, package and ID fields are cleared and the confirmation is
		// shown straight away, without waiting for the accept button.
		if (this.boTieneSello){
			
			et_receptor.setText("");
			et_bultos.setText("");
			et_dni.setText("");
					
			this.recoge();		
		
		}

		// Hiding the signature clears the receiver and moves focus to the ID field; otherwise,
		// hiding the stamp focuses the receiver.
		if (boOcultarFirma){
			et_receptor.setText("");
			et_dni.requestFocus();
		} else if (boOcultarSello) { 
			et_receptor.requestFocus();			
		}
	}
	
	private View.OnClickListener creaOnclickListenerBtnAceptar(){
		View.OnClickListener btnAnadir = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Vibrate.execute();
				realizarRecogida();
			}
		};
		
		return btnAnadir;
	}
	
	private void realizarRecogida(){
		this.recoge();
	}
	
	/**
	 * Each tap of the accept button opens a new confirmation dialog; nothing is written until
	 * "yes" is pressed.
	 */
	private void recoge(){
		new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_men_confirmar)
			.setTitle(getResources().getString(R.string.recogida_realizada))
			.setMessage(getResources().getString(R.string.confirma_marcar_realizada))
			.setPositiveButton(getResources().getString(R.string.si),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Vibrate.execute();
							
							try{
								PDACliente.getInstanceDBAdapter(getActivity()).open(true);
								
								ContentValues values = new ContentValues();
								values.put(SincRecogidasRealizadas.U_GUID, guid);
								// The timestamp is device time shifted by the configured
								// app-to-server difference; for example, a difference of 5000 ms
								// stores a time 5 s later, formatted as day/month/year with a
								// 24-hour clock.
								values.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss"));
								values.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
								values.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
								values.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
								values.put("I_BUL", Funciones.stringToInt(et_bultos.getText().toString()));
								
								// The adapter is closed right after the insert, and each later
								// write reopens it.
								long iResult = PDACliente.getInstanceDBAdapter(getActivity()).insert("SINC_RECOGIDAS_REALIZADAS", null, values);
								PDACliente.getInstanceDBAdapter(getActivity()).close();
								
								// A result of -1 is treated as a failed insert; nothing else is
								// written and the screen stays open.
								if (iResult != -1){
									LogManager.getInstance().logInfo("La recogida " + guid + ", " + getIntent().getExtras().getString("recogida") + " se ha marcado como realizada");
									
									// The flag is raised only after the main row is stored, so the
									// sync process has something to send.
									PDACliente.getInstanceSincronizacion(getBaseContext(), getActivity()).setHaySincronizacionesPendientes(true);

									// The signature takes precedence: when both a signature and a
									// stamp are present, only the signature row is written.
									if (boTieneFirma) {
										values = new ContentValues();
										values.put("U_GUID", guid);
										values.put("T_FIRMA", firma);
										PDACliente.getInstanceDBAdapter(getActivity()).open(true);
										   
									   	PDACliente.getInstanceDBAdapter(getActivity()).insert("SINC_FIRMAS_REC", null, values);
									   	LogManager.getInstance().logInfo("La recogida " + guid + ", " + getIntent().getExtras().getString("recogida") + " se ha firmado correctamente");
										PDACliente.getInstanceDBAdapter(getActivity()).close();
									} else {
										if (boTieneSello){											
											PDACliente.getInstanceDBAdapter(getActivity()).open(true);											
										    
											ContentValues values2 = new ContentValues();									  
											values2.put("U_GUID", guid);							
							
											PDACliente.getInstanceDBAdapter(getActivity()).insert("SINC_DOC_CAP_REC", null, values2); 
											
											LogManager.getInstance().logInfo("La recogida " + guid + ", " + getIntent().getExtras().getString("recogida") + " se ha sellado correctamente");
											PDACliente.getInstanceDBAdapter(getActivity()).close();
										}
									}
									
									// The result is set on the activity held by `ActionBar` before
									// this activity finishes.
									ActionBar.getActividad().setResult(RESULT_OK);
								    finish();
								    
								} else {
									// Each stored value is logged, then an error toast is shown.
									LogManager.getInstance().logError("La recogida " + guid + ", " + getIntent().getExtras().getString("recogida") + " no se ha marcado como realizada");
									LogManager.getInstance().logError("U_GUID: " + values.getAsString(SincRecogidasRealizadas.U_GUID));
									LogManager.getInstance().logError("D_FEC: " + values.getAsString("D_FEC"));
									LogManager.getInstance().logError("V_DNI: " + values.getAsString("V_DNI"));
									LogManager.getInstance().logError("V_NOM: " + values.getAsString("V_NOM"));
									LogManager.getInstance().logError("V_OBS: " + values.getAsString("V_OBS"));
									LogManager.getInstance().logError("I_BUL: " + values.getAsString("I_BUL"));
									
									Funciones.mostrarMensajeError(
											getLayoutInflater(),
											new Toast(getBaseContext()),
											getResources().getString(R.string.error_marcar_realizada));									
								}								
													
							} catch (Exception ex) {
								// Any exception raised while writing is logged, and the screen
								// stays open.
								LogManager.getInstance().logError(getResources().getString(R.string.error_marcar_realizada), ex, true);
							}
						}				
					})
			.setNegativeButton(getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining closes the screen with `RESULT_CANCELED` only in the stamp
							// case; otherwise the dialog closes and the form stays editable.
							if (boTieneSello){
								setResult(RESULT_CANCELED);
							    finish();
							}							
						}
					}).show();		
	}
}
