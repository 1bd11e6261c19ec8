package com.bravodex.dinapaqreparto.services;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.Busqueda;
import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.LoginActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincFirmas;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.notificaciones.Notificaciones;
import com.bravodex.dinapaqreparto.sincronizacion.Sincronizacion;
import com.bravodex.dinapaqreparto.utils.ConexionSw;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.DinaException;
import com.bravodex.dinapaqreparto.utils.DinaUpdater;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Servicio;
import com.bravodex.dinapaqreparto.utils.SoapParser;
import com.bravodex.dinapaqreparto.utils.TipoParametro;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Services {
	
	private Configuracion cfg;
	private Handler controladorActualizarApp;
	private Handler controladorPeticiones;
	private Handler controladorSincronizacionAuto;
	private Handler controladorObtenerPosicion;
	private ProgressDialog pd;
	private SincronizacionAuto sincroAuto;
	private LocationListener listenerPosicion;
	
	private int tiempoTranscurridoEntrePeticiones;
	private static Services service;

	/**
	 * Establecemos la configuracion.
	 * @param cfg
	 */
	public void setCfg(Configuracion cfg) {
		this.cfg = cfg;
	}
	
	public static void removeInstance()
	{
		// After this, the next getInstance() builds a new instance and reloads the configuration.
		service = null;
	}
	/**
	 * Obtenemos el contexto de la actividad.
	 * @return
	 */
	public Context getContext()
	{
		// Depends on DinaActivity.getActivity() being non-null at call time, as do getActivity()
		// and every step that uses them.
		return DinaActivity.getActivity().getBaseContext();	
	}
	
	/**
	 * Obtenemos la actividad.
	 * @return
	 */
	public Activity getActivity()
	{
		return DinaActivity.getActivity();	
	}
	
	/**
	 * Actualizamos el handler de peticiones.
	 * @param controladorPeticiones
	 */
	private void setControladorPeticiones(Handler controladorPeticiones)
	{
		this.controladorPeticiones = controladorPeticiones;
	}
	
	/**
	 * Actualizamos el handler de actualizacion de la aplicacion.
	 * @param controladorActualizarApp
	 */
	private void setControladorActualizarApp(Handler controladorActualizarApp)
	{
		this.controladorActualizarApp = controladorActualizarApp;
	}
	
	/**
	 * Actualizamos el controladorObtenerPosicion
	 * @param controladorObtenerPosicion
	 */
	private void setControladorObtenerPosicion(Handler controladorObtenerPosicion)
	{
		this.controladorObtenerPosicion = controladorObtenerPosicion;
	}
	
	/**
	 * Actualizamos el handler de la sincronizacion automatica.
	 * @param controladorSincronizacionAuto
	 */
	private void setControladorSincronizacionAuto(Handler controladorSincronizacionAuto)
	{
		this.controladorSincronizacionAuto = controladorSincronizacionAuto;
	}
	
	/**
	 * Inicia el proceso que comprueba si hay una nueva version de la aplicacion disponible.
	 */
	public void startActualizarApp()
	{
		if(controladorActualizarApp==null)
		{
			controladorActualizarApp = new Handler();
		}
		controladorActualizarApp.post(actualizarApp);
	}
	
	/**
	 * Detiene el proceso que comprueba si hay una nueva version de la aplicacion disponible.
	 */
	private void stopActualizarApp()
	{
		if(actualizarApp!=null && controladorActualizarApp!=null)
		{
			actualizarApp.stop();
			controladorActualizarApp.removeCallbacks(actualizarApp);
		}
	}
	
	/**
	 * Iniciamos el control de peticiones con un retardo.
	 * @param retardo
	 */
	public void startControlPeticiones(long retardo)
	{
		// Requires arrancarHilos() first, because controladorPeticiones is only assigned there and
		// is not created here.
		controladorPeticiones.postDelayed(controlarPeticion, retardo);
	}
	
	/**
	 * Detenemos el control de peticiones.
	 */
	private void stopControlPeticiones()
	{
		if(controlarPeticion!=null && controladorPeticiones!=null)
		{
			controlarPeticion.stop();
			controladorPeticiones.removeCallbacks(controlarPeticion);
		}
	}
	
	/**
	 * Paramos la sincronizacion automatica.
	 */
	private void stopSincronizacionAuto()
	{
		if(sincronizarAuto!=null && controladorSincronizacionAuto!=null)
		{
			LogManager.getInstance().logInfo("Detenemos el servicio de sincronizacion automatica");
			sincronizarAuto.stop();
			controladorSincronizacionAuto.removeCallbacks(sincronizarAuto);
		}
	}
	
	
	/**
	 * Iniciamos la sincronizacion automatica.
	 * @param retardo
	 */
	private void startSincronizacionAuto(long retardo)
	{
		LogManager.getInstance().logInfo("Arrancamos el servicio de sincronizacion automatica que se lanzara en "+retardo+" ms");
		controladorSincronizacionAuto.postDelayed(sincronizarAuto, retardo);
	}
	
	/**
	 * Iniciamos la obtencion de coordenadas de geolocalacion.
	 * @param retardo
	 */
	private void startObtenerPosicion(long retardo)
	{
		controladorObtenerPosicion.postDelayed(obtenerPosicion, retardo);
	}
	
	/**
	 * Detenemos la obtencion de coordenadas de geolocalizacion.
	 */
	private void stopObtenerPosicion()
	{
		if(obtenerPosicion!=null && controladorObtenerPosicion!=null)
		{
			obtenerPosicion.stop();
			controladorObtenerPosicion.removeCallbacks(obtenerPosicion);
		}
	}
	
	/**
	 * Hilo que lanza la actualizacion de la aplicacion.
	 */
	private StopableRun actualizarApp = new StopableRun() {
		
		@Override
		public void execute() {
			LogManager.getInstance().logInfo("Actualizamos la aplicacion");
			// One-shot: it stops itself and does not repost, so each startActualizarApp() checks
			// for an update once.
			new DinaUpdater(getActivity(), cfg.getUrlDinaUpdater()).execute();
			stopActualizarApp();
			LogManager.getInstance().logInfo("terminamos de actualizar la aplicacion");
		}
	};
	
	/**
	 * Hilo que comprueba cada segundo el tiempo transcurrido hasta la ultima peticion de datos al servidor.
	 */
	private StopableRun controlarPeticion = new StopableRun() {
		
		@Override
		public void execute() {
			
			// Each pass adds one 1000 ms tick. With the default LapsoMinSincr of 30000, the count
			// reaches 31000 on the 31st tick, passes the limit, and the loop ends with the counter
			// back at 0.
			tiempoTranscurridoEntrePeticiones += 1000;
			
			if(tiempoTranscurridoEntrePeticiones > getTiempoVarGenConf("LapsoMinSincr", 30000))
			{
				//necesario limpiar el thread y poner el contador a 0.
				stopControlPeticiones();
				tiempoTranscurridoEntrePeticiones = 0;
				return;
			}

			//necesario limpiar el thread antes de lanzar otro
			stopControlPeticiones();
			
			// Reposted every 1000 ms. This delay must match the 1000 added above, or the elapsed
			// count drifts from real time.
			startControlPeticiones(1000);
		}
	};

	private StopableRun sincronizarAuto = new StopableRun() {
		
		@Override
		public void execute() {
			LogManager.getInstance().logInfo("Ejecutamos el servicio de sincro auto");
			// As before a manual sync: only the day's first sync goes without notifications.
			Constantes.ES_PRIMERA_NOTIFICACION = Busqueda.esPrimeraSincronizacionDia(getContext());
			// A new SincronizacionAuto is built on every pass because an AsyncTask can be executed
			// only once.
			sincroAuto = new SincronizacionAuto(Services.this.getActivity(), Services.this.getContext());
			sincroAuto.execute(cfg.getUrlConexion());
			// The acknowledgements of the shipments the sync brings are fetched after it (AsyncTask runs them in order).
			new SincronizacionAutoAcuses(getContext()).execute(cfg.getUrlConexion());
			
			LogManager.getInstance().logInfo("Reiniciamos el servicio de sincronizacion automatica");
			stopSincronizacionAuto();
			// execute() returns at once, so the next run is scheduled TSincrAuto after launch
			// (default 300000 ms, five minutes), not after completion.
			startSincronizacionAuto(getTiempoVarGenConf("TSincrAuto", Constantes.TIEMPO_SINCRONIZACION_AUTOMATICA));
		}
	};
	
	private StopableRun obtenerPosicion = new StopableRun() {
		
		@Override
		public void execute() {
			
			LogManager.getInstance().logInfo("Obteniendo coordenadas...");
			String latitud = null;
			String longitud = null;
			LocationManager locManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				//no esta activada la localizacion
				LogManager.getInstance().logWarning("No esta activada la localizacion de GPS.");
				// Opens the location settings screen. The step still reschedules below, so the
				// prompt repeats every FrecLocGPS interval while GPS stays off.
				Intent gpsOptionsIntent = new Intent(  android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        // NEW_TASK is required because the activity is started from the base context
		        // rather than from an Activity.
		        gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		        getContext().startActivity(gpsOptionsIntent);
   			}
			else
			{
				LogManager.getInstance().logInfo("Obtenemos el locationListener");
				LocationListener locationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						if(location!=null)
						{
							LogManager.getInstance().logInfo("Localizacion cambiada.");
						}
						else
						{
							LogManager.getInstance().logInfo("Localizacion no cambiada.");
						}
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
						LogManager.getInstance().logInfo("Location change.");
					}

					public void onProviderEnabled(String provider) {
						LogManager.getInstance().logInfo("Location enabled.");
					}

					public void onProviderDisabled(String provider) {
						LogManager.getInstance().logInfo("Location disabled.");
					}
				  };

				  if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					  //sin permisos de localizacion no continuamos
					  stopObtenerPosicion();
					  startObtenerPosicion(getTiempoVarGenConf("FrecLocGPS", Constantes.TIEMPO_RECUPERACION_COORDENADAS));
					  return;
				  }
				// Updates are requested at most every 30000 ms with no distance threshold. The
				// listener only logs; the stored position comes from getLastKnownLocation(), which
				// may be an earlier fix.
				if(listenerPosicion != null)
				{
					locManager.removeUpdates(listenerPosicion);
				}
				listenerPosicion = locationListener;
				locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 30000, 0, locationListener);
			      Location location = locManager.getLastKnownLocation( LocationManager.GPS_PROVIDER);
			      if(location!=null)
			      {
			    	latitud = location.getLatitude() + "";
			  		longitud = location.getLongitude() + "";
			  		LogManager.getInstance().logInfo("Posicion obtenida: " + latitud + ", " + longitud);
			  		// D_FEC uses device time plus the server offset, so stored times follow the
			  		// server clock. For example, an offset of 5000 ms turns a device time of
			  		// 10:00:00 into 10:00:05.
			  		ContentValues values = new ContentValues();
			  		values.put("V_LATITUD", latitud);
			  		values.put("V_LONGITUD", longitud);
			  		//Historico posicion: fecha + hora
		      		values.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis()+ cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
			  		PDACliente.getInstanceDBAdapterPosicionesGPS(getContext()).openForThread(true);
			  		long newRow = PDACliente.getInstanceDBAdapterPosicionesGPS(getContext()).insert( "SINC_POSICION_GPS", null, values);
			  		PDACliente.getInstanceDBAdapterPosicionesGPS(getContext()).close();
			  		// -1 means the row was not written. The position is only logged as lost, not
			  		// retried.
			  		if(newRow == -1)
			  		{
			  			LogManager.getInstance().logError("No se han guardado la posicion del repartidor");
			  		}
			      }
			      else
			      {
			  		LogManager.getInstance().logError("No se ha obtenido la geolocalizacion.");
			      }

			}
			
			stopObtenerPosicion();
			// Next reading comes after FrecLocGPS, default 60000 ms.
			startObtenerPosicion(getTiempoVarGenConf("FrecLocGPS", Constantes.TIEMPO_RECUPERACION_COORDENADAS));
			LogManager.getInstance().logInfo("terminamos de obtener coordenadas");
		}
	};

	/**
	 * Obtenemos la instancia de este Services.
	 * @return
	 */
	public static Services getInstance(){
		//comprobamos si ya existe la instancia
		if(service==null){
			LogManager.getInstance().logInfo("Creamos una nueva instancia de Services");
			// Created once and reused until removeInstance(). The configuration is taken from the
			// current DinaActivity at creation only.
			service = new Services();
			//cargamos la configuracion.
			service.setCfg(DinaActivity.getActivity().getConfiguracion());
			LogManager.getInstance().logInfo("Terminamos de crear la nueva instancia de Services");
		}
		return service;
	}
	
	
	/**
	 * Lanzamos cada uno de los handlers y hilos.
	 */
	public void arrancarHilos()
	{
		// A new Handler binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the main thread.
		service.setControladorActualizarApp(new Handler());
		
		service.setControladorPeticiones(new Handler());
		
		// Skipped while an earlier auto sync is pending or running, so two never overlap. In that
		// case the existing handler is kept.
		if (!isIniciadaSincroAuto())
		{
			LogManager.getInstance().logWarning("Iniciando sincronizacion automatica ");
			service.setControladorSincronizacionAuto(new Handler());
			startSincronizacionAuto(getTiempoVarGenConf("TSincrAuto", Constantes.TIEMPO_SINCRONIZACION_AUTOMATICA));
		}
		else
		{
			LogManager.getInstance().logWarning("Sincronizacion automatica ejecutandose ");
		}

		service.setControladorObtenerPosicion(new Handler());
		service.startObtenerPosicion(service.getTiempoVarGenConf("FrecLocGPS", Constantes.TIEMPO_RECUPERACION_COORDENADAS));
	}

	/**
	 * Obtenemos el valor de una variable general de configuracion.
	 * @return
	 */
	public long getTiempoVarGenConf(String nombDato, long valorPorDefecto) {
		
		// Starts at 0, so a stored value of 0 and a missing row both end in valorPorDefecto.
		long valor = 0;
		try
		{
			// VAR_GEN is read through the same adapter instance used for SINC_POSICION_GPS. It is
			// opened here and closed in finally on every path.
			PDACliente.getInstanceDBAdapterPosicionesGPS(getContext()).openForThread(false);
			Cursor cVarGen = PDACliente.getInstanceDBAdapterPosicionesGPS(getContext()).query(true, "VAR_GEN", new String[]{"V_VALOR"}, "V_NOM = ?", new String[]{nombDato}, null, null, null, null);
			//si hay registro leemos su valor
			if(cVarGen != null && cVarGen.getCount() > 0){
				cVarGen.moveToFirst();
				valor = cVarGen.getLong(cVarGen.getColumnIndex("V_VALOR"));
			}
			if(cVarGen != null) {
				cVarGen.close();
			}
		}
		catch (Exception e) {
			// On any exception valorPorDefecto is returned. The finally block still closes the
			// adapter.
			return valorPorDefecto;
		}
		finally
		{
			PDACliente.getInstanceDBAdapterPosicionesGPS(getContext()).close();
		}
		//si no hay valor usamos el de por defecto
		if(valor==0) {
			valor = valorPorDefecto;
		}
		
		return valor;
	}

	
	/**
	 * Cerramos los hilos de la aplicacion.
	 */
	public void finish()
	{
		LogManager.getInstance().logInfo("Finalizando hilos");
		LogManager.getInstance().logInfo("Finalizando notificaciones");
		
		NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Cancels every notification this app has shown, not only those from sync.
		notificationManager.cancelAll();
		LogManager.getInstance().logInfo("Finalizando localizacion GPS");
		// Loops are stopped and their callbacks removed before PDACliente.finish(), so no queued
		// step runs after it.
		stopObtenerPosicion();
		if(listenerPosicion != null)
		{
			((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listenerPosicion);
			listenerPosicion = null;
		}
		LogManager.getInstance().logInfo("Finalizando sincronizacion automatica");
		stopSincronizacionAuto();
		LogManager.getInstance().logInfo("Finalizando control de peticiones");
		stopControlPeticiones();
		PDACliente.finish();
		LogManager.getInstance().logInfo("Finalizado correctamente. ");
	}
	
	/**
	 * Obtenemos el tiempo transcurrido desde la ultima peticion.
	 * @return
	 */
	public int getTiempoTranscurridoUltPeticion() {
		
		// Milliseconds in steps of 1000, reset to 0 once LapsoMinSincr is passed.
		return tiempoTranscurridoEntrePeticiones;
		
	}
	
	/**
	 * Metodo que comprueba que avisos hay que mostrar al usuario en relacion con el estado de los datos recibidos en la sincronizacion.
	 * Si no hay error no mostramos ningun aviso.
	 * @param mostrarMensaje nos informa de si deseamos que se muestre un mensaje al usuario avisandole del error
	 * @return
	 */
	public boolean mostrarAvisos(Sincronizacion sincro, final boolean mostrarMensaje)
	{
		boolean mostrarIndicadorAviso = false;
		// The pending-sync indicator is updated on every call, independent of the warnings below.
		// UI changes go through runOnUiThread because this method is also called from the sync
		// worker thread.
		if(sincro.haySincronizacionesPendientes())
		{
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					ActionBar.setMostrarSincPendientes(true);
				}
			});

		}
		else
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					ActionBar.setMostrarSincPendientes(false);
				}
			});

		}
		// At most one of the three warnings is raised per call, in this priority: corrected
		// addresses, then unread messages, then unread pickups. Envios or recogidas to notify only
		// set the return value, with no UI change here.
		if(sincro.mostrarAvisoDireccionIncorrecta())
		{
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					ActionBar.mostrarDireccionesCorregidas(true);
					if(mostrarMensaje)
					{
			          	Funciones.mostrarMensajeAviso(getActivity().getLayoutInflater(), new Toast(Services.this.getContext()), "Tiene direcciones corregidas");
					}
				}
			});
			mostrarIndicadorAviso = true;
		}
		else
		{
			if(sincro.mostrarAvisoMensajes())
			{
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
 						ActionBar.mostrarMensajesPendientes(true);
 						if(mostrarMensaje)
 						{
 							Funciones.mostrarMensajeAviso(getActivity().getLayoutInflater(), new Toast(Services.this.getContext()), "Tiene mensajes sin leer");
 						}
					}
				});
				mostrarIndicadorAviso = true;
			}
			else
			{
				if(sincro.mostrarAvisoRecogidas())
				{
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
     						ActionBar.mostrarRecogidasPendientes(true);
     						if(mostrarMensaje)
     						{
     							Funciones.mostrarMensajeAviso(getActivity().getLayoutInflater(), new Toast(Services.this.getContext()), "Tiene recogidas sin leer");
     						}
						}
					});
					mostrarIndicadorAviso = true;
				}
				else
				{
					if(sincro.hayEnviosNotificar() || sincro.hayRecogidasNotificar())
					{
						mostrarIndicadorAviso = true;
					}
				}
			}
		}
		
		return mostrarIndicadorAviso;
	}

	/**
	 * Reconectamos con el servicio web para que nos proporcione un nuevo session id.
	 * @throws DinaException
	 */
	public void reConectar() throws DinaException {

		LogManager.getInstance().logInfo("Reconectando... ");
		// This local Configuracion hides the field cfg. The new session id and settings are
		// written through it, while cargarParametrosLogin() still reads the credentials from the
		// field.
		Configuracion cfg = new Configuracion(getContext());
		List<TipoParametro> parametros = cargarParametrosLogin();
		Servicio servicio = new Servicio(cfg.getUrlConexion(), "LoginMovilidad", parametros);
		LogManager.getInstance().logInfo("Sesion " + cfg.getSessionId());
		SoapObject resultado = new ConexionSw(servicio, null).execute();
		
		if(resultado!=null)
		{
			//obtenemos el resultado del login.
			String strResult = SoapParser.getString(resultado, "Result");
			
			//comprobamos si la respuesta es correcta
			if(strResult.equals("true"))
			{
				LogManager.getInstance().logInfo("NUEVO SESSION_ID");
				cfg.setSessionId(SoapParser.getString(resultado, "strSesion"));
				cfg.setPermitidoHacerLlamadas(Funciones.stringToBoolean(SoapParser.getString(resultado, "boLlamarPDA")));

				cfg.setUrlDinaUpdater(SoapParser.getString(resultado, "strURLApkTMobA"));

				//comprobamos la version de la base de datos indicada por el servicio web
				if("0.00.01".equals(SoapParser.getString(resultado, "strVersionTMobA")))
				{
					//dias que se permite estar sin sincronizar.
					int maxDiasNoSincronizar = SoapParser.getInt(resultado, "intNumDiasUltSinc");
					//si el valor no es mayor que 0 mantenemos el valor definido en la aplicacion.
					if(maxDiasNoSincronizar>0)
					{
						cfg.setDiasPermitidosSinSincronizar(maxDiasNoSincronizar);
					}
					//lanzamos la primera sincronizacion.
					if(!PDACliente.getInstanceSincronizacion(getContext(), getActivity()).execute(cfg.getUrlConexion()))
					{
						throw new DinaException("No se ha podido realizar la sincronizacion. ");
					}
					else
					{
						// Same stamp as a normal sync, written only when this first sync succeeds.
						cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis()+ cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
					}
				}
				else
				{
					// Any database version other than 0.00.01 ends the session: auto sync stops,
					// the server session is closed, and the user is sent back to login.
					LogManager.getInstance().logInfo(cfg.getSessionId() + " #reConectar: Finalizando sincronizaci\u00f3n autom\u00e1tica. ");
					Services.getInstance().stopSincronizacionAuto();
					
					try
					{
						LogManager.getInstance().logInfo(cfg.getSessionId() + " #reConectar: Finalizando sesion. ");
						//cerramos la sesion en el servidor.
						ConexionSw conexion = new ConexionSw(new Servicio(cfg.getUrlConexion(), "Logout", new ArrayList<TipoParametro>()), cfg.getSessionId());
						// A failed logout is only logged. The redirect to LoginActivity below
						// happens either way.
						conexion.execute();
					}
					catch (ActivityNotFoundException e)
					{
						LogManager.getInstance().logError(cfg.getSessionId() + " #reConectar: Sesion no finalizada. Activity no encontrada. ", e);
					}
					catch (NullPointerException e)
					{
						LogManager.getInstance().logError(cfg.getSessionId() + " #reConectar: Sesion no finalizada. Null pointer. ", e);
					}
					catch (DinaException e)
					{
						LogManager.getInstance().logError(cfg.getSessionId() + " #reConectar: Sesion no finalizada. " + e.getMessage(), e);
					}
					
					
					//si la version de la base de datos no es la esperada, se redirige el usuario a LoginActivity.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// CLEAR_TASK together with NEW_TASK empties the task, so LoginActivity becomes
					// its only activity and back does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					getActivity().startActivity(intent);
					getActivity().finish();
				}
			}
			else
			{
				// strError must be numeric, or parseInt throws NumberFormatException. Codes other
				// than 1, 2 and 3 return normally with no new session id.
				int intError = Integer.parseInt(SoapParser.getString(resultado, "strError"));

				if (intError==1)
					throw new DinaException(getContext().getResources().getString(R.string.error_usuario_clave));
				if (intError==2)
					throw new DinaException(getContext().getResources().getString(R.string.error_repartidor_activo));
				if (intError==3)
					throw new DinaException(getContext().getResources().getString(R.string.error_repartidor_acceso));
			}
		}
		else
		{
			// A null SOAP result means no connection was made; the service's own error text is
			// appended.
			throw new DinaException("No se ha podido realizar la conexion. " + servicio.getError());
		}
	}
	
	/**
	 * Cargamos los parametros necesarios para realizar el login.
	 * @return
	 */
	private List<TipoParametro> cargarParametrosLogin() {
		
		List<TipoParametro> parametros = new ArrayList<TipoParametro>();
		parametros.add(new TipoParametro("strCodRep",cfg.getUsuario()));
		parametros.add(new TipoParametro("strCodAge", cfg.getAgencia()));
		parametros.add(new TipoParametro("strPass", cfg.getPwdRepartidor()));
		return parametros;
	}

	/**
	 * Lanzamos la ejecucion del proceso de sincronizacion.
	 */
	public void sincronizar() {
		LogManager.getInstance().logInfo("Sincronizando datos... ");
		// Shown on the calling thread before the worker starts. It is not cancelable, so only
		// finaliza() closes it.
		pd = ProgressDialog.show(getActivity(), getContext().getResources().getString(R.string.espere), getContext().getResources().getString(R.string.sincronizar_datos), true, false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try{
					
					// execute() throws on failure, so finaliza() and the warnings are skipped on
					// that path and handled in the catch instead.
					this.execute();
					this.finaliza();
					// Sound and notifications run only when mostrarAvisos() reports something to
					// show and Constantes.ES_PRIMERA_NOTIFICACION is false.
					if(mostrarAvisos(PDACliente.getInstanceSincronizacion(Services.this.getContext(), Services.this.getActivity()),true) && !Constantes.ES_PRIMERA_NOTIFICACION)
					{
						//reproducimos el sonido de aviso
						MediaPlayer mp = MediaPlayer.create(Services.this.getContext(), R.raw.notification);
						mp.start();
						try {
							// Sleeps the worker thread for the clip length plus 10 ms so the
							// player is not released mid-sound. The UI thread is not blocked by
							// this wait.
							Thread.sleep(mp.getDuration() + 10);
							mp.release();
						} catch (InterruptedException e) {
							LogManager.getInstance().logInfo("Error al reproducir el sonido");
						}

						//mostramos la notificacion en la barra de notificaciones de Android.
						try {
							if(ActionBar.hayRecogidasPendientes())
							{
								Notificaciones.notificarRecogidas(Services.this.getContext(), getActivity());
							}
							if(ActionBar.hayMensajesPendientes())
							{
								Notificaciones.notificarMensajes(Services.this.getContext(), getActivity());
							}
							if(ActionBar.hayDireccionesCorregidas())
							{
								//mostramos notificacion direcciones erroneas corregidas.
								Notificaciones.notificarDireccionesIncorrectasCorregidas(Services.this.getContext(), getActivity(), ActionBar.getListaDireccionesCorregidas());
							}
							if(ActionBar.hayEnviosNotificar())
							{
								//mostramos la notificacion de envios sincronizados.
								Notificaciones.notificarEnviosSinc(Services.this.getContext(), getActivity(), ActionBar.getListEnviosNotificar());
							}
							if(ActionBar.hayRecogidasNotificar())
							{
								//mostramos la notificacion de recogidas sincronizadas.
								Notificaciones.notificarRecogidasSinc(Services.this.getContext(), getActivity(), ActionBar.getListRecogidasNotificar());
							}
							
						} catch (Exception e) {
							LogManager.getInstance().logError("Error ejecutando las notificaciones", e);
						}
					}
					
				}
				catch (final DinaException d) {
					
					LogManager.getInstance().logError("Error sincronizando datos.", d);
					// Routing here depends on the exact message text. "La sesion ha expirado" and
					// "No se ha podido realizar la sincronizacion. " (trailing space included)
					// must match what the throwers use, including execute() below and
					// reConectar().
					if(d.getMessage().equals("La sesion ha expirado"))
					{
						//la sesion ha expirado, por lo que reconectamos el repartidor con el servicio web y comprobamos el estado de los datos.
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
     							pd.setMessage("Sesion expirada. Reconectando...");
							}
						});
						try
						{
							reConectar();
						}
						catch (final DinaException e)
						{
							getActivity().runOnUiThread(new Runnable(){
								@Override
								public void run() {
		         					Funciones.mostrarMensajeError(getActivity().getLayoutInflater(), new Toast(Services.this.getContext()), "No se ha podido reconectar. " + e.getMessage());
								}
							});
						}
						this.finaliza();
					}
					else if(d.getMessage().equals("No se ha podido realizar la sincronizacion. "))
					{
						this.finaliza();
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
     							Funciones.mostrarMensajeError(getActivity().getLayoutInflater(), new Toast(Services.this.getContext()), "No se ha podido realizar la sincronizacion");
							}
						});
					}
					else
					{
						this.finaliza();
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
     							Funciones.mostrarMensajeError(getActivity().getLayoutInflater(), new Toast(Services.this.getContext()), "No se ha podido sincronizar los datos. " + d.getMessage());
							}
						});
					}
				}
			}
				
				/**
				 * Cerramos el dialogo de progreso.
				 */
				private void finaliza() {
					
					pd.dismiss();
				}
				
				/**
				 * Ejecutamos la sincronizacion de los datos.
				 */
				private void execute() throws DinaException{
					if(!PDACliente.getInstanceSincronizacion(getContext(), getActivity()).execute(cfg.getUrlConexion()))
					{
						throw new DinaException("No se ha podido realizar la sincronizacion. ");
					}
					else
					{
						// The last-sync stamp is written only after a successful sync, in device
						// time shifted by the server offset.
						cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis()+ cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
					}
				}
		}
		).start();
	}

	/**
	 * Comprobamos si hay informacion pendiente a sincronizar por algun error en las anteriores sincronizaciones.
	 * */
	public boolean comprobarSincronizacionPendiente() throws DinaException {
		
		LogManager.getInstance().logInfo("Comprobamos si la sincronizacion sigue pendiente por algun tipo de error...");
		boolean synPendiente = false;

		//comprobamos cada una de las tablas para saber si tienen contenido pendiente de sincronizar
		PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
		Cursor cSyncPendiente = null;
		try
		{
			//Select * From SINC_ENTREGA_ENVIOS
			cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_ENTREGA_ENVIOS", new String[]{SincEntregaEnvios.U_GUID}, null, null, null, null, null, null);
			
			//si el cursor tiene contenido
			cSyncPendiente.moveToFirst();
			// With DISTINCT on a single column, any row in the table still gives a count above 0.
			if(cSyncPendiente.getCount() > 0)
			{
				LogManager.getInstance().logInfo("Hay envios entregados pendientes de sincronizar.");
				synPendiente = true;
			}
			//cerramos el cursor ya que no lo necesitamos para nada
			cSyncPendiente.close();
		}
		catch (SQLException e)
		{
			LogManager.getInstance().logError("No se ha podido consultar SincEntregaEnvios. ", e);
		}
		LogManager.getInstance().logInfo("Encontrado SincEntregaEnvios: " + synPendiente);
		PDACliente.getInstanceDBAdapter(getContext()).close();
		
		//Si no hay sincronizacion pendiente de las entregas continuamos con las incidencias en entregas
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_ENVIOS_INCIDENCIA
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_ENVIOS_INCIDENCIA", new String[]{SincEnviosIncidencia.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay envios con incidencia pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincEnviosIncidencia. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincEnviosIncidencia: " + synPendiente);
		}
		
		
		//Si no hay sincronizacion pendiente continuamos con las incidencias en recogidas
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_RECOGIDAS_INCIDENCIA
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_RECOGIDAS_INCIDENCIA", new String[]{SincRecogidasIncidencia.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay recogidas con incidencia pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincRecogidasIncidencia. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincRecogidasIncidencia: " + synPendiente);
		}
		
		
		//Si no hay sincronizacion pendiente continuamos con las recogidas leidas
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_RECOGIDAS_LEIDAS
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_RECOGIDAS_LEIDAS", new String[]{SincRecogidasLeidas.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay recogidas leidas pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincRecogidasLeidas. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincRecogidasLeidas: " + synPendiente);
		}
		
		
		//Si no hay sincronizacion pendiente continuamos con las recogidas realizadas
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_RECOGIDAS_REALIZADAS
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_RECOGIDAS_REALIZADAS", new String[]{SincRecogidasRealizadas.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay recogidas realizadas pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincRecogidasRealizadas. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincRecogidasRealizadas: " + synPendiente);
		}
		
		
		//Si no hay sincronizacion pendiente continuamos con las imagenes de los sellos capturados
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_DOC_CAP
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_DOC_CAP", new String[]{SincDocCap.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay capturas de sellos pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincDocCap. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincDocCap: " + synPendiente);
		}
		
		//Si no hay sincronizacion pendiente continuamos con las firmas.
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_FIRMAS
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_FIRMAS", new String[]{SincFirmas.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay firmas pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincFirmas. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincFirmas: " + synPendiente);
		}
		
		
		//Si no hay sincronizacion pendiente continuamos con los mensajes enviados al servidor.
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_MENSAJES
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_MENSAJES", new String[]{"V_MENSAJE"}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay mensajes pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincMensajes. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincMensajes: " + synPendiente);
		}
		
		
		//Si no hay sincronizacion pendiente continuamos con los mensajes leidos.
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_MENSAJES_LEIDOS
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_MENSAJES_LEIDOS", new String[]{SincMensajesLeidos.U_GUID}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay mensajes leidos pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincMensajesLeidos. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincMensajesLeidos: " + synPendiente);
		}
		
		//Si no hay sincronizacion pendiente continuamos con las posiciones GPS.
		if(!synPendiente)
		{
			PDACliente.getInstanceDBAdapter(getContext()).openForThread(false);
			try
			{
				//Select * From SINC_POSICION_GPS
				cSyncPendiente = PDACliente.getInstanceDBAdapter(getContext()).query(true, "SINC_POSICION_GPS", new String[]{"V_LATITUD"}, null, null, null, null, null, null);
				
				//si el cursor tiene contenido
				cSyncPendiente.moveToFirst();
				if(cSyncPendiente.getCount() > 0)
				{
					LogManager.getInstance().logInfo("Hay posiciones gps pendientes de sincronizar.");
					synPendiente = true;
				}
				//cerramos el cursor ya que no lo necesitamos para nada
				cSyncPendiente.close();
			}
			catch (SQLException e)
			{
				LogManager.getInstance().logError("No se ha podido consultar SincPosicionGPS. ", e);
			}
			PDACliente.getInstanceDBAdapter(getContext()).close();
			LogManager.getInstance().logInfo("Encontrado SincPosicionGPS: " + synPendiente);
		}


		LogManager.getInstance().logInfo("Sincronizacion pendiente: " + synPendiente);
		return synPendiente;
	}

	/**
	 * Metodo que comprueba si esta pendiente o ejecutándose la sincronizacion automatica.
	 * @return
	 */
	private boolean isIniciadaSincroAuto()
	{
		if(sincroAuto!=null)
		{
			// A cancelled task counts as not started, whatever its status.
			if(sincroAuto.isCancelled())
			{
				LogManager.getInstance().logWarning("La sincronizacion automatica ha sido cancelada");
				return false;
			}

			LogManager.getInstance().logInfo("Comprobando estado sincronizacion automatica ");
			// PENDING or RUNNING means an auto sync is queued or active. FINISHED, or no task at
			// all, lets a new one start.
			if (sincroAuto.getStatus() == AsyncTask.Status.PENDING)
			{
				LogManager.getInstance().logWarning("SincroAuto pendiente ");
				return true;
			}
			else if (sincroAuto.getStatus() == AsyncTask.Status.RUNNING)
			{
				LogManager.getInstance().logWarning("SincroAuto ejecutandose ");
				return true;
			}
            else if (sincroAuto.getStatus() == AsyncTask.Status.FINISHED)
			{
				LogManager.getInstance().logWarning("SincroAuto finalizada ");
				return false;
			}
            else
			{
				LogManager.getInstance().logWarning("SincroAuto estado desconocido ");
			}
		}
		return false;
	}

	/**
	 * Metodo que comprueba si esta ejecutándose la sincronizacion automatica.
	 * @return
	 */
	public final boolean isEjecutandoseSincroAuto()
	{
		if(sincroAuto!=null)
		{
			// Unlike isIniciadaSincroAuto(), PENDING counts as not running here.
			if (sincroAuto.getStatus() == AsyncTask.Status.RUNNING)
			{
				LogManager.getInstance().logWarning("SincroAuto ejecutandose ");
				return true;
			}
			else
			{
				LogManager.getInstance().logWarning("SincroAuto no ejecutandose " + sincroAuto.getStatus());
			}
		}
		else
		{
			LogManager.getInstance().logError("SincroAuto null ");
		}
		return false;
	}

	/**
	 * abstract class StopableRun
	 * Esta clase nos permite instanciar un Runnable el cual podamos detener de forma segura sin tener que utilizar el metodo desaconsejado 
	 * stop() de la clase Thread.
	 *
	 */
	private abstract class StopableRun implements Runnable {
		
		/**
		 * Volatile so that a stop() called from another thread is seen by the loop in run().
		 */
		private volatile boolean mIsStopped = false;

		/**
		 * Runs execute() until stop() is called. Every concrete execute() here ends by calling its
		 * own stop method, so one post normally means one pass, and the next pass comes from
		 * postDelayed. Resetting the flag first lets the same instance be posted again after a
		 * stop.
		 */
		public void run() {
			// On initialise l'etat.
			setStopped(false);
			// On boucle tant que l'on a pas appeler la méthode stop.
			while (!this.mIsStopped) {
				
				execute();
			}

		}
		public abstract void execute();
		
		/**
		 * Make the thread stop with this method
		 */
		private void setStopped(boolean stopped) {
			if (this.mIsStopped != stopped) {
				this.mIsStopped = stopped;
			}
		}

		/**
		 * Permet de connaitre l'etat du thread en vue de son arret.
		 */
		public void stop() {
			setStopped(true);
		}
	 } 
}
