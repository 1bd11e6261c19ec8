/*
 * Runs the login screen: it fills agency, user and password from the stored configuration, and on
 * the enter tap it checks them and signs in through the "LoginMovilidad" SOAP call on a worker
 * thread behind a progress dialog. A successful answer stores the session data in the shared
 * configuration. The server version is then compared with "0.00.01": on a match MainActivity
 * opens, otherwise the new session is logged out and an update dialog is shown. onResume clears
 * the session values each time the screen shows, and a return with request code 6 reloads the
 * remembered fields.
 */
package com.bravodex.dinapaqreparto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.services.Services;
import com.bravodex.dinapaqreparto.utils.ConexionSw;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.DinaException;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Servicio;
import com.bravodex.dinapaqreparto.utils.SoapParser;
import com.bravodex.dinapaqreparto.utils.TipoParametro;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Keeps no login state of its own beyond the form; everything typed is copied into the
 * configuration object held by the base class, which later screens read.
 */
public class LoginActivity extends DinaActivity
{
	/**
	 * These fields are read again in abrirDatos after the server accepts the login, so their text
	 * at that moment is what gets stored as user and password.
	 */
	private EditText et_agencia, et_clave, et_usuario;
	private ImageView iv_entrar;
	/**
	 * Reset to empty before each attempt; written on the worker thread and read inside the UI
	 * runnable that shows the error. conectar also reuses it for the raw error code.
	 */
	private String strError;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		LogManager.getInstance ().logInfo ("Abriendo la actividad de login.");
		setActivity (this);
		setContentView (R.layout.activity_login);
		setActivity (this);
		// Must run before cargaConfiguracion at the end of onCreate and before any click handler,
		// since both read getConfiguracion.
		setConfiguracion (new Configuracion (this));
		// Created before the listeners are set, because both click handlers call Vibrate.execute.
		Vibrate.createInstance ((Vibrator) getSystemService (VIBRATOR_SERVICE));

		et_agencia = (EditText) findViewById (R.id.et_agencia);
		et_clave = (EditText) findViewById (R.id.et_clave);
		et_usuario = (EditText) findViewById (R.id.et_usuario);
		iv_entrar = (ImageView) findViewById (R.id.iv_entrar);

		// Opens the configuration screen for a result; the return comes back through
		// onActivityResult.
		findViewById (R.id.tv_configuracion).setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				Vibrate.execute ();
				Intent intent = new Intent (getBaseContext (), ConfigActivity.class);
				intent.putExtra ("LIST_ACTIVITY", "NAV_CONFIGURACION_ACTIVITY");
				startActivityForResult (intent, Constantes.RESULT_CONFIG);
			}
		});

		iv_entrar.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				Vibrate.execute ();
				// login only runs when the permission check returns true; otherwise this tap does
				// nothing more.
				if ( Funciones.compruebaPermisosApp (LoginActivity.this, true, null))
					login ();
			}
		});

		cargaConfiguracion ();
	}

	/**
	 * Clears all three fields first so values already on screen do not stay when remembering is
	 * off. Agency and user are restored only when isRecordarCodigo is set, and the password only
	 * when both flags are set. Example: code remembered, password not, gives agency and user
	 * filled and an empty password.
	 */
	private void cargaConfiguracion ()
	{
		et_agencia.setText ("");
		et_clave.setText ("");
		et_usuario.setText ("");

		if (getConfiguracion ().isRecordarCodigo ())
		{
			et_agencia.setText (getConfiguracion ().getAgencia ());
			et_usuario.setText (getConfiguracion ().getUsuario ());

			if (getConfiguracion ().isRecordarClave ())
				et_clave.setText (getConfiguracion ().getClave ());
		}
		et_agencia.requestFocus ();
	}

	/**
	 * Copies the form into the configuration before checking it, then stops at the first empty
	 * value, so only one error toast is shown. The database name joins agency and user: agency
	 * "A1" and user "R7" give "A1R7.db". A value made only of spaces counts as empty.
	 */
	private void login ()
	{
		LogManager.getInstance ().logInfo ("Hacemos login");
		getConfiguracion ().setAgencia (et_agencia.getText ().toString ());
		getConfiguracion ().setUsuario (et_usuario.getText ().toString ());
		getConfiguracion ().setPwdRepartidor (et_clave.getText ().toString ());
		getConfiguracion ().setNombreBd (et_agencia.getText ().toString () + et_usuario.getText ().toString () + ".db");

		LogManager.getInstance ().logInfo ("LOGIN COD_AGENCIA: " + getConfiguracion ().getAgencia ());
		LogManager.getInstance ().logInfo ("LOGIN COD_REPARTIDOR: " + getConfiguracion ().getUsuario ());

		if (getConfiguracion ().getAgencia () == null || getConfiguracion ().getAgencia ().trim ().equals (""))
		{
			Funciones.mostrarMensajeError (getLayoutInflater (), new Toast (getBaseContext ()), getResources ().getString (R.string.error_agencia_incorrecta));
			return;
		}
		if (getConfiguracion ().getUsuario () == null || getConfiguracion ().getUsuario ().trim ().equals (""))
		{
			Funciones.mostrarMensajeError (getLayoutInflater (), new Toast (getBaseContext ()), getResources ().getString (R.string.error_repartidor_incorrecto));
			return;
		}
		if (getConfiguracion ().getPwdRepartidor () == null || getConfiguracion ().getPwdRepartidor ().trim ().equals (""))
		{
			Funciones.mostrarMensajeError (getLayoutInflater (), new Toast (getBaseContext ()), getResources ().getString (R.string.error_clave_incorrecta));
			return;
		}
		if (getConfiguracion ().getNombreBd () == null || getConfiguracion ().getNombreBd ().trim ().equals (""))
		{
			Funciones.mostrarMensajeError (getLayoutInflater (), new Toast (getBaseContext ()), getResources ().getString (R.string.error_crear_bd));
			return;
		}

		String mensaje = getResources ().getString (R.string.identificar_repartidor);
		// Indeterminate and not cancelable, so the user cannot close it; the worker thread
		// dismisses it on both the success and the error path.
		final ProgressDialog pd = ProgressDialog.show (this, getResources ().getString (R.string.espere), mensaje, true, false);
		strError = "";

		// The SOAP call runs off the main thread because Android does not allow network access on
		// the UI thread.
		new Thread (new Runnable ()
		{
			@Override
			public void run ()
			{
				try
				{
					conectar ();
					// Reached after conectar has either started MainActivity or posted the update
					// dialog.
					pd.dismiss ();
				}
				catch (DinaException e)
				{
					pd.dismiss ();
					// Stored in the field so the inner UI runnable can read the message.
					strError = e.getMessage ();
					runOnUiThread (new Runnable ()
					{
						@Override
						public void run ()
						{
							Funciones.mostrarMensajeError (getLayoutInflater (), new Toast (getApplicationContext ()), strError);
						}
					});
				}
			}

			// Sends the login with no session id, since none exists yet. A null answer becomes a
			// DinaException carrying the service error text, and the catch in run shows it.
			private void conectar () throws DinaException
			{
				Servicio servicio = new Servicio (getConfiguracion ().getUrlConexion (), "LoginMovilidad", cargarParametrosLogin ());
				SoapObject respuesta = new ConexionSw (servicio, null).execute ();

				if (respuesta == null)
					throw new DinaException (getResources ().getString (R.string.error_establecer_conexion) + ". " + servicio.getError ());

				if (SoapParser.getString (respuesta, "Result").equals ("true"))
				{
					// The session id stored here is reused just below by the Logout call when the
					// versions differ.
					getConfiguracion ().setSessionId (SoapParser.getString (respuesta, "strSesion"));
					LogManager.getInstance ().logInfo ("Sesion iniciada.");
					getConfiguracion ().setUrlDinaUpdater (SoapParser.getString (respuesta, "strURLApkTMobA"));
					getConfiguracion ().setPermitidoHacerLlamadas (Funciones.stringToBoolean (SoapParser.getString (respuesta, "boLlamarPDA")));
					getConfiguracion ().setNomUsuarioIdentificado (SoapParser.getString (respuesta, "strNomRep"));
					// Final so the UI runnable can put it into the update message.
					final String version = SoapParser.getString (respuesta, "strVersionTMobA");
					//Sólo se entra si la versión del servidor coincide con la de la aplicación.
					if ("0.00.01".equals (version))
					{
						// Only a positive day count replaces the stored one; zero or a negative
						// value keeps the current setting.
						int i = SoapParser.getInt (respuesta, "intNumDiasUltSinc");
						if (i > 0)
							getConfiguracion ().setDiasPermitidosSinSincronizar (i);

						// Called on the worker thread; it starts MainActivity.
						abrirDatos ();
					}
					else
					{
						// Closes the session that was just opened, using the stored id and an
						// empty parameter list. Failures are only logged, so the update dialog
						// below is still shown.
						try
						{
							LogManager.getInstance ().logInfo ("#login: Finalizando sesion. ");
							new ConexionSw (new Servicio (getConfiguracion ().getUrlConexion (), "Logout", new ArrayList<TipoParametro> ()), getConfiguracion ().getSessionId ()).execute ();
						}
						catch (ActivityNotFoundException e)
						{
							LogManager.getInstance ().logError ("#login: Sesion no finalizada. Activity no encontrada. ", e);
						}
						catch (NullPointerException e)
						{
							LogManager.getInstance ().logError ("#login: Sesion no finalizada. Null pointer. ", e);
						}
						catch (DinaException e)
						{
							LogManager.getInstance ().logError ("#login: Sesion no finalizada. " + e.getMessage (), e);
						}

						runOnUiThread (new Runnable ()
						{
							@Override
							public void run ()
							{
								// Built on the UI thread with the activity the base class holds as
								// context; the positive button starts the app update through
								// Services.
								AlertDialog dialog = new AlertDialog.Builder (DinaActivity.getActivity ()).create ();
								dialog.setTitle (getResources ().getString (R.string.actualizacion_automatica_disponible));
								dialog.setMessage (String.format (getResources ().getString (R.string.actualizacion_necesaria_obligatoria), version));
								dialog.setButton (DialogInterface.BUTTON_POSITIVE, getResources ().getString (R.string.actualizar), new DialogInterface.OnClickListener ()
								{
									public void onClick (DialogInterface dialog, int which)
									{
										Services.getInstance ().startActualizarApp ();
									}
								});
								dialog.setIcon (R.drawable.ic_men_aviso);
								dialog.show ();
							}
						});
					}
				}
				else
				{
					// On failure the server field holds a numeric code; it is parsed and codes 1,
					// 2 and 3 each map to their own message, which the catch in run shows.
					strError = SoapParser.getString (respuesta, "strError");
					int i = Integer.parseInt (strError);
					if (i == 1) //Usuario o clave incorrectos.
						throw new DinaException (getResources ().getString (R.string.error_usuario_clave));
					else if (i == 2) //El Repartidor ya esta activo. Desloguearlo en la aplicacion móvil.
						throw new DinaException (getResources ().getString (R.string.error_repartidor_activo));
					else if (i == 3) //El Repartidor no tiene acceso a la aplicación móvil.
						throw new DinaException (getResources ().getString (R.string.error_repartidor_acceso));
				}
			}

			// Builds the parameters in the order rep code, agency code, password, taking the
			// values login has just copied into the configuration.
			private List<TipoParametro> cargarParametrosLogin ()
			{
				List<TipoParametro> lista = new ArrayList<TipoParametro> ();
				lista.add (new TipoParametro ("strCodRep", getConfiguracion ().getUsuario ()));
				lista.add (new TipoParametro ("strCodAge", getConfiguracion ().getAgencia ()));
				lista.add (new TipoParametro ("strPass", getConfiguracion ().getPwdRepartidor ()));
				return lista;
			}
		}).start ();
	}

	private void abrirDatos ()
	{
		// Writes the device maker, model, build number and Android version to the log for each
		// successful login.
		LogManager.getInstance ().logInfo ("Dispositivo. Marca: " + Build.MANUFACTURER  //Dispositivo - Marca
				+ " | Modelo: " + Build.MODEL //Dispositivo - Modelo
				+ " | Núm.Compilación: " + Build.DISPLAY //Dispositivo - Número de compilación
				+ " | vAndroid: " + Build.VERSION.RELEASE); //Dispositivo - Versión Android

		// Calls Services.removeInstance before storing the credentials and starting MainActivity.
		Services.removeInstance ();

		// Stores the field text as the identified user and as the password that cargaConfiguracion
		// restores when remembering it is enabled.
		getConfiguracion ().setCodUsuarioIdentificado (et_usuario.getText ().toString ()); //Guardamos el código de usuario que se intenta identificar.
		getConfiguracion ().setUsuario (et_usuario.getText ().toString ());
		getConfiguracion ().setClave (et_clave.getText ().toString ());

		Intent intent = new Intent (getBaseContext (), MainActivity.class);
		intent.putExtra ("LIST_ACTIVITY", "NAV_MAIN_ACTIVITY");
		// Waits for a result; onActivityResult reloads the form when the request code is 6.
		startActivityForResult (intent, Constantes.RESULT_MAIN);
	}

	@Override
	protected void onResume ()
	{
		// Runs after onCreate and on every return to this screen, so session id, database name and
		// identified user are cleared whenever the login screen shows.
		super.onResume ();
		Funciones.compruebaPermisosApp (this, false, null);

		//Limpiamos los campos.
		getConfiguracion ().setSessionId ("");
		getConfiguracion ().setNombreBd ("");
		getConfiguracion ().setCodUsuarioIdentificado ("");
		getConfiguracion ().setNomUsuarioIdentificado ("");
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults)
	{
		// Every case only logs whether the first permission in the result was granted; no case
		// changes the flow. An empty result array, which a cancelled request gives, counts as
		// denied.
		super.onRequestPermissionsResult (requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case Constantes.REQUEST_WRITE_EXTERNAL_STORAGE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					LogManager.getInstance ().logInfo ("REQUEST_WRITE_EXTERNAL_STORAGE permiso concedido");
				}
				else
				{
					LogManager.getInstance ().logInfo ("REQUEST_WRITE_EXTERNAL_STORAGE permiso denegado");
				}
				break;
			case Constantes.REQUEST_READ_EXTERNAL_STORAGE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					LogManager.getInstance ().logInfo ("REQUEST_READ_EXTERNAL_STORAGE permiso concedido");
				}
				else
				{
					LogManager.getInstance ().logInfo ("REQUEST_READ_EXTERNAL_STORAGE permiso denegado");
				}
				break;
			case Constantes.REQUEST_CALL_PHONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					LogManager.getInstance ().logInfo ("REQUEST_CALL_PHONE permiso concedido");
				}
				else
				{
					LogManager.getInstance ().logInfo ("REQUEST_CALL_PHONE permiso denegado");
				}
				break;
			case Constantes.REQUEST_ACCESS_FINE_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					LogManager.getInstance ().logInfo ("REQUEST_ACCESS_FINE_LOCATION permiso concedido");
				}
				else
				{
					LogManager.getInstance ().logInfo ("REQUEST_ACCESS_FINE_LOCATION permiso denegado");
				}
				break;
			case Constantes.REQUEST_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					LogManager.getInstance ().logInfo ("REQUEST_CAMERA permiso concedido");
				}
				else
				{
					LogManager.getInstance ().logInfo ("REQUEST_CAMERA permiso denegado");
				}
				break;
			case Constantes.REQUEST_ACCESS_COARSE_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					LogManager.getInstance ().logInfo ("REQUEST_ACCESS_COARSE_LOCATION permiso concedido");
				}
				else
				{
					LogManager.getInstance ().logInfo ("REQUEST_ACCESS_COARSE_LOCATION permiso denegado");
				}
				break;
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult (requestCode, resultCode, intent);
		// Points the base class back at this activity, since the dialog in conectar takes its
		// context from it.
		setActivity (this);

		//El usuario ha hecho logout.
		if (requestCode == 6)
		{
			// Android calls this before onResume, so the database name and user logged here are
			// still the values from before onResume clears them.
			LogManager.getInstance ().logInfo ("Se ha hecho logout: "
					+ getConfiguracion ().getNombreBd () + " "
					+ getConfiguracion ().getUsuario () + " " + getConfiguracion ().getCodUsuarioIdentificado ());
			// Reloads the form from the configuration, following the remember flags.
			cargaConfiguracion ();
		}
	}
}
