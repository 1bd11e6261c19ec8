/*
 * Records the delivery of one shipment, identified by the guid extra, by inserting a row into
 * SINC_ENTREGA_ENVIOS with the receiver's name, DNI, notes, a timestamp and optional coordinates.
 * The accept button validates the DNI and then calls entrega. When the tieneSello extra is true,
 * onCreate calls entrega at once with empty fields. entrega first queries the table for the guid
 * and inserts only if no row exists. After a successful insert it adds a signature or stamp row,
 * flags pending synchronisation and finishes with RESULT_OK.
 */
package com.bravodex.dinapaqreparto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.listener.CoordenadasListener;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.Date;

public class EntregarRepartosActivity extends DinaActivity{

	/**
	 * guid is the key written to every row. firma is the value stored in SINC_FIRMAS. strLatitud
	 * and strLongitud are only assigned inside entrega when coordinates are required; otherwise
	 * they stay null and are stored as null.
	 */
	private String guid, firma, strLatitud, strLongitud;
	private EditText et_dni, et_receptor, et_observaciones;
	/**
	 * Each flag is copied from an intent extra and defaults to false when the extra is absent. In
	 * entrega, boTieneFirma takes priority over boTieneSello when both are true.
	 */
	private boolean boTieneFirma=false, boTieneSello=false, boRequiereCoordenadas=false;

    @Override
    protected void onResume(){
        super.onResume();
        // ActionBar is called statically, so the current activity is set again on every resume.
        ActionBar.setActivity(this);
        ActionBar.mostrarIconos();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; if getExtras() returns null, this line throws
		// before anything else runs.
		LogManager.getInstance().logInfo("Abriendo la actividad de entrega de reparto "+getIntent().getExtras().getString("guid")+", "+getIntent().getExtras().getString("envio"));

		this.guid = getIntent().getExtras().getString("guid");
		getIntent().getExtras().getString("codCli");
		getIntent().getExtras().getString("codAgeCargo");
		this.boTieneFirma = getIntent().getExtras().getBoolean("tieneFirma",false);
		this.firma = getIntent().getExtras().getString("firma");
		this.boTieneSello = getIntent().getExtras().getBoolean("tieneSello",false);
		this.boRequiereCoordenadas = getIntent().getExtras().getBoolean("coordenadas",false);
		
		setActivity(this);
		
		setConfiguracion(new Configuracion(this.getBaseContext()));
		
		setContentView(R.layout.activity_entregar_reparto);
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar_entregar_repartos);
		actionBar.mostrarBtnVolver();
		actionBar.setAccionVolver(new ActionBar.CloseAction(EntregarRepartosActivity.this, R.drawable.ic_atras,this));
		
		et_receptor = (EditText) findViewById(R.id.et_entregar_reparto_receptor);
		et_receptor.setFilters(Funciones.getFiltroKeyboard());
		et_dni = (EditText) findViewById(R.id.et_entregar_reparto_dni);
		et_dni.setFilters(Funciones.getFiltroKeyboard());
		et_observaciones = (EditText) findViewById(R.id.et_entregar_reparto_observaciones);
		et_observaciones.setFilters(Funciones.getFiltroKeyboard());
		
		findViewById(R.id.btn_entregar_reparto_aceptar).setOnClickListener(this.creaOnClickListenerBtnAceptar());
		
		et_receptor.requestFocus();
		
		// With a stamp, the delivery is written as soon as the screen opens, with empty receiver,
		// DNI and notes, before the user can type anything. Because entrega is called directly,
		// DNI validation is bypassed.
		if(this.boTieneSello){
			et_receptor.setText("");
			et_dni.setText("");
			et_observaciones.setText("");
			this.entrega();
		}
		
	}
	
	/**
	 * An empty DNI skips validation and delivers. A non-empty DNI delivers only if validaDNI,
	 * checked against the configured agency, returns true; otherwise nothing is written and the
	 * screen stays open.
	 */
	private void marcarComoEntregado(){
		boolean boValidaDni = true;
		
		if(!et_dni.getText().toString().equals(""))
			boValidaDni = Funciones.validaDNI(et_dni.getText().toString(),this.getConfiguracion().getAgencia(),this.getActivity());
		
		if(boValidaDni)
			this.entrega();
	}
	
	private void entrega(){
		boolean boEntregado = false;
		//Antes de marcar como entregado el envio, se ha de comprobar si no se ha marcado ya anteriormente
		try{
			
			PDACliente.getInstanceDBAdapter(this).open(false);
			
			// The guid is passed through sqlEscapeString, so a quote inside it stays part of the
			// string literal in the WHERE clause.
			Cursor cursor = PDACliente.getInstanceDBAdapter(this).query("SELECT * FROM SINC_ENTREGA_ENVIOS WHERE "+SincEntregaEnvios.U_GUID+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(this.guid)));
			
			if (cursor != null) {
				cursor.moveToFirst();
				// Any returned row sets boEntregado. For a guid with no row, the cursor starts
				// after the last row and the loop body never runs.
				while(!cursor.isAfterLast()){
					boEntregado = true;
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
			// If the lookup throws, boEntregado stays false, so the insert below still goes ahead.
			LogManager.getInstance().logError("No se ha podido comprobar si el envio "+this.guid+", "+this.getIntent().getExtras().getString("envio")+" esta marcado como entregado",e);
		}finally{
			try {
				PDACliente.getInstanceDBAdapter(this).close();
			} catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		
		
		// Para evitar entregar dos veces el mismo envio
		// Si existe un registro en SINC_ENTREGA_ENVIOS no registramos la entrega
		if(!boEntregado){
			try{
				PDACliente.getInstanceDBAdapter(this).open(true);
				
				String guid = this.guid;
				// The timestamp is device time plus the configured app/server offset in
				// milliseconds. For example, an offset of 90000 with a device clock of 10:00:00
				// stores 10:01:30 in dd/MM/yyyy HH:mm:ss form.
				String fecha = Funciones.dateToString(new Date(System.currentTimeMillis()+this.getConfiguracion().getDiferenciaTiempoAppYServer()),"dd/MM/yyyy HH:mm:ss");
				String dni = Funciones.getFormatString(et_dni.getText().toString());
				String receptor = Funciones.getFormatString(et_receptor.getText().toString());
				String observaciones = Funciones.getFormatString(et_observaciones.getText().toString());
				
				ContentValues dato = new ContentValues();
				dato.put(SincEntregaEnvios.U_GUID, guid);
				dato.put("D_FEC", fecha);
				dato.put("V_DNI", dni);
				dato.put("V_NOM", receptor);
				dato.put("V_OBS", observaciones);
				
				// Without a location fix, both coordinates are stored as the string "0".
				if(this.boRequiereCoordenadas){
					Location localizacion = CoordenadasListener.getInstance().getLocalizacion();
					if(localizacion!=null){
						this.strLatitud = Double.toString(localizacion.getLatitude());
						this.strLongitud = Double.toString(localizacion.getLongitude());
					}else{
						this.strLatitud = "0";
						this.strLongitud = "0";
					}
				}
				
				dato.put("V_LATITUD",this.strLatitud);
				dato.put("V_LONGITUD",this.strLongitud);
			
				long id = PDACliente.getInstanceDBAdapter(this).insert("SINC_ENTREGA_ENVIOS", null, dato);
	
				// insert returns -1 on failure. Only a successful insert flags pending
				// synchronisation, sets RESULT_OK and closes the screen; -1 logs the row and shows
				// an error toast.
				if(id != -1){
					LogManager.getInstance().logInfo("El envio "+this.guid+", "+this.getIntent().getExtras().getString("envio")+" se ha marcado entregado");
					PDACliente.getInstanceSincronizacion(this.getBaseContext(),this.getActivity()).setHaySincronizacionesPendientes(true);					
					this.setResult(RESULT_OK);
					
					LogManager.getInstance().logInfo("U_GUID: "+dato.getAsString(SincEntregaEnvios.U_GUID));
					LogManager.getInstance().logInfo("D_FEC: "+dato.getAsString("D_FEC"));
					LogManager.getInstance().logInfo("V_DNI: "+dato.getAsString("V_DNI"));
					LogManager.getInstance().logInfo("V_NOM: "+dato.getAsString("V_NOM"));
					LogManager.getInstance().logInfo("V_OBS: "+dato.getAsString("V_OBS"));
					
					// The signature row and the stamp row are mutually exclusive. Their insert
					// results are not checked, so finish runs whatever they return.
					if(this.boTieneFirma){
						ContentValues dato2 = new ContentValues();
						dato2.put("U_GUID",this.guid);
						dato2.put("T_FIRMA",this.firma);
					
						PDACliente.getInstanceDBAdapter(this).insert("SINC_FIRMAS", null, dato2);
						
						LogManager.getInstance().logInfo("El envio "+this.guid+", "+this.getIntent().getExtras().getString("envio")+" se ha firmado correctamente");
					}else if(this.boTieneSello){
						
						PDACliente.getInstanceDBAdapter(this).open(true);
						
						ContentValues dato2 = new ContentValues();
						dato2.put("U_GUID",this.guid);
						PDACliente.getInstanceDBAdapter(this).insert("SINC_DOC_CAP", null, dato2);
						
						LogManager.getInstance().logInfo("El envio "+this.guid+", "+this.getIntent().getExtras().getString("envio")+" se ha sellado correctamente");
					}
					this.finish();
				}else{
					LogManager.getInstance().logError("El envio "+this.guid+", "+this.getIntent().getExtras().getString("envio")+" no se ha podido marcar como entregado");
					LogManager.getInstance().logError("U_GUID: "+dato.getAsString(SincEntregaEnvios.U_GUID));
					LogManager.getInstance().logError("D_FEC: "+dato.getAsString("D_FEC"));
					LogManager.getInstance().logError("V_DNI: "+dato.getAsString("V_DNI"));
					LogManager.getInstance().logError("V_NOM: "+dato.getAsString("V_NOM"));
					LogManager.getInstance().logError("V_OBS: "+dato.getAsString("V_OBS"));
					
					Funciones.mostrarMensajeError(this.getLayoutInflater(),new Toast(this.getBaseContext()),"El envio "+this.getIntent().getExtras().getString("envio")+" no se ha podido marcar como entregado");
				}
			} catch (Exception e) {
				// An exception anywhere in this block is logged and the activity stays open. If
				// the exception comes after setResult, RESULT_OK is already set.
				LogManager.getInstance().logError(getResources().getString(R.string.error_marcar_envio_entregado),e,true);
			}finally{
				try {
					// Closing has its own try, so a failure here is only logged and does not
					// change the outcome above.
					PDACliente.getInstanceDBAdapter(this).close();
				} catch (Exception e) {
					LogManager.getInstance().logError("", e);
				}
			}
		}else{
			// For an already-delivered shipment the method only logs; it neither sets a result nor
			// finishes.
			LogManager.getInstance().logWarning("El envio "+this.guid+", "+this.getIntent().getExtras().getString("envio")+" ya esta marcado como entregado.");
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	private View.OnClickListener creaOnClickListenerBtnAceptar(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// The vibration happens before validation, so it also fires when the DNI is
				// rejected.
				Vibrate.execute();
				marcarComoEntregado();
			}
			
		};
	}
	

}
