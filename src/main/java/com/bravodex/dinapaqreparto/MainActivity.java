package com.bravodex.dinapaqreparto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.RepMensajes;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.listener.CoordenadasListener;
import com.bravodex.dinapaqreparto.services.Services;
import com.bravodex.dinapaqreparto.sincronizacion.Sincronizacion;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.MPChart.PieChartDialog;
import com.bravodex.dinapaqreparto.utils.Servicio;
import com.bravodex.dinapaqreparto.utils.SoundManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/* Clase: MainActivity
 * Descripcion: Actividad que controla en primera instancia las diferentes opciones del menu de la pantalla principal de la app de reparto.
 */
public class MainActivity extends DinaActivity {
	/*************************************************************************************************************************
	 * Variables (globales) para (general)
	 *************************************************************************************************************************/
	private EditText et_scan;
	private Activity activity;
	private String strCodigo;

	PowerManager.WakeLock wakeLock;

	/*************************************************************************************************************************
	 * Funciones para (eventos)
	 *************************************************************************************************************************/
	@Override
	public void onBackPressed() {
		// Back first closes the scan box if it is open, and only otherwise leaves the screen.
		if(et_scan.getVisibility()==View.VISIBLE){
			// Oculta el et de escaneo si esta visible
			et_scan.setVisibility(View.GONE);				
		}
		else{
			// This sends the task to the background instead of finishing, so onDestroy does not
			// run and the wake lock stays held.
			moveTaskToBack(true);	
		}
	}

	/*************************************************************************************************************************
	 * Funciones para (ciclo de vida)
	 *************************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the screen is off. It is held from
		// here until onDestroy.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DinapaqImpReparto::lock");
		wakeLock.acquire();

		setContentView(R.layout.activity_main);

		activity = this;

		// Obtiene la lista que se abrira en la pantalla de listados
		setListActivity((String) getIntent().getExtras().get("LIST_ACTIVITY"));

		// Obtiene el objeto Configuracion
		setConfiguracion(new Configuracion(this));

		// Inicia la comprobacion de la primera sincronizacion del dia
		Constantes.ES_PRIMERA_NOTIFICACION = Busqueda.esPrimeraSincronizacionDia(this);

		LogManager.getInstance().logInfo("Abriendo la actividad principal... ");

		// Obtiene la instancia de sincronización
		setActivity(this);
		Sincronizacion sincronizacion = PDACliente.getInstanceSincronizacion(getBaseContext(), getActivity());

		//Borra los archivos residuales de las sincronizaciones y las comunicaciones
		Sincronizacion.borraArchivosResuadiales();

		// Inicializa la barra de herramientas pasandole como parametro el objeto Activity
		ActionBar.setActivity(this);
		
		// Inicializa y configura el EditText que se utiliza para capturar el código del lector bidimensional
		et_scan = (EditText)findViewById(R.id.et_scan);
		// tw is a field initializer, so it already exists before onCreate attaches it here.
		et_scan.addTextChangedListener(tw);
		et_scan.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The reader ends each code with ENTER; appending "\n" is what tells the
				// TextWatcher the code is complete. Returning false leaves the key event
				// unconsumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					strCodigo = et_scan.getText().toString();
					et_scan.setText(strCodigo.concat("\n"));
				}

				return false;
			}
		});

		// Se encarga de abrir la pantalla con los envios realizados cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_realizados).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				Intent intent = new Intent(getBaseContext(), ListadoActivity.class);
				intent.putExtra("LIST_ACTIVITY", "NAV_INFORME_REALIZADOS_ACTIVITY");
				// Request codes: 1 for the lists, 2 for pickups, 3 for messages, 5 for the camera
				// scanner, 7 for configuration. Only 5 has a result branch; the others just hide
				// et_scan on return.
				startActivityForResult(intent, Constantes.RESULT_REPARTOS);
			} 
		});

		// Se encarga de abrir la pantalla con los envios incidentados cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_incidencias).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				Intent intent = new Intent(getBaseContext(), ListadoActivity.class);
				intent.putExtra("LIST_ACTIVITY", "NAV_INFORME_INCIDENCIAS_ACTIVITY");
				startActivityForResult(intent, Constantes.RESULT_REPARTOS);
			} 
		});

		// Se encarga de mostrar el dialogo modal con el resumen total cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_total).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				PieChartDialog.showResumenTotal(activity);
			}
		});

		// Se encarga de abrir la pantalla con todos los envios cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_repartos).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				Intent intent = new Intent(getBaseContext(), ListadoActivity.class);
				intent.putExtra("LIST_ACTIVITY", "NAV_REPARTOS_LIST_ACTIVITY");
				startActivityForResult(intent, Constantes.RESULT_REPARTOS);
			} 
		});

		// Se encarga de abrir la pantalla con todos las recogidas cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_recogidas).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				// Oculta el aviso de recogidas nuevas
				PDACliente.getInstanceSincronizacion(getActivity(), getActivity()).setMostrarAvisoRecogidas(false);

				Intent intent = new Intent(getBaseContext(), ListadoActivity.class);
				intent.putExtra("LIST_ACTIVITY", "NAV_RECOGIDAS_LIST_ACTIVITY");			
				startActivityForResult(intent, Constantes.RESULT_RECOGIDAS_PENDIENTES);
			} 
		});

		// Se encarga de capturar el código del envio o recogida cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_localizar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				// Comprueba si se usa el lector y si es así muestra el EditText, que se usara como caja de texto invisible
				if(getConfiguracion().isUsaLector()){
					et_scan.setText("");
					et_scan.setHint(getString(R.string.codigo_escaneado));
					et_scan.setVisibility(View.VISIBLE);		
					et_scan.requestFocus();				
				}else{
					// Usa el escaner si no usa el lector bidimensional
					Intent scanIntent = Funciones.createIntentScan(getActivity());
					startActivityForResult(scanIntent, Constantes.RESULT_SCAN);

				}

			} 
		});

		// Se encarga de abrir la pantalla con todos los mensajes cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_chat).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				// Oculta el aviso de mensajes nuevos
				PDACliente.getInstanceSincronizacion(getBaseContext(), getActivity()).setMostrarAvisoMensajes(false);

				Intent intent = new Intent(getBaseContext(), MensajesActivity.class);
				intent.putExtra("LIST_ACTIVITY", "NAV_MENSAJES_ACTIVITY");
				startActivityForResult(intent, Constantes.RESULT_MENSAJES);
			} 
		});

		// Se encarga de llamar a la sincronización cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_sincronizar).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				// Obtiene el tiempo transcurrido desde la última petición
				int temp = Services.getInstance().getTiempoTranscurridoUltPeticion();				

				// A value of 0 means a manual sync is allowed now. Any other value is the elapsed
				// time since the last request, and a wait is shown instead.
				if(temp==0){
					// The first-sync-of-the-day flag is recomputed before every manual sync, not
					// only at startup.
					Constantes.ES_PRIMERA_NOTIFICACION = Busqueda.esPrimeraSincronizacionDia(getBaseContext());
					Services.getInstance().sincronizar();
					Services.getInstance().startControlPeticiones(0L);
				}else{
					// Remaining seconds is (LapsoMinSincr, default 30000 ms, minus elapsed ms) /
					// 1000, truncated. For example, 12500 ms elapsed gives 17, shown as 18. A
					// result of 0 means under a second remains, shown as "1 segundo".
					long tiempo = ((Services.getInstance().getTiempoVarGenConf("LapsoMinSincr", 30000L)-temp)/1000L);					
					// Muestra el tiempo que falta para poder volver a sincronizar
					if(tiempo==0){
						Funciones.mostrarMensajeAviso(getLayoutInflater(), new Toast(getBaseContext()),
								"Espere " + (tiempo+1L) + " segundo por favor.");
					}else{
						Funciones.mostrarMensajeAviso(getLayoutInflater(), new Toast(getBaseContext()),
								"Espere " + (tiempo+1L) + " segundos por favor.");
					}
				}
			} 
		});

		// Se encarga de abrir la pantalla con los datos de configuracion cuando se pulsa sobre el botón correspondiente
		findViewById(R.id.ll_menu_configuracion).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Vibra para dar sensación de pulsar un botón virtual
				Vibrate.execute();

				Intent intent = new Intent(getBaseContext(), ConfigActivity.class);
				intent.putExtra("LIST_ACTIVITY", "NAV_CONFIGURACION_ACTIVITY");

				startActivityForResult(intent, Constantes.RESULT_CONFIG);
			} 
		});

		// Inicializar servicio de sincronización al abrir la activity
		Services.getInstance().sincronizar();

		//Inicializar servicio para hilos de mostrar mensajes y sincronización
		Services.getInstance().arrancarHilos();

		// Realiza la comprobacion de los avisos
		Services.getInstance().mostrarAvisos(sincronizacion, false);

		CoordenadasListener.create(getBaseContext());

		// Obtiene la referencia de la clase de sonidos para la app
		SoundManager.getInstance();
		// Inicializa los sonidos para la app
		SoundManager.initSounds(getBaseContext());
		// Carga los sonidos para la app
		SoundManager.loadSounds();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setActivity(this);

		Funciones.compruebaPermisosApp(this, false, null);

		// Obtiene el objeto que controla la cinta de botones y texto
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar_main);
		// Inicializa la barra de herramientas con la actividad
		ActionBar.setActivity(this);

		// Actualiza los datos del menu
		actualizaDatosMenu();

		// The logout action is rebuilt on every resume, so it uses the connection URL from the
		// current configuration.
		ArrayList listaParams = new ArrayList();		
		Servicio servicioSalir = new Servicio(getConfiguracion().getUrlConexion(),"Logout", listaParams);
		
		actionBar.setAccionVolver(new ActionBar.CloseSesionAction(this, R.drawable.ic_salir, this, servicioSalir));
		// Muestra el boton de volver al inicio en la barra de herramientas
		actionBar.mostrarBtnVolver();
		ActionBar.mostrarIconos();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Constantes.RESULT_SCAN:

			// A cancelled scan, or any result other than OK, is ignored.
			if (resultCode == RESULT_OK) {
				// Captura el código leído por el escáner
				String contents = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");

				// Adding "\n" marks the scanned text as complete, so camera codes follow the same
				// validation as the hardware reader.
				tw.afterTextChanged(new SpannableStringBuilder(contents.concat("\n")));			
			}

			break;
		// Returning from any other screen closes the scan box.
		default:  et_scan.setVisibility(View.GONE);
		}
	}

	/*************************************************************************************************************************
	 * Funciones para (listeners)
	 *************************************************************************************************************************/
	// TextWatcher necesario para los listener y funcionalidad de et_scan
	private final TextWatcher tw = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {				
			// Procesa el código cuando el EditText contiene un salto de línea
			String code = s.toString().replace(" ", "").replace("\n", "");
			String mensajeError = "";
			String errCodigoNoValido = "C\u00f3digo no v\u00e1lido";
			// Until a line break arrives, input is treated as partial and produces no error.
			boolean completo = s.toString().contains("\n");

			// Comprueba si el código recibido es valido
			if(code.isEmpty()==false && completo==true && code.length()>=10 && !Pattern.compile("[^A-Za-z0-9]").matcher(code).find()){

				// Length decides the type: 22 or more is a shipment and exactly 10 is a pickup.
				// Lengths 11 to 21 are rejected.
				if(code.length()>=22){
					SoundManager.playSound(1, 1.0f);
					Busqueda.buscarEnvio(code, activity);
					et_scan.setVisibility(View.GONE);
					mensajeError = "";
				} else if(code.length()==10){
					SoundManager.playSound(1, 1.0f);
					Busqueda.buscarRecogida(code, activity);
					et_scan.setVisibility(View.GONE);
					mensajeError = "";
				} else{					 
					mensajeError = errCodigoNoValido;
				}

				// The hint keeps the last read code visible after the text is cleared.
				et_scan.setHint(getString(R.string.codigo_escaneado) + ": " + code);
				// Clearing the text calls this watcher again with empty input, which takes the
				// no-error branch and does nothing more.
				et_scan.setText("");
			} else if(code.isEmpty() || completo==false){
				mensajeError = "";
			} else{					 
				mensajeError = errCodigoNoValido;
			}

			// Muestra un mensaje de error en pantalla si el código no es valido y
			// lanza un sonido indicativo para el usuario
			if(mensajeError.isEmpty()==false){
				// Sound 2 marks an invalid read; sound 1 above marks an accepted one.
				SoundManager.playSound(2, 1.0f);				
				et_scan.setText("");
				et_scan.setHint("");
				Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), mensajeError);							
			}
		}
	};

	/*************************************************************************************************************************
	 * Funciones para (general)
	 *************************************************************************************************************************/
	
	@Override
	protected void onDestroy() {
		if (wakeLock != null) {
			LogManager.getInstance().logInfo("Releasing wakelock");
			// release() throws if the lock is not held; the error is logged and destruction
			// continues.
			try {
				// With reference counting off, one release frees the lock however many times it
				// was acquired.
				wakeLock.setReferenceCounted(false);
				wakeLock.release();
				LogManager.getInstance().logInfo("Released");
			} catch (Throwable th) {
				LogManager.getInstance().logInfo("Error haciendo releasing wakelock");
			}
		} else {
			LogManager.getInstance().logInfo("Wakelock es nulo");
		}
		super.onDestroy();
	}

	// Actualiza los datos iniciales del menu
	public void actualizaDatosMenu(){
		// The counters blink between 20% and 100% opacity, 500 ms each way, until clearAnimation
		// stops them.
		AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
		anim.setDuration(500); //You can manage the blinking time with this parameter
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		
		// Muestra el nombre del repartidor identificado
		if(getConfiguracion().getNomUsuarioIdentificado().isEmpty()){
			((TextView)findViewById(R.id.tv_nom_rep)).setText(getConfiguracion().getCodUsuarioIdentificado());	
		} else{
			((TextView)findViewById(R.id.tv_nom_rep)).setText(getConfiguracion().getNomUsuarioIdentificado());	
		}		

		// Muestra la fecha de la última sincronización
		Date dFecha = Funciones.stringToDate(getConfiguracion().getFechaUltimaSincro(), "dd/MM/yyyy HH:mm:ss");		
		// The stored date "dd/MM/yyyy HH:mm:ss" is shown shorter, without seconds. For example,
		// 05/03/2024 14:07:59 becomes 05/03/24 14:07.
		String sFecha = Funciones.dateToString(dFecha, "dd/MM/yy HH:mm");
		((TextView)findViewById(R.id.tv_ult_sinc)).setText(getString(R.string.ultima_sincronizacion).concat(" ").concat(sFecha));				

		// Muestra el total de envíos/ recogidas realizados
		((TextView)findViewById(R.id.tv_realizados)).setText(String.valueOf(Repartos.getTotalRealizados(getBaseContext())).concat(" ").concat(getString(R.string.realizados)));

		// Muestra el total de envíos/ recogidas con incidencia
		((TextView)findViewById(R.id.tv_incidencias)).setText(String.valueOf(Repartos.getTotalIncidencias(getBaseContext())).concat(" ").concat(getString(R.string.incidencias)));

		((TextView)findViewById(R.id.tv_total)).setText(String.valueOf(Repartos.getTotal(getBaseContext())).concat(" ").concat(getString(R.string.total)));

		((TextView)findViewById(R.id.tv_menu_repartos_contador)).setText(String.format(getString(R.string.contador_menu), String.valueOf(Repartos.contadorRepartos(getBaseContext()))));
		int iContRecogidasSinLeer = Recogidas.contadorRecogidasSinLeer(getBaseContext());
		((TextView)findViewById(R.id.tv_menu_recogidas_contador)).setText(String.format(getString(R.string.contador_menu), String.valueOf(iContRecogidasSinLeer)));
		// Only unread pickups make the counter blink; at zero any running blink is stopped.
		if(iContRecogidasSinLeer>0){
			findViewById(R.id.tv_menu_recogidas_contador).startAnimation(anim);
		} else{
			findViewById(R.id.tv_menu_recogidas_contador).clearAnimation();
		}
		int iContMensajesSinLeer = RepMensajes.contadorMensajesSinLeer(getBaseContext());
		((TextView)findViewById(R.id.tv_menu_chat_contador)).setText(String.format(getString(R.string.contador_menu), String.valueOf(iContMensajesSinLeer)));
		// Messages follow the same rule: blink only while some are unread.
		if(iContMensajesSinLeer>0){
			findViewById(R.id.tv_menu_chat_contador).startAnimation(anim);
		} else{
			findViewById(R.id.tv_menu_chat_contador).clearAnimation();
		}

		// Muestra el total cobrado
		((TextView)findViewById(R.id.tv_total_cobrado)).setText(String.format(getString(R.string.resumen_total), Funciones.FloatToStr(Repartos.getTotalCobrado(getBaseContext()).getfTotal())));
		// The click listener is set again on every menu refresh, replacing the previous one.
		findViewById(R.id.tv_total_cobrado).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				PieChartDialog.showResumenDia(activity);
			}
		});

	}

	public void abrirScaner() {
		// Comprueba si se usa el lector y si es así muestra el EditText, que se usara como caja de texto invisible
		if(getConfiguracion().isUsaLector()){
			et_scan.setVisibility(View.VISIBLE);		
			et_scan.requestFocus();
		} else{
			Intent scanIntent = Funciones.createIntentScan(this);
			startActivityForResult(scanIntent, Constantes.RESULT_SCAN);
		}
	}
}
