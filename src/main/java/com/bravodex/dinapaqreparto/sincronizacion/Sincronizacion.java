/*
 * Runs one synchronisation round between the local database and a SOAP service. It checks how long
 * it has been since the last round, and wipes the local tables when that is past the allowed days.
 * It then stores the device-to-server clock offset and prunes old rows. Next it sends one SincPDA3
 * request carrying every pending outgoing node and applies the server's reply, and after that
 * sends images one request each. Each reply is parsed into the xmlHandler field, which
 * realizarOperaciones reads to delete, insert or update rows and to fill the static notification
 * lists on ActionBar. Callers read the boolean flags set along the way through the public getters.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.MainActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.DetalleIncidencias;
import com.bravodex.dinapaqreparto.entidades.DireccionesCorregidas;
import com.bravodex.dinapaqreparto.entidades.Entidad;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.EnviosNotificar;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.RecogidasNotificar;
import com.bravodex.dinapaqreparto.entidades.RepMensajes;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepEnvio;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepRecogida;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincDocCapRec;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincFirmas;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.entidades.SisVersion;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.services.Services;
import com.bravodex.dinapaqreparto.utils.ConexionSw;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.DinaException;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Servicio;
import com.bravodex.dinapaqreparto.utils.SoapParser;
import com.bravodex.dinapaqreparto.utils.TipoParametro;
import com.bravodex.dinapaqreparto.utils.XMLHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One instance is meant to be reused across rounds. Callers read the flag fields through the
 * getters after execute returns. setContext and setActivity swap the references used for battery
 * registration, string resources, the device id and posts to the UI thread.
 */
public class Sincronizacion {

	private Context context;
	private DBAdapter dbAdapter;
	private Activity activity;
	private Configuracion cfg;
	/**
	 * Holds the parsed server reply. parseXml replaces it on every call, and realizarOperaciones
	 * and the comprobarRegistros methods read its lists, so they must run only after parseXml has
	 * succeeded for the reply being applied. It is null before the first parse.
	 */
	private XMLHandler xmlHandler;

	/**
	 * Snapshot of the U_GUID values of envios and recogidas still open locally, rebuilt by
	 * ComprobarListaReparto at the start of each realizarOperaciones. Deletes and updates consult
	 * it to decide whether a notice is queued. It is null until the first rebuild, so those
	 * methods depend on that call order.
	 */
	private List<String> listaRepartos;

	/**
	 * Battery band from calcularNivelBateria: 1 to 5, -1 when the broadcast lacks level or scale,
	 * and 0 before any reading. It is volatile because batteryLevelReceiver writes it from its
	 * onReceive callback, which Android runs on the main thread, while execute reads it when
	 * building the request parameters.
	 */
	private volatile int iNivelBateria;

	/**
	 * Decides in crearNodoOrden whether the ORDEN_REP node is sent. It is only reassigned when
	 * SIS_TAREAS returns a row, so with no OrdenRep row it keeps the value from the previous call.
	 */
	private Boolean subirReparto = false;

	/**
	 * Recomputed by comprobarSincronizacionPendiente at the end of each execute that reaches its
	 * finally block. True means at least one outgoing table still holds rows or could not be read.
	 * setHaySincronizacionesPendientes lets callers force it.
	 */
	private boolean boSincPendiente;
	/**
	 * These three notice flags are cleared by reiniciarVariables at the start of execute and only
	 * ever set to true during realizarOperaciones. The setters let the UI clear a notice once it
	 * has been shown.
	 */
	private boolean boAvisoRecogidas;
	private boolean boAvisoMensajes;
	private boolean boAvisoDireccionIncorrecta;

	/**
	 * Set when a shipment entry is added to the ActionBar notification list during
	 * comprobarRegistrosBorrar or comprobarRegistrosActualizar. It is cleared with the other flags
	 * at the start of execute.
	 */
	private boolean boEnviosNotificar;

	/**
	 * Counterpart of boEnviosNotificar for the ActionBar list of recogida notices.
	 */
	private boolean boRecogidasNotificar;

	/**
	 * Only the context is used right away, to build the Configuracion that later supplies the
	 * session id, the allowed days without sync and the stored clock offset.
	 */
	public Sincronizacion(Context context, DBAdapter dbAdapter,
			Activity activity) {
		this.context = context;
		this.dbAdapter = dbAdapter;
		this.activity = activity;
		cfg = new Configuracion(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean haySincronizacionesPendientes() {
		return boSincPendiente;
	}

	public boolean mostrarAvisoMensajes() {
		return boAvisoMensajes;
	}

	public void setMostrarAvisoMensajes(boolean boMostrar) {
		boAvisoMensajes = boMostrar;
	}

	public boolean mostrarAvisoRecogidas() {
		return boAvisoRecogidas;
	}

	public void setMostrarAvisoRecogidas(boolean boMostrar) {
		boAvisoRecogidas = boMostrar;
	}

	public boolean mostrarAvisoDireccionIncorrecta() {
		return boAvisoDireccionIncorrecta;
	}

	public void setMostrarAvisoDireccionIncorrecta(boolean boMostrar) {
		boAvisoDireccionIncorrecta = boMostrar;
	}

	public boolean hayEnviosNotificar() {
		return boEnviosNotificar;
	}

	public boolean hayRecogidasNotificar() {
		return boRecogidasNotificar;
	}

	/**
	 * Returns true once the data request has been sent and applied. sincronizaImagenes either
	 * returns true or throws, and a throw there skips its assignment, so resultado keeps the true
	 * from the data step. A data failure throws into the catch before images are tried, leaving
	 * false. Example: data applied and the second image rejected gives true; clock request refused
	 * gives false. comprobarFechaHora runs before the try, so its failure reaches the caller and
	 * skips the finally block.
	 */
	public boolean execute(String ws_sincro) throws DinaException {
		// Clears the notice flags first so the getters report only what this round finds.
		reiniciarVariables();

		// Read before any request is built, because cargarParametrosSincronizacion sends
		// iNivelBateria with every SincPDA3 call.
		setNivelBateria();
		// May wipe all local tables when the last sync is too old. This happens before pending
		// rows are gathered, so wiped rows are never sent.
		comprobarFechaHora(ws_sincro);

		boolean resultado = false;
		try {

			try {

				// The clock offset must be stored before realizarOperaciones, because
				// actualizarFechaYHoraUltimaSincro adds it to the device time. A failure here
				// throws straight into the catch below, so nothing is deleted, sent or received in
				// this round.
				sincronizarFechaYHora(ws_sincro);
				// Runs only after the server answered the clock request, so old rows are pruned
				// only when the service answered.
				borrarDatosAnteriores();

				LogManager.getInstance().logInfo("Sincronizando datos...");
				resultado = sincronizaDatos(ws_sincro);
				LogManager.getInstance().logInfo(
						"Datos sincronizados " + resultado);

				LogManager.getInstance().logInfo("Sincronizando imagenes...");
				// If sincronizaImagenes throws, this assignment never happens and resultado keeps
				// the data step's true. When it returns, it can only return true.
				resultado = sincronizaImagenes(ws_sincro) && resultado;
				LogManager.getInstance().logInfo(
						"Imagenes sincronizadas " + resultado);

			} catch (Exception ex) {
				// The session-expired case is recognised only by this exact message text. The
				// service reconnects, but this round is not retried.
				if ("La sesion ha expirado".equals(ex.getMessage())) {
					try {
						Services.getInstance().reConectar();
					} catch (DinaException e) {
						LogManager.getInstance().logError(
								"La sesion ha expirado y no se ha podido volver a conectar",
								e, true);
					}
				} else {
					LogManager.getInstance().logError(
							context.getString(R.string.error_sincronizar), ex,
							true);
				}
			}
		} finally {
			try {
				// Runs even when the round failed, so the pending flag reflects what is still
				// queued locally after whatever was applied.
				comprobarSincronizacionPendiente();
				// actualizaDatosMenu is posted with runOnUiThread so it runs on the main thread
				// whichever thread called execute. execute does not wait for it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity instanceof MainActivity)
							((MainActivity) activity).actualizaDatosMenu();
					}
				});
			} catch (Exception e) {
				LogManager
						.getInstance()
						.logError(
								"No se ha podido comprobar si si hay datos pendientes de sincronizar",
								e);
			}
		}
		return resultado;
	}

	/**
	 * boSincPendiente is left alone here because the finally block of execute recomputes it.
	 */
	private void reiniciarVariables() {
		LogManager.getInstance().logInfo("Reiniciando variables... ");
		boAvisoRecogidas = false;
		boAvisoMensajes = false;
		boAvisoDireccionIncorrecta = false;
		boEnviosNotificar = false;
		boRecogidasNotificar = false;
		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Registered by setNivelBateria for the sticky ACTION_BATTERY_CHANGED broadcast. It removes
	 * itself on its first delivery, so each registration yields one update of iNivelBateria.
	 */
	private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LogManager.getInstance().logInfo("Recuperando nivel de bateria...");
			// Unregistering on the first delivery keeps the receiver from staying attached between
			// rounds, since setNivelBateria registers it again at every execute.
			context.unregisterReceiver(this);
			iNivelBateria = calcularNivelBateria(intent);
		}
	};

	/**
	 * Turns the raw level into a percentage with integer division and then into a band of width
	 * 20. Example: level 37 of scale 100 gives 37, band 2; level 150 of scale 200 gives 75, band
	 * 4; exactly 80 gives band 5. A negative level or a scale of zero or less, including the -1
	 * defaults for missing extras, returns -1.
	 */
	private int calcularNivelBateria(Intent intent) {
		int rawlevel = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		int nivel = -1;
		// el nivel se convierte a un tramo de 1 a 5
		if (rawlevel >= 0 && scale > 0) {
			// Multiplying before dividing keeps precision. Level 39 of scale 50 gives 3900 / 50 =
			// 78, band 4, whereas dividing first would give 0 and band 1.
			nivel = rawlevel * 100 / scale;
			if (nivel < 20)
				nivel = 1;
			else if (nivel < 40)
				nivel = 2;
			else if (nivel < 60)
				nivel = 3;
			else if (nivel < 80)
				nivel = 4;
			else
				nivel = 5;
		}
		return nivel;
	}

	/**
	 * registerReceiver returns the current sticky battery intent, so the level is set
	 * synchronously here, and the receiver may set it again when the broadcast is delivered. A
	 * null return leaves the previous value in place.
	 */
	private void setNivelBateria() {
		LogManager.getInstance().logInfo("Establecemos el nivel de bateria");
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		Intent intent = context.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
		if (intent != null)
			iNivelBateria = calcularNivelBateria(intent);
		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * An empty or missing FecUltSinc value skips the age check, as happens on first use or after
	 * borrarTablasLocales emptied VAR_GEN. The pattern MM/dd/yyyy HH:mm:ss must match the one
	 * actualizarFechaYHoraUltimaSincro writes.
	 */
	private void comprobarFechaHora(String ws_sincro) throws DinaException {
		LogManager.getInstance().logInfo(
				"Comprobando fecha y hora en " + ws_sincro + " ...");
		String fecha = getFechaUltimaSincronizacion();
		if (fecha != null && !fecha.trim().equals(""))
			comprobarDiasSinSincronizar(Funciones.stringToDate(fecha,
					"MM/dd/yyyy HH:mm:ss"));
		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Returns the first V_VALOR for FecUltSinc, or an empty string when there is no row. Any
	 * failure is logged and rethrown with a fixed message, which escapes execute because this runs
	 * before its try.
	 */
	private String getFechaUltimaSincronizacion() throws DinaException {
		LogManager.getInstance().logInfo(
				"Obteniendo la fecha de la ultima sincronizacion...");
		String result = "";
		try {
			// Opened with false, the flag this class passes before queries. The finally block
			// closes it whether or not the read worked.
			dbAdapter.openForThread(false);
			Cursor c = dbAdapter.query(true, "VAR_GEN",
					new String[] { "V_VALOR" }, "V_NOM = 'FecUltSinc'", null,
					null, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = c.getString(c.getColumnIndex("V_VALOR"));
			}

			c.close();
			LogManager.getInstance().logInfo("Hecho.");
		} catch (Exception ex) {
			String sError = "No se ha obtenido la fecha de la ultima sincronizacion";
			LogManager.getInstance().logError(sError, ex);
			throw new DinaException(sError);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}
		return result;
	}

	/**
	 * Compares the day difference from Funciones.restarFechas with the configured limit using a
	 * strict greater-than. Example: with 3 allowed days, a difference of 3 keeps the data and 4
	 * wipes every local table before the round continues.
	 */
	private void comprobarDiasSinSincronizar(Date fechaUltimaSincronizacion) {
		LogManager.getInstance().logInfo(
				"Comprobando dias sin sincronizar...");
		int restarFechas = Funciones.restarFechas(fechaUltimaSincronizacion,
				Funciones.getFechaHoy());
		LogManager.getInstance().logInfo(
				restarFechas + " dias, permitidos " + cfg.getDiasPermitidosSinSincronizar());
		if (restarFechas > cfg.getDiasPermitidosSinSincronizar())
			borrarTablasLocales();
		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Each table is emptied in its own open, delete and close block, so a failure on one table is
	 * logged and the rest are still emptied. A null where clause deletes every row. Deleting
	 * VAR_GEN also drops FecUltSinc, so it stays absent until actualizarFechaYHoraUltimaSincro
	 * inserts it again at the end of a successful data round.
	 */
	private void borrarTablasLocales() {
		LogManager.getInstance().logInfo("Borrando tablas locales...");

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("DETALLE_INCIDENCIAS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla DETALLE_INCIDENCIAS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("ENVIOS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla ENVIOS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("MSG_PRED", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla MSG_PRED";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("REP_MENSAJES", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla REP_MENSAJES";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("RECOGIDAS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla RECOGIDAS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_FIRMAS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_FIRMAS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_ENTREGA_ENVIOS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_ENTREGA_ENVIOS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_ENVIOS_INCIDENCIA", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_ENVIOS_INCIDENCIA";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_RECOGIDAS_INCIDENCIA", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_RECOGIDAS_INCIDENCIA";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_RECOGIDAS_LEIDAS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_RECOGIDAS_LEIDAS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_RECOGIDAS_REALIZADAS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_RECOGIDAS_REALIZADAS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_MENSAJES", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_MENSAJES";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_MENSAJES_LEIDOS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_MENSAJES_LEIDOS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_POSICION_GPS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_POSICION_GPS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SINC_DOC_CAP", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SINC_DOC_CAP";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SIS_VAR", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SIS_VAR";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			// Emptying SIS_VERSION leaves crearNodoCons with no rows, so the next CONS node
			// carries no version elements.
			dbAdapter.delete("SIS_VERSION", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SIS_VERSION";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("TIPO_ESTADOS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla TIPO_ESTADOS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("TIPO_INCIDENCIAS", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla TIPO_INCIDENCIAS";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			// VAR_GEN also holds the state codes that several later queries look up by name, such
			// as EstAsigRep and EstCrearInci. Those lookups match nothing until the table is
			// filled again.
			dbAdapter.delete("VAR_GEN", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla VAR_GEN";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		try {
			dbAdapter.openForThread(true);
			dbAdapter.delete("SIS_VAR_ADM", null, null);
		} catch (Exception ex) {
			String sError = "No se ha podido borrar la tabla SIS_VAR_ADM";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Calls SincFechaHora and stores in Configuracion the millisecond difference between the
	 * device clock and the server time, as computed by Funciones.restarFechasMiliSegundos. Every
	 * failure is rethrown as the checked exception. A null reply or an unparseable date carries
	 * the service error text, and a checked exception from the call keeps its own message.
	 */
	private void sincronizarFechaYHora(String ws_sincro) throws DinaException {
		LogManager.getInstance().logInfo(
				cfg.getSessionId()
						+ " Sincronizando la fecha y la hora con la del servidor...");
		Servicio servicio = new Servicio(ws_sincro, "SincFechaHora");
		ConexionSw conexionSw = new ConexionSw(servicio, cfg.getSessionId());
		String strFecha;
		try {
			SoapObject resultado = conexionSw.execute();
			if (resultado != null) {
				strFecha = SoapParser.getString(resultado, "Result");
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				// No time zone is set on the formatter, so the server text is read in the device's
				// default zone.
				Date dtServer = df.parse(strFecha);
				Date dtApp = new Date(System.currentTimeMillis());
				// actualizarFechaYHoraUltimaSincro adds this stored value to
				// System.currentTimeMillis to stamp the round, so the two must agree on the sign
				// of the difference.
				cfg.setDiferenciaTiempoAppYServer(Funciones.restarFechasMiliSegundos(dtApp, dtServer));
				LogManager.getInstance().logInfo(strFecha);
				LogManager.getInstance().logInfo("Hecho.");
			} else {
				throw new DinaException(
						"No se ha obtenido respuesta al sincronizar la fecha y hora. "
								+ servicio.getError());
			}
		} catch (ParseException ex) {
			LogManager.getInstance().logError(
					"Error parseando la fecha de sincronizacion. "
							+ servicio.getError(), ex);
			throw new DinaException(
					"Se ha producido un error al interpretar el xml. "
							+ servicio.getError());
		} catch (DinaException ex) {
			// Rethrowing with the same message keeps texts such as the session-expired one intact
			// for the comparison in execute.
			LogManager.getInstance().logError(
					"Error ejecutando el servicio.", ex);
			throw new DinaException(ex.getMessage());
		} catch (Exception ex) {
			LogManager.getInstance().logError(
					"Error obteniendo la fecha de sincronizacion.", ex);
			throw new DinaException(
					"No se ha podido realizar la sincronizacion de fecha y hora. "
							+ servicio.getError());
		}

	}

	/**
	 * Which rows count as old is defined by each entity's getWhereDelete. Failures are only
	 * logged, so the round carries on with whatever was not removed.
	 */
	private void borrarDatosAnteriores() {
		LogManager.getInstance().logInfo("Borrando datos anteriores...");
		borrarEnvios();
		borrarRecogidas();
		borrarMensajesRep();
		LogManager.getInstance().logInfo("Hecho.");
	}

	private void borrarEnvios() {
		LogManager.getInstance().logInfo("Borrando envios...");
		try {
			dbAdapter.openForThread(true);
			// delete returns the number of rows removed, which is only logged.
			int iRegistros = dbAdapter.delete("ENVIOS",
					Envios.getWhereDelete(), null);
			LogManager.getInstance().logInfo(
					"Se han eliminado " + iRegistros + " envios");
			LogManager.getInstance().logInfo("Hecho.");
		} catch (Exception ex) {
			String sError = "No se han podido eliminar los envios.";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}
	}

	private void borrarRecogidas() {

		LogManager.getInstance().logInfo("Borrando recogidas...");
		try {
			dbAdapter.openForThread(true);
			int iRegistros = dbAdapter.delete("RECOGIDAS",
					Recogidas.getWhereDelete(), null);
			LogManager.getInstance().logInfo(
					"Se han eliminado " + iRegistros + " recogidas");
			LogManager.getInstance().logInfo("Hecho.");
		} catch (Exception ex) {
			String sError = "No se han podido eliminar los envios.";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}
	}

	private void borrarMensajesRep() {
		LogManager.getInstance().logInfo("Borrando mensajes del repartidor...");
		try {
			dbAdapter.openForThread(true);
			int iRegistros = dbAdapter.delete("REP_MENSAJES",
					RepMensajes.getWhereDelete(), null);
			LogManager.getInstance().logInfo(
					"Se han eliminado " + iRegistros + " mensajes");
			LogManager.getInstance().logInfo("Hecho.");
		} catch (Exception ex) {
			String sError = "No se han podido eliminar los envios.";
			LogManager.getInstance().logError(sError, ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}
	}

	/**
	 * Static and independent of instance state. It hands the image folders of the four capture and
	 * incident entity types, and the log folder, to Funciones.borraArchivosResuadiales.
	 */
	public static void borraArchivosResuadiales() {
		Funciones
				.borraArchivosResuadiales(SincDocCap
						.getDirImagenes());
		Funciones
				.borraArchivosResuadiales(SincDocCapRec
						.getDirImagenes());
		Funciones
				.borraArchivosResuadiales(SincEnviosIncidencia
						.getDirImagenes());
		Funciones
				.borraArchivosResuadiales(SincRecogidasIncidencia
						.getDirImagenes());
		Funciones.borraArchivosResuadiales(LogManager.getInstance()
				.getLogFolder());
	}

	/**
	 * Builds one request from the pending rows of the outgoing tables, sends it to SincPDA3 and
	 * applies the reply. Each Sincro helper reads its table through the shared adapter, and
	 * getNodos returns XML fragments; the order of the addAll calls is the order of the fragments
	 * inside MOD. Returns true or throws, never false.
	 */
	private boolean sincronizaDatos(String ws_sincro) throws DinaException {

		List<String> lstMod = new ArrayList<String>();
		List<String> lstOrden = new ArrayList<String>();

		SincroAutoAsignaRepRecogida sincroAutoAsignaRecogida = new SincroAutoAsignaRepRecogida(
				dbAdapter);
		lstMod.addAll(sincroAutoAsignaRecogida.getNodos());

		SincroAutoAsignaRepEnvio sincroAutoAsignaRepEnvio = new SincroAutoAsignaRepEnvio(
				dbAdapter);
		lstMod.addAll(sincroAutoAsignaRepEnvio.getNodos());

		SincroEnvTrazRep sincroEnvTrazRep = new SincroEnvTrazRep(dbAdapter);
		lstMod.addAll(sincroEnvTrazRep.getNodos());

		SincroEntregaEnvios sincroEntregaEnvios = new SincroEntregaEnvios(
				dbAdapter);
		lstMod.addAll(sincroEntregaEnvios.getNodos());

		SincroEnviosIncidencia sincroEnviosIncidencia = new SincroEnviosIncidencia(
				dbAdapter);
		lstMod.addAll(sincroEnviosIncidencia.getNodos());

		SincroRecogidasLeidas sincroRecogidasLeidas = new SincroRecogidasLeidas(
				dbAdapter);
		lstMod.addAll(sincroRecogidasLeidas.getNodos());

		SincroRecogidasIncidencia sincroRecogidasIncidencia = new SincroRecogidasIncidencia(
				dbAdapter);
		lstMod.addAll(sincroRecogidasIncidencia.getNodos());

		SincroRecogidasRealizadas sincroRecogidasRealizadas = new SincroRecogidasRealizadas(
				dbAdapter);
		lstMod.addAll(sincroRecogidasRealizadas.getNodos());

		SincroMensajesLeidos sincroMensajesLeidos = new SincroMensajesLeidos(
				dbAdapter);
		lstMod.addAll(sincroMensajesLeidos.getNodos());

		SincroMensajes sincroMensajes = new SincroMensajes(dbAdapter);
		lstMod.addAll(sincroMensajes.getNodos());

		SincroPosicionesGPS sincroPosicionesGPS = new SincroPosicionesGPS(
				dbAdapter);
		lstMod.addAll(sincroPosicionesGPS.getNodos());

		SincroEnvEtiquetaRet sincroEnvEtiquetaRet = new SincroEnvEtiquetaRet(
				dbAdapter);
		lstMod.addAll(sincroEnvEtiquetaRet.getNodos());

		SincroEnvioLog sincroEnvioLog = new SincroEnvioLog(dbAdapter);
		lstMod.addAll(sincroEnvioLog.getNodos());

		SincroOrdenReparto sincroOrdenReparto = new SincroOrdenReparto(
				dbAdapter);
		// The delivery order goes to its own list because crearXml places it in a separate
		// ORDEN_REP node, and only when crearNodoOrden finds the OrdenRep task not done.
		lstOrden.addAll(sincroOrdenReparto.getNodos());

		String xmlEnviado = "";
		try {

			// crearXml also queries SIS_VERSION and SIS_TAREAS, opening and closing the adapter
			// itself after the helpers above have read their tables.
			xmlEnviado = crearXml(lstMod, lstOrden);

			LogManager.getInstance().logInfo("XML enviado: ");
			LogManager.getInstance().logInfo(xmlEnviado);

			// The same parameter builder is used for image requests, so both kinds of call carry
			// the battery band and device identity.
			Servicio servicio = new Servicio(
					ws_sincro,
					"SincPDA3",
					cargarParametrosSincronizacion(xmlEnviado, iNivelBateria));
			ConexionSw conexion = new ConexionSw(servicio, cfg.getSessionId());
			SoapObject response = conexion.execute();

			// A null reply means the service gave no result. It is thrown as the checked exception
			// so the catch below logs the sent XML.
			if (response == null) {
				LogManager.getInstance().logWarning(
						"El servidor no devolvia resultados.");
				throw new DinaException(
						"No se ha podido realizar la sincronizaci\u00f3n de datos.");
			}

			LogManager.getInstance().logInfo("XML datos recibido: ");
			String strServ = SoapParser.getString(response, "strServ");
			LogManager.getInstance().logInfo(strServ);

			LogManager.getInstance().logInfo("Procesando xml datos... ");
			// parseXml wraps its failures in IllegalStateException, which the catch below does not
			// handle, so a malformed reply reaches execute with its own message.
			parseXml(strServ);
			LogManager.getInstance().logInfo(
					"XML datos procesado, realizando operaciones... ");
			// Applies the parsed reply to the local tables. An update failure there throws the
			// checked exception, which the catch below rewraps.
			realizarOperaciones();
			LogManager.getInstance().logInfo("Operaciones datos realizadas.");
			LogManager.getInstance().logInfo("Hecho.");

			return true;

		} catch (DinaException ex) {
			// Every checked failure in this method ends here: the sent XML is logged and one
			// generic message is thrown, so execute never sees the original message text.
			LogManager.getInstance().logError(
					"No se ha podido crear el xml o sincronizar los datos. XML: "
							+ xmlEnviado, ex);
			throw new DinaException(
					"No se ha podido realizar la sincronizaci\u00f3n de datos.");
		}

	}

	/**
	 * Sends each pending image in its own SincPDA3 request, each with a freshly built CONS node,
	 * and applies each reply before the next is sent. The first failure throws and stops the loop,
	 * and replies already applied stay applied. With no pending images the loop does not run and
	 * the method returns true.
	 */
	private boolean sincronizaImagenes(String ws_sincro) throws DinaException {

		List<String> lstMod = new ArrayList<String>();

		SincroImagenes sincroImagenes = new SincroImagenes(dbAdapter);
		lstMod.addAll(sincroImagenes.getNodos());

		LogManager.getInstance().logInfo(
				cfg.getSessionId() + " sincronizando xml...");
		String xmlEnviado = "";
		// Each pass calls realizarOperaciones, which begins with ComprobarListaReparto and so
		// replaces the ActionBar notification lists. The lists left after this method reflect the
		// last reply applied.
		for (int i = 0; i < lstMod.size(); i++) {
			try {
				xmlEnviado = crearXml(lstMod.get(i));

				// Para las firmas y las capturas se registra en el log el xml
				// recortado, sin el contenido de la imagen
				String xmlLog;
				// The logged text keeps everything up to 20 characters past the marker, then jumps
				// to the closing tag. Example: for a node whose T_FIRMA attribute holds thousands
				// of characters, the log shows the start of the node, about 20 characters of the
				// attribute, an ellipsis and the closing SINC_IMAGENES tag. Captures are detected
				// by SINC_DOC_CAP but cut at T_IMAGEN, and their closing marker has no space
				// before the slash.
				if (xmlEnviado.contains("T_FIRMA")) {
					int iT = xmlEnviado.indexOf("T_FIRMA");
					xmlLog = xmlEnviado.substring(0, iT + 20) +
							 "..." +
							 xmlEnviado.substring(xmlEnviado.indexOf("\' /></SINC_IMAGENES>"));
				} else if (xmlEnviado.contains("SINC_DOC_CAP")) {
				    int iT = xmlEnviado.indexOf("T_IMAGEN");
				    xmlLog = xmlEnviado.substring(0, iT + 20) +
							"..." +
							xmlEnviado.substring(xmlEnviado.indexOf("\'/></SINC_IMAGENES>"));
                } else
				    xmlLog = xmlEnviado;

				// The trimmed text is what is logged here, while the untrimmed xmlEnviado is what
				// goes to the service.
				LogManager.getInstance().logInfo("XML enviado: " + xmlLog);
				Servicio servicio = new Servicio(
						ws_sincro,
						"SincPDA3",
						cargarParametrosSincronizacion(xmlEnviado,
								iNivelBateria));
				ConexionSw conexion = new ConexionSw(servicio,
						cfg.getSessionId());

				SoapObject response = conexion.execute();

				if (response == null) {
					LogManager.getInstance().logWarning(
							"El servidor no devolvia resultados.");
					throw new DinaException(
							"No se ha podido realizar la sincronizaci\u00f3n de im\u00e1genes.");
				}

				// The reply is read from the strServ property, as in the data request.
				String strServ = SoapParser.getString(response, "strServ");
				LogManager.getInstance().logInfo(
						"XML imagenes recibido: " + strServ);

				// Aquí va el proceso del xml recibido para las imagenes
				LogManager.getInstance().logInfo("Procesando xml imagenes... ");
				// Image replies go through the same parse and apply path as data replies, so they
				// may also delete, insert or update rows and raise the notice flags.
				parseXml(strServ);
				LogManager.getInstance().logInfo(
						"XML imagenes procesado, realizando operaciones... ");
				realizarOperaciones();
				LogManager.getInstance().logInfo(
						"Operaciones imagenes realizadas.");

			} catch (DinaException ex) {
				// A failure on one image stops the remaining images, and the generic message
				// thrown replaces the original one.
				LogManager.getInstance().logError(
						"No se ha podido sincronizar las imagenes. XML: ", ex);
				throw new DinaException(
						"No se ha podido realizar la sincronizaci\u00f3n de im\u00e1genes.");
			}

		}
		return true;
	}

	/**
	 * Builds the six SincPDA3 parameters in this order: the XML as strPDA, the battery band, the
	 * fixed type ANDROID, the manufacturer and model in upper case, and the ANDROID_ID as
	 * strSerie. The iNivelBateria parameter shadows the field of the same name.
	 */
	private List<TipoParametro> cargarParametrosSincronizacion(
			String xmlSincronizacion, int iNivelBateria) {
		List<TipoParametro> lstParams = new ArrayList<TipoParametro>();
		lstParams.add(new TipoParametro("strPDA", xmlSincronizacion));
		lstParams.add(new TipoParametro("intNivelBateria", iNivelBateria));
		lstParams.add(new TipoParametro("strTipo", "ANDROID"));
		lstParams.add(new TipoParametro("strMarca", getMarcaDispositivo()));
		lstParams.add(new TipoParametro("strModelo", getModeloDispositivo()));
		lstParams.add(new TipoParametro("strSerie", getSerialDispositivo()));
		return lstParams;
	}

	private String getMarcaDispositivo() {
		return Funciones.toUpper(Build.MANUFACTURER);
	}

	private String getModeloDispositivo() {
		return Funciones.toUpper(Build.MODEL);
	}

	/**
	 * Settings.Secure.ANDROID_ID is a 64-bit value given as hex text. On recent Android releases
	 * it is scoped per app signing key and user, and it changes after a factory reset.
	 */
	private String getSerialDispositivo() {
		String str = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return str;
	}

	/**
	 * Concatenates the fragments as given, without separators or escaping. Example: ["<A/>",
	 * "<B/>"] gives <MOD><A/><B/></MOD>, and a null or empty list gives an empty <MOD></MOD> pair.
	 */
	private String crearNodoMOD(List<String> lstMod) {
		String xml = "<MOD>";
		if (lstMod != null && lstMod.size() > 0)
			for (int i = 0; i < lstMod.size(); i++)
				xml += lstMod.get(i);

		xml += "</MOD>";
		return xml;
	}

	/**
	 * Reports the locally held version of each table listed in SIS_VERSION, as one SIS_VERSION
	 * element per row with a non-blank V_NOM_TABLA. ENVIOS and RECOGIDAS carry four version
	 * attributes each; every other table carries one RV_VERSION. A query error is logged, and the
	 * elements built so far are still returned, closed with </CONS>.
	 */
	private String crearNodoCons() {
		String xml = "<CONS>";
		// The anonymous subclass instance is used only for its table name and field list.
		SisVersion sisVersion = new SisVersion() {};

		try {
			dbAdapter.openForThread(false);
			Cursor c = dbAdapter.query(true, sisVersion.getTable(),
					sisVersion.getFields(), null, null, null, null, null, null);

			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {

					String strTable = c.getString(c
							.getColumnIndex("V_NOM_TABLA"));

					if (strTable != null && !strTable.trim().equals("")) {

						if (strTable.equals("ENVIOS")) {

							// The ENVIOS versions are sent only when V_FECHA equals today's date
							// in dd/MM/yy. A row stamped with any other day is reported with all
							// four versions as 0.
							String fechaActual = Funciones.dateToString(
								Funciones.getFechaHoy(), "dd/MM/yy");
							String fechaEnvios = c.getString(c.getColumnIndex("V_FECHA"));
							String rwVersionEnvios = "0";
							String rwVersionEnviosEst = "0";
							String rwVersionEnviosInc = "0";
							String rwVersionEnviosSegDir = "0";

							if (fechaEnvios != null && fechaEnvios.equals(fechaActual)) {
								rwVersionEnvios = c.getString(c.getColumnIndex("RV_VERSION_ENV"));
								rwVersionEnviosInc = c.getString(c.getColumnIndex("RV_VERSION_ENV_INC"));
								rwVersionEnviosEst = c.getString(c.getColumnIndex("RV_VERSION_ENV_EST"));
								rwVersionEnviosSegDir = c.getString(c.getColumnIndex("RV_VERSION_ENV_SEG_DIR"));
							}

							xml += "<SIS_VERSION V_NOM_TABLA = '"
									+ strTable
									+ "' RV_VERSION_ENV = '"
									+ rwVersionEnvios
									+ "' RV_VERSION_ENV_EST = '"
									+ rwVersionEnviosEst
									+ "' RV_VERSION_ENV_INC = '"
									+ rwVersionEnviosInc
									+ "' RV_VERSION_ENV_SEG_DIR = '"
									+ rwVersionEnviosSegDir
									+ "'/>";
						} else if (strTable.equals("RECOGIDAS")) {

							// Same date rule as ENVIOS, applied to the four recogida version
							// columns.
							String fechaActual = Funciones.dateToString(
								Funciones.getFechaHoy(), "dd/MM/yy");
							String fechaRecogidas = c.getString(c.getColumnIndex("V_FECHA"));
							String rwVersionRec = "0";
							String rwVersionRecEst = "0";
							String rwVersionRecInc = "0";
							String rwVersionRecSegDir = "0";

							if (fechaRecogidas != null && fechaRecogidas.equals(fechaActual)) {
								rwVersionRec = c.getString(c.getColumnIndex("RV_VERSION_REC"));
								rwVersionRecEst = c.getString(c.getColumnIndex("RV_VERSION_REC_EST"));
								rwVersionRecInc = c.getString(c.getColumnIndex("RV_VERSION_REC_INC"));
								rwVersionRecSegDir = c.getString(c.getColumnIndex("RV_VERSION_REC_SEG_DIR"));
							}

							xml += "<SIS_VERSION V_NOM_TABLA = '"
									+ strTable
									+ "' RV_VERSION_REC = '"
									+ rwVersionRec
									+ "' RV_VERSION_REC_EST = '"
									+ rwVersionRecEst
									+ "' RV_VERSION_REC_INC = '"
									+ rwVersionRecInc
									+ "' RV_VERSION_REC_SEG_DIR = '"
									+ rwVersionRecSegDir
									+ "'/>";
						} else {

							// Other tables keep a single version column with no date check.
							String rwVersion = c.getString(c
									.getColumnIndex("RV_VERSION"));

							xml += "<SIS_VERSION V_NOM_TABLA = '" + strTable
									+ "' RV_VERSION = '" + rwVersion + "' />";

						}

					}

					c.moveToNext();
				}
				c.close();
			}

		} catch (Exception ex) {
			LogManager.getInstance().logError("Error al crear el xml", ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		xml += "</CONS>";
		return xml;
	}

	/**
	 * Returns the ORDEN_REP node only when the OrdenRep task in SIS_TAREAS is not marked done,
	 * judged by Funciones.stringToBoolean on B_HECHO. Otherwise it returns an empty string and the
	 * order is not sent. With several rows, the last one read decides. AsignaValorVarOrdenRepartos
	 * writes the same column, so that row is the shared state between the two.
	 */
	public String crearNodoOrden(List<String> lstOrden) {

		dbAdapter.openForThread(false);
		// The query goes through dbAdapter opened for reading, which is closed right after, before
		// the XML is assembled.
		Cursor c = dbAdapter
				.query("select B_HECHO from SIS_TAREAS where V_TAREA = 'OrdenRep'");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String str = c.getString(c.getColumnIndex("B_HECHO"));
				// Negated: a done task means no upload, and a not-done task means the order is
				// included.
				subirReparto = !Funciones.stringToBoolean((str));
				c.moveToNext();
			}
		}
		c.close();
		dbAdapter.close();

		if (subirReparto) {
			String xml = "<ORDEN_REP>";
			if (lstOrden != null && lstOrden.size() > 0)
				for (int i = 0; i < lstOrden.size(); i++)
					xml += lstOrden.get(i);

			xml += "</ORDEN_REP>";
			return xml;
		} else
			return "";

	}

	/**
	 * Wraps one image node as the only MOD fragment with an empty order list, so image requests
	 * never carry ORDEN_REP.
	 */
	private String crearXml(String xmlImagen) {
		List<String> lstMod = new ArrayList<String>();
		List<String> lstOrden = new ArrayList<String>();
		lstMod.add(xmlImagen);
		return crearXml(lstMod, lstOrden);
	}

	/**
	 * Assembles SINCRONIZACION with MOD first, then CONS, then ORDEN_REP when applicable. Example:
	 * two fragments and a pending order give
	 * <SINCRONIZACION><MOD>..</MOD><CONS>..</CONS><ORDEN_REP>..</ORDEN_REP></SINCRONIZACION>. When
	 * lstOrden is empty, crearNodoOrden is not called at all and SIS_TAREAS is not read.
	 */
	private String crearXml(List<String> lstMod, List<String> lstOrden) {

		LogManager.getInstance().logInfo("Creando xml...");

		String xml = "<SINCRONIZACION>" + crearNodoMOD(lstMod) + crearNodoCons();
		if (lstOrden.size() > 0) {
			xml += crearNodoOrden(lstOrden);
		}
		xml += "</SINCRONIZACION>";
		LogManager.getInstance().logInfo(xml);
		LogManager.getInstance().logInfo("Hecho.");
		return xml;
	}

	/**
	 * Parses the reply with SAX into a new XMLHandler stored in the field, after encoding the
	 * string as UTF-8 bytes. Any failure is logged and rethrown unchecked as
	 * IllegalStateException, so it passes by catch blocks that only handle the checked exception.
	 */
	private void parseXml(String xml) {

		LogManager.getInstance().logInfo("Parseando xml...");
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// no se resuelven entidades externas en el xml recibido
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
				// A reader that rejects these feature names only produces a warning, and parsing
				// continues with the reader's defaults.
				LogManager.getInstance().logWarning(
						"No se han podido desactivar las entidades externas del xml.");
			}
			// A fresh handler per reply means the lists read by realizarOperaciones never mix two
			// replies.
			xmlHandler = new XMLHandler();
			xr.setContentHandler(xmlHandler);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					xml.getBytes(StandardCharsets.UTF_8));
			InputSource is = new InputSource(bais);
			xr.parse(is);
			LogManager.getInstance().logInfo("Hecho.");
		} catch (Exception ex) {
			LogManager.getInstance().logError("No se ha podido parsear el xml. ", ex);
			throw new IllegalStateException("No se ha podido parsear el xml. ", ex);
		}
	}

	/**
	 * Applies the parsed reply in a fixed order. ComprobarListaReparto comes first, so the
	 * snapshot of open envios and recogidas is taken before any row changes. Deletes run before
	 * inserts and updates, and CompruebaEnviosRecogidasNotificar runs last, so it checks inserted
	 * rows in their final state. A checked exception from comprobarRegistrosActualizar skips every
	 * later step, including the write of FecUltSinc.
	 */
	private void realizarOperaciones() throws DinaException {
		LogManager
				.getInstance()
				.logInfo("Realizamos las operaciones correspondientes con los datos obtenidos.");
		ComprobarListaReparto();
		comprobarRegistrosBorrar();
		comprobarRegistrosActualizar();
		comprobarRegistrosError();

		// A flag in the reply resets the OrdenRep task to not done, which makes crearNodoOrden
		// include the order in the next request.
		if(xmlHandler.getBoBorrarOrdenReparto())
			AsignaValorVarOrdenRepartos(false);
		// SINC_MENSAJES and SINC_POSICION_GPS are emptied only after a reply has been applied
		// without a checked error.
		borrarMensajesEnviados();
		borrarPosicionesGPS();
		// These two only raise notice flags; neither lowers one that is already set.
		existenMensajesSinLeer();
		existenRecogidasSinLeer();
		actualizarFechaYHoraUltimaSincro();
		CompruebaEnviosRecogidasNotificar();
	}

	/**
	 * Deletes every row the reply marks for removal, each in its own writable open and close, so
	 * one failure is logged and the loop moves on. Before deleting, rows found in listaRepartos
	 * get a removal notice built from the local row, which must still exist at that moment. For
	 * capture and incident entities the image file goes first, and the row is removed only when
	 * the file was deleted or was already absent.
	 */
	private void comprobarRegistrosBorrar() {
		LogManager.getInstance().logInfo(
				"Comprobando si hay registros a borrar...");
		List<Entidad> lstRegistrosBorrar = xmlHandler
				.getRegistrosPendientesBorrar();

		if (lstRegistrosBorrar != null && lstRegistrosBorrar.size() > 0) {
			LogManager.getInstance().logInfo("Hay registros a eliminar");
			for (int i = 0; i < lstRegistrosBorrar.size(); i++) {
				try {
					dbAdapter.openForThread(true);
					Entidad registro = (Entidad) lstRegistrosBorrar.get(i);
					LogManager.getInstance().logWarning(
							"Borrando " + registro.getTable() + ": "
									+ registro.getuGuid());

					// The lookup runs before the delete below so the local codes can still be
					// read. It queries PDACliente's adapter, not dbAdapter.
					if(listaRepartos.contains(registro.getuGuid()))
					{
						if (registro.getTable().equals("ENVIOS")){
							Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
									"Select E.V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN  from ENVIOS E where E.U_GUID = '" + registro.getuGuid() + "' ");
							String vCodCargo= "";
							String vCodOri = "";
							String vAlbaran = "";
							if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
								cursor.moveToFirst();
								while (!cursor.isAfterLast()) {
									vCodCargo = cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO"));
									vCodOri = cursor.getString(cursor.getColumnIndex("V_COD_AGE_ORI"));
									vAlbaran = cursor.getString(cursor.getColumnIndex("V_ALBARAN"));
									cursor.moveToNext();
								}
								cursor.close();
							}
							// Inserts use (true, false, false) and updates (false, true, false)
							// elsewhere in this class, so (false, false, true) is used here for
							// removals. The label joins V_COD_AGE_CARGO, V_COD_AGE_ORI and
							// V_ALBARAN without separators: A, B and 123 give AB123.
							ActionBar.getListEnviosNotificar().add(new EnviosNotificar(false, false, true,registro.getuGuid(), vCodCargo+vCodOri+vAlbaran));
							boEnviosNotificar = true;
						}
						else if (registro.getTable() == "RECOGIDAS"){

							Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
									"Select R.V_COD  from RECOGIDAS R where R."+ Recogidas.U_GUID +" = '" + registro.getuGuid() + "' ");
							String vCod = "";
							if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
								cursor.moveToFirst();
								while (!cursor.isAfterLast()) {
									vCod = cursor.getString(cursor.getColumnIndex("V_COD"));
									cursor.moveToNext();
								}
								cursor.close();
							}

							// Recogidas are labelled by V_COD alone.
							ActionBar.getListRecogidasNotificar().add(new RecogidasNotificar(false, false, true,registro.getuGuid(), vCod));
							boRecogidasNotificar = true;
						}
					}

					// Stays 0 when the image could not be located or removed, in which case the
					// row is kept for a later round.
					int iRegistros = 0;
					// ELIMINAMOS LOS ARCHIVOS ASOCIADOS AL REGISTRO
					if (registro instanceof SincDocCap
							|| registro instanceof SincDocCapRec
							|| registro instanceof DetalleIncidencias) {

						File directorioArchivos = null;
						String strArchivo = "";
						File archivo = null;
						boolean boLocalizado = false;

						// localizamos las imagenes
						try {
							// Captures are stored as {U_GUID}.jpeg in their entity's folder.
							// Incident images use the stored file name, and the folder is picked
							// by vTipo: SINC_ENV_INCIDENCIAS selects the shipment incident folder,
							// and any other value selects the recogida one.
							if (registro instanceof SincDocCap) {
								directorioArchivos = SincDocCap
										.getDirImagenes();
								strArchivo = "{" + registro.getuGuid()
										+ "}.jpeg";
							} else if (registro instanceof SincDocCapRec) {
								directorioArchivos = SincDocCapRec
										.getDirImagenes();
								strArchivo = "{" + registro.getuGuid()
										+ "}.jpeg";
							} else if (registro instanceof DetalleIncidencias) {
								directorioArchivos = ((DetalleIncidencias) registro)
										.getvTipo().equals("SINC_ENV_INCIDENCIAS") ? SincEnviosIncidencia
										.getDirImagenes() : SincRecogidasIncidencia
										.getDirImagenes();
								strArchivo = ((DetalleIncidencias) registro)
										.getvNomFic();
							}

							directorioArchivos.mkdirs();

							archivo = new File(directorioArchivos,
									strArchivo);

							// The trailing separator makes the prefix test strict. With a folder
							// resolving to /x/img, a name resolving to /x/img/a.jpeg passes, while
							// ../b.jpeg resolving to /x/b.jpeg fails, and so does a sibling
							// /x/img2/c.jpeg; in those cases the record is skipped.
							String rutaDirectorio = directorioArchivos
									.getCanonicalPath() + File.separator;
							if (!archivo.getCanonicalPath().startsWith(
									rutaDirectorio))
								throw new DinaException("La imagen "
										+ strArchivo
										+ " no esta en el directorio "
										+ directorioArchivos);

							// Only reached when the resolved path stayed inside the folder.
							boLocalizado = true;
						} catch (Exception ex) {
							LogManager
									.getInstance()
									.logError(
											"No se ha podido localizar la imagen "
													+ strArchivo, ex);
						}

						if (boLocalizado) {
							boolean boArchivoBorrado = false;

							LogManager.getInstance().logWarning(
									"Borrando imagen " + strArchivo);
							// A missing file counts as removed, so the row can still be deleted. A
							// failed file delete keeps the row.
							if (archivo.exists()) {
								try {
									if (!archivo.delete())
										throw new DinaException("No se ha podido borrar la imagen " + strArchivo);
									LogManager.getInstance().logWarning(
											"Imagen " + strArchivo
													+ " borrada. ");
									boArchivoBorrado = true;
								} catch (Exception ex) {
									LogManager.getInstance().logError(
											"Error al borrar la imagen "
													+ strArchivo + " del directorio "
													+ directorioArchivos);
								}
							} else {
								LogManager.getInstance().logWarning(
										"No existe la imagen "
												+ strArchivo + " en "
												+ directorioArchivos);
								boArchivoBorrado = true;
							}

							// The row itself is deleted only here, after the file step succeeded.
							// Zero affected rows is only a warning in this branch.
							if (boArchivoBorrado) {
								// eliminamos tambien el registro asociado
								iRegistros = dbAdapter.delete(registro.getTable(),
										registro.getWhere(), null);
								if (iRegistros == 0)
									LogManager.getInstance().logWarning(
											"No se ha eliminado el registro.");
							}
						}
					} else {
						// Rows without files are deleted directly. Zero affected rows is logged as
						// an error but does not stop the loop.
						iRegistros = dbAdapter.delete(registro.getTable(),
								registro.getWhere(), null);
						if (iRegistros == 0)
							LogManager.getInstance().logError(
									"No se ha eliminado el registro "
											+ registro.getTable() + ": "
											+ registro.getuGuid());
						else
							LogManager.getInstance().logWarning(
									"Registro " + registro.getTable() + ": "
											+ registro.getuGuid()
											+ " eliminado correctamente.");
					}

				} catch (Exception ex) {
					LogManager.getInstance().logError(
							"Se ha producido un error al eliminar el registro.",
							ex);

				} finally {
					// Closed per record, whichever branch ran.
					try {
						dbAdapter.close();
					} catch (Exception ex) {
						LogManager.getInstance().logError(" ", ex);
					}
				}
			}
		} else
			LogManager.getInstance().logInfo("No hay registros a borrar.");
	}

	/**
	 * Creates or updates each row the reply sends. Existence is checked with a read open, which is
	 * closed before a writable open for the insert or update. Every record is processed even after
	 * a failure. boError collects failed queries, inserts returning -1 and exceptions from the
	 * insert or update blocks, and one exception is thrown at the end if any of these occurred.
	 */
	private void comprobarRegistrosActualizar() throws DinaException {
		boolean boError = false;

		LogManager.getInstance().logInfo(
				"Comprobando si hay registros a modificar...");
		List<Entidad> lstRegistrosActualizar = xmlHandler
				.getRegistrosPendientesCambios();
		if (lstRegistrosActualizar != null
				&& lstRegistrosActualizar.size() > 0) {
			LogManager.getInstance().logInfo("Hay registros que actualizar.");
			for (int i = 0; i < lstRegistrosActualizar.size(); i++) {
				try {

					// Opened for reading: this first step only looks up whether the row exists.
					dbAdapter.openForThread(false);
					Entidad registro = (Entidad) lstRegistrosActualizar.get(i);
					Cursor c = null;
					boolean boExiste = false;
					try {
						LogManager.getInstance().logInfo(
								"Tabla : " + registro.getTable()
										+ ", condicion: "
										+ registro.getWhere());
						c = dbAdapter.query(true, registro.getTable(),
								registro.getFields(), registro.getWhere(),
								null, null, null, null, null);
					} catch (Exception exc) {
						LogManager
								.getInstance()
								.logError(
										"Se ha producido un error al consultar si existe el registro para modificarlo o crear uno nuevo.",
										exc);
						// A failed existence query leaves c null, so boExiste stays false and the
						// record is then inserted rather than updated.
						boError = true;
					}

					if (c != null && !c.isClosed()) {
						if (c.getCount() > 0) {
							boExiste = true;
						}
						c.close();
					}

					// The read connection is closed here because both branches below reopen the
					// adapter with the writable flag.
					try {
						dbAdapter.close();
					} catch (Exception exc) {
						LogManager.getInstance().logError(" ", exc);
					}

					if (!boExiste) {
						ContentValues cv = registro.getValues();
						// Records whose getValues returns null are skipped without counting as an
						// error.
						if (cv != null) {
							try {

								// creamos el registro
								LogManager.getInstance().logInfo(
										"Creando " + registro.getTable()
												+ ": " + registro.getuGuid());
								dbAdapter.openForThread(true);

								long newregistro = dbAdapter.insert(
										registro.getTable(), null, cv);
								// An insert returning -1 is treated as a failure and counted in
								// boError.
								if (newregistro != -1) {

									// An insert notice is queued for every new envio, open or not.
									// CompruebaEnviosRecogidasNotificar later drops the ones that
									// are not in an open state.
									if (registro.getTable().equals("ENVIOS")) {
										ActionBar.getListEnviosNotificar().add(new EnviosNotificar(true,false,false,registro.getuGuid(),cv.getAsString("V_COD_AGE_CARGO")+cv.getAsString("V_COD_AGE_ORI")+cv.getAsString("V_ALBARAN")));
										boEnviosNotificar = true;

										// Places the new envio after the highest I_ORDEN_REPARTO
										// found: a max of 7 gives 8. If the query yields no row, 1
										// is used.
										Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
												"Select max(I_ORDEN_REPARTO) as MAX_ORDEN from ENVIOS");
										if(cursor != null && !cursor.isClosed())
										{
											int MAX_ORDEN = 0;

											if(cursor.getCount()>0){
												cursor.moveToFirst();
												MAX_ORDEN = cursor.getInt(cursor.getColumnIndex("MAX_ORDEN"));
												MAX_ORDEN = MAX_ORDEN +1;
											}
											else
												MAX_ORDEN = 1;

											try {
												PDACliente.getInstanceDBAdapter(context).openForThread(true);
												// cv, which still holds every inserted value, is
												// written again with the order added, keyed by
												// U_GUID. A return of -1 is logged as not updated.
												cv.put("I_ORDEN_REPARTO",MAX_ORDEN);
												if (PDACliente.getInstanceDBAdapter(context).update("ENVIOS", cv,
														"U_GUID = '" +registro.getuGuid() + "'", null) != -1) {

													LogManager.getInstance().logInfo("Se ha actualizado el orden " + MAX_ORDEN + " para el envio" + registro.getuGuid() );
												}else
												{
													LogManager.getInstance().logInfo("No se ha actualizado el orden " + MAX_ORDEN + " para el envio"+ registro.getuGuid() );
												}
											} catch (Exception e) {
												LogManager.getInstance().logInfo(
														"No se ha actualizado el orden " + MAX_ORDEN + " para el envio" + registro.getuGuid() );
											} finally {
												try {
													PDACliente.getInstanceDBAdapter(context).close();
												} catch (Exception e) {
													LogManager.getInstance().logError(" ", e);
												}
											}
											cursor.close();
										}
									}
									else if (registro.getTable() == "RECOGIDAS") {
										ActionBar.getListRecogidasNotificar().add(new RecogidasNotificar(true,false,false,registro.getuGuid(),cv.getAsString("V_COD")));
										boRecogidasNotificar = true;

										// Recogidas go before everything else instead. A minimum
										// of 1 gives the new recogida 0, a minimum of -3 gives -4,
										// and -1 is used when the query yields no row.
										Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
												"Select min(I_ORDEN_REPARTO) as MIN_ORDEN from RECOGIDAS");
										if(cursor != null && !cursor.isClosed())
										{
											int MIN_ORDEN = 0;

											if(cursor.getCount()>0){
												cursor.moveToFirst();
												MIN_ORDEN = cursor.getInt(cursor.getColumnIndex("MIN_ORDEN"));
												MIN_ORDEN = MIN_ORDEN -1;
											}
											else
												MIN_ORDEN = -1;

											try {
												PDACliente.getInstanceDBAdapter(context).openForThread(true);
												cv.put("I_ORDEN_REPARTO",MIN_ORDEN);
												if (PDACliente.getInstanceDBAdapter(context).update("RECOGIDAS", cv,
														"U_GUID = '" +registro.getuGuid() + "'", null) != -1) {

													LogManager.getInstance().logInfo("Se ha actualizado el orden " + MIN_ORDEN + " para la recogida " + registro.getuGuid() );
												}else
												{
													LogManager.getInstance().logInfo("No se ha actualizado el orden " + MIN_ORDEN + " para la recogida "+ registro.getuGuid() );
												}
											} catch (Exception e) {
												LogManager.getInstance().logInfo(
														"No se ha actualizado el orden " + MIN_ORDEN + " para la recogida " + registro.getuGuid() );
											} finally {
												try {
													PDACliente.getInstanceDBAdapter(context).close();
												} catch (Exception e) {
													LogManager.getInstance().logError(" ", e);
												}
											}
											cursor.close();
										}
									}

								} else
									boError = true;
							} catch (Exception exc) {
								LogManager
										.getInstance()
										.logError(
												"Se ha producido un error al crear el nuevo registro.",
												exc);
								boError = true;
							} finally {
								try {
									dbAdapter.close();
								} catch (Exception exc) {
									LogManager.getInstance().logError(" ", exc);
								}
							}
						}
					} else {
						ContentValues cv = registro.getValues();
						if (cv != null) {
							try {
								// actualizamos el registro
								LogManager.getInstance().logInfo(
										"Actualizando " + registro.getTable()
												+ ": " + registro.getuGuid());
								// For envios the local row is checked before the update below
								// overwrites it. When the envio is in listaRepartos an update
								// notice is queued. When its current local state and incident type
								// equal the VAR_GEN codes EstCrearInci and InciDirIncorr, and the
								// incoming state equals EstAsigRep, the envio is added to the
								// corrected-address list with V_DIR_DES.
								if (registro.getTable() == "ENVIOS")
								{

									boolean bomodificarEstado = false;

									if(listaRepartos.contains(registro.getuGuid()))
									{
										ActionBar.getListEnviosNotificar().add(new EnviosNotificar(false,true,false,registro.getuGuid(),cv.getAsString("V_COD_AGE_CARGO")+cv.getAsString("V_COD_AGE_ORI")+cv.getAsString("V_ALBARAN")));
										boEnviosNotificar = true;
									}

									// This query must run before the update further down, because
									// it tests the state the row holds now.
									Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
											"SELECT * FROM ENVIOS WHERE U_GUID = '"
													+ cv.getAsString("U_GUID") + "' and V_COD_TIPO_EST = (SELECT V_VALOR FROM VAR_GEN WHERE V_NOM = 'EstCrearInci') and V_COD_TIPO_INC = ( Select V_VALOR from VAR_GEN where V_NOM = 'InciDirIncorr')");
									if(cursor != null && !cursor.isClosed()){
										if(cursor.getCount() > 0)
											bomodificarEstado = true;
										cursor.close();
									}

									if(bomodificarEstado)
									{
										Cursor cursor2 = PDACliente.getInstanceDBAdapter(context).query(
												"SELECT V_NOM, V_VALOR FROM VAR_GEN WHERE V_NOM = 'EstAsigRep'" );
										String estCodRepartidorAsignado = "";
										if(cursor2 != null && !cursor2.isClosed()){
											if(cursor2.getCount() > 0){
												cursor2.moveToFirst();
												while (!cursor2.isAfterLast()) {

													// Matched by V_NOM inside the loop as well; with
													// several EstAsigRep rows the last value wins.
													if(cursor2.getString(cursor2.getColumnIndex("V_NOM")).equals("EstAsigRep"))
														estCodRepartidorAsignado = cursor2.getString(cursor2.getColumnIndex("V_VALOR"));
													cursor2.moveToNext();
												}
											}

											cursor2.close();

											// Compares the incoming state from cv, not the local
											// one, with the EstAsigRep code read just above.
											if (cv.getAsString("V_COD_TIPO_EST").equals(estCodRepartidorAsignado) )
											{
												ActionBar.getListaDireccionesCorregidas().add(new DireccionesCorregidas(cv.getAsString("V_COD_AGE_CARGO")+cv.getAsString("V_COD_AGE_ORI")+cv.getAsString("V_ALBARAN"),cv.getAsString("U_GUID"),cv.getAsString("V_DIR_DES")));
												boAvisoDireccionIncorrecta = true;
											}
										}
									}
								}

								else if (registro.getTable() == "RECOGIDAS") {

									// Same check for recogidas, except that the incoming state may
									// equal either EstLeido or EstAsigRepR, and the corrected
									// address recorded is V_DIR_ORI.
									boolean bomodificarEstado = false;

									if(listaRepartos.contains(registro.getuGuid()))
									{
										ActionBar.getListRecogidasNotificar().add(new RecogidasNotificar(false,true,false,registro.getuGuid(),cv.getAsString("V_COD")));
										boRecogidasNotificar = true;
									}

									Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
											"SELECT * FROM RECOGIDAS WHERE "+Recogidas.U_GUID+" = '"
													+ cv.getAsString("U_GUID") + "' and V_COD_TIPO_EST = (SELECT V_VALOR FROM VAR_GEN WHERE V_NOM = 'EstCrearInci') and V_COD_TIPO_INC = ( Select V_VALOR from VAR_GEN where V_NOM = 'InciDirIncorr')");
									if(cursor != null && !cursor.isClosed()){
										if(cursor.getCount() > 0)
											bomodificarEstado = true;
										cursor.close();
									}


									if(bomodificarEstado)
									{
										Cursor cursor2 = PDACliente.getInstanceDBAdapter(context).query(
												"SELECT V_NOM, V_VALOR FROM VAR_GEN WHERE V_NOM = 'EstLeido' or V_NOM = 'EstAsigRepR'" );

										if(cursor2 != null && !cursor2.isClosed()){
											String estCodRepartidorLeido = "";
											String estCodRepartidorAsignado = "";
											if(cursor2.getCount() > 0){
												cursor2.moveToFirst();
												while (!cursor2.isAfterLast()) {
													if(cursor2.getString(cursor2.getColumnIndex("V_NOM")).equals("EstLeido"))
														estCodRepartidorLeido= cursor2.getString(cursor2.getColumnIndex("V_VALOR"));
													else if(cursor2.getString(cursor2.getColumnIndex("V_NOM")).equals("EstAsigRepR"))
														estCodRepartidorAsignado = cursor2.getString(cursor2.getColumnIndex("V_VALOR"));
													cursor2.moveToNext();
												}
											}

											cursor2.close();

											if (cv.getAsString("V_COD_TIPO_EST").equals(estCodRepartidorLeido) || cv.getAsString("V_COD_TIPO_EST").equals(estCodRepartidorAsignado))
											{
												ActionBar.getListaDireccionesCorregidas().add(new DireccionesCorregidas(cv.getAsString("V_COD"),cv.getAsString(Recogidas.U_GUID),cv.getAsString("V_DIR_ORI")));
												boAvisoDireccionIncorrecta = true;
											}
										}

									}
								}

								// The update itself runs only after the notice checks above. Zero
								// affected rows is logged but not counted in boError.
								dbAdapter.openForThread(true);
								if (dbAdapter.update(registro.getTable(), cv,
										registro.getWhere(), null) == 0)
									LogManager.getInstance().logError(
											"No se ha actualizado el registro");
							} catch (Exception exc) {
								LogManager
										.getInstance()
										.logError(
												"Se ha producido un error al modificar el registro.",
												exc);
								boError = true;
							} finally {
								try {
									dbAdapter.close();
								} catch (Exception exc) {
									LogManager.getInstance().logError(" ", exc);
								}
							}
						}
					}
				} catch (Exception ex) {
					// Anything escaping the inner blocks, such as a failed open, is logged here
					// without setting boError.
					LogManager
							.getInstance()
							.logError(
									"Se ha producido un error al modificar el registro.",
									ex);
				}
			}
		} else
			LogManager.getInstance().logInfo("No hay registros para actualizar.");

		// en caso de error..
		if (boError) {
			// Thrown once, after all records were tried, so realizarOperaciones stops before its
			// later steps.
			throw new DinaException(
					"Se ha producido un error al sincronizar los datos");
		}
	}

	/**
	 * Shows the server's error text for auto-assignment records only; any other entity type yields
	 * an empty message and nothing is shown. Each non-empty message is posted separately to the UI
	 * thread as a long toast.
	 */
	private void comprobarRegistrosError() {
		List<Entidad> lstRegistrosError = xmlHandler.getRegistrosPendientesError();
		if (lstRegistrosError != null && !lstRegistrosError.isEmpty()) {
			LogManager.getInstance().logInfo(
					"Hay " + lstRegistrosError.size()
							+ " registros de error a mostrar");
			for (int i = 0; i < lstRegistrosError.size(); i++) {
				try {

					// Declared final so the anonymous Runnable can capture it.
					final String finalStrDesError;
					Entidad registro = (Entidad) lstRegistrosError.get(i);
					if (registro instanceof SincAutoAsignaRepEnvio) {
						finalStrDesError = Funciones.isNull(
								((SincAutoAsignaRepEnvio) registro).getStrError(), "");
					} else if (registro instanceof SincAutoAsignaRepRecogida) {
						finalStrDesError = Funciones.isNull(
								((SincAutoAsignaRepRecogida) registro).getStrError(), "");
					} else {
						finalStrDesError = "";
					}

					// An empty string shows nothing, whether it came from a null error mapped by
					// Funciones.isNull or from another entity type.
					if (!finalStrDesError.isEmpty()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Funciones.mostrarMensajeError(
										activity.getLayoutInflater(),
										new Toast(context),
										finalStrDesError,
										Toast.LENGTH_LONG);
							}
						});
					}

				} catch (Exception ex) {
					LogManager.getInstance().logError(
							"Se ha producido un error al mostrar el error.", ex);
				}
			}
		}
	}

	/**
	 * Raises boAvisoMensajes when some message is unread locally and has no read marker in
	 * SINC_MENSAJES_LEIDOS waiting to be uploaded. It never sets the flag back to false.
	 */
	private void existenMensajesSinLeer() {
		String select = "Select " + RepMensajes.U_GUID + " from REP_MENSAJES R ";
		select += "where R.B_LEIDO = 0 ";
		select += "and not exists (Select " + SincMensajesLeidos.U_GUID
				+ " from SINC_MENSAJES_LEIDOS S where S."
				+ SincMensajesLeidos.U_GUID + " = R." + RepMensajes.U_GUID
				+ ") ";

		try {

			dbAdapter.openForThread(false);
			Cursor cursor = dbAdapter.query(select);
			if (cursor != null && cursor.getCount() > 0) {
				boAvisoMensajes = true;
			}

			cursor.close();
		} catch (Exception ex) {
			LogManager.getInstance().logError(
					"Se ha producido un error al consultar los mensajes sin leer.",
					ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

	}

	/**
	 * Raises boAvisoRecogidas for recogidas in state EstAsigRepR or EstLeido that have no read,
	 * done or incident row queued in the outgoing tables.
	 */
	private void existenRecogidasSinLeer() {
		String select = "select V_COD from RECOGIDAS R "
				+ " where (R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR')"
				+ " OR R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstLeido'))"
				+ " and not exists(select SRL."+ SincRecogidasLeidas.U_GUID+ " from SINC_RECOGIDAS_LEIDAS"
				+ " SRL where SRL." + SincRecogidasLeidas.U_GUID+ " = R."+ Recogidas.U_GUID+ ")"
				+ " and not exists(select SRR." + SincRecogidasRealizadas.U_GUID
				+ " from SINC_RECOGIDAS_REALIZADAS SRR where SRR." + SincRecogidasRealizadas.U_GUID
				+ " = R." + Recogidas.U_GUID + ")"
				+ " and not exists(select SRI." + SincRecogidasIncidencia.U_GUID
				+ " from SINC_RECOGIDAS_INCIDENCIA SRI where SRI."+ SincRecogidasIncidencia.U_GUID
				+ " = R."+ Recogidas.U_GUID + ") ";

		try {

			dbAdapter.openForThread(false);
			Cursor cursor = dbAdapter.query(select);
			if (cursor != null && cursor.getCount() > 0) {
				boAvisoRecogidas = true;
			}

			cursor.close();
		} catch (Exception ex) {
			LogManager.getInstance()
					.logError(
							"Se ha producido un error al consultar las recogidas sin leer.",
							ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

	}

	/**
	 * An empty where clause removes every queued message. This runs each time a reply is applied,
	 * image replies included.
	 */
	private void borrarMensajesEnviados() {
		LogManager.getInstance().logInfo("Borrando mensajes enviados...");

		try {
			dbAdapter.openForThread(true);
			int iRegistros = dbAdapter.delete("SINC_MENSAJES",
					"", null);
			LogManager.getInstance().logInfo(
					"Se han eliminado " + iRegistros + " mensajes enviados ");
		} catch (Exception ex) {
			LogManager.getInstance().logError(
					"Se ha producido un error al borrar los mensajes enviados.",
					ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}

		}

		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Checks the outgoing tables one at a time and stops at the first that holds rows. The order
	 * is deliveries, shipment incidents, recogida incidents, recogida reads, recogidas done,
	 * captures, signatures, messages, message reads and GPS positions. A SQLException on any of
	 * them counts as pending. Other exception types are not caught here and reach the catch around
	 * the call in execute.
	 */
	private void comprobarSincronizacionPendiente() throws DinaException {
		LogManager
				.getInstance()
				.logInfo("Comprobamos si la sincronizacion sigue pendiente por algun tipo de error...");
		// Starts false, so only a table found non-empty, or one that could not be read, sets it.
		boSincPendiente = false;

		// envios
		LogManager.getInstance().logInfo(
				"Comprobando envios entregados pendientes de sincronizar (SincEntregaEnvios)... ");
		try {
			dbAdapter.openForThread(false);
			Cursor c = dbAdapter.query(true, "SINC_ENTREGA_ENVIOS",
					new String[] { SincEntregaEnvios.U_GUID }, null,
					null, null, null, null, null);
			c.moveToFirst();
			if (c != null && c.getCount() > 0) {
				boSincPendiente = true;
				LogManager
						.getInstance()
						.logWarning(
								"Hay " + c.getCount() + " SincEntregaEnvios.");
			} else {
				LogManager.getInstance().logInfo(
						"No hay SincEntregaEnvios.");
			}
			c.close();

		} catch (SQLException ex) {
			boSincPendiente = true;
			LogManager.getInstance().logError(
					"Error al consultar SincEntregaEnvios. ", ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		if (!boSincPendiente) {
			LogManager
					.getInstance()
					.logInfo("Comprobando envios con incidencias pendientes de sincronizar (SincEnviosIncidencia)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_ENVIOS_INCIDENCIA",
						new String[] { SincEnviosIncidencia.U_GUID },
						null, null, null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager
							.getInstance()
							.logWarning(
									"Hay " + c.getCount() + " SincEnviosIncidencia.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincEnviosIncidencia.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincEnviosIncidencia. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		// recogidas
		if (!boSincPendiente) {
			LogManager
					.getInstance()
					.logInfo("Comprobando recogidas con incidencias pendientes de sincronizar (SincRecogidasIncidencia)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true,
						"SINC_RECOGIDAS_INCIDENCIA", new String[] {
								SincRecogidasIncidencia.U_GUID }, null,
						null, null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager
							.getInstance()
							.logWarning(
									"Hay "
											+ c.getCount()
											+ " SincRecogidasIncidencia.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincRecogidasIncidencia.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincRecogidasIncidencia. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}
		if (!boSincPendiente) {
			LogManager
					.getInstance()
					.logInfo("Comprobando recogidas leidas pendientes de sincronizar (SincRecogidasLeidas)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_RECOGIDAS_LEIDAS",
						new String[] { SincRecogidasLeidas.U_GUID },
						null, null, null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager
							.getInstance()
							.logWarning(
									"Hay " + c.getCount() + " SincRecogidasLeidas.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincRecogidasLeidas.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincRecogidasLeidas. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}
		if (!boSincPendiente) {
			LogManager
					.getInstance()
					.logInfo("Comprobando recogidas realizadas pendientes de sincronizar (SincRecogidasRealizadas)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_RECOGIDAS_REALIZADAS",
						new String[] { SincRecogidasRealizadas.U_GUID }, null,
						null, null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager.getInstance().logWarning(
							"Hay "
									+ c.getCount()
									+ " "
									+ "recogidas realizadas pendientes de sincronizar.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincRecogidasRealizadas.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincRecogidasRealizadas. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}
		if (!boSincPendiente) {
			LogManager
					.getInstance()
					.logInfo("Comprobando capturas de sellos pendientes de sincronizar (SincDocCap)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_DOC_CAP",
						new String[] { SincDocCap.U_GUID }, null, null, null,
						null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager.getInstance().logWarning(
							"Hay " + c.getCount() + " SincDocCap.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincDocCap.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincDocCap. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		if (!boSincPendiente) {
			LogManager.getInstance().logInfo(
					"Comprobando firmas pendientes de sincronizar (SincFirmas)... ");
			dbAdapter.openForThread(false);
			try {
				Cursor c = dbAdapter.query(true, "SINC_FIRMAS",
						new String[] { SincFirmas.U_GUID }, null, null, null,
						null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager.getInstance().logInfo(
							"Hay " + c.getCount() + " SincFirmas.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincFirmas.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincFirmas. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		if (!boSincPendiente) {
			LogManager.getInstance().logInfo(
					"Comprobando mensajes pendientes de sincronizar (SincMensajes)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_MENSAJES",
						new String[] { "V_MENSAJE" }, null, null,
						null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager.getInstance().logInfo(
							"Hay " + c.getCount() + " SincMensajes.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincMensajes.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincMensajes. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		if (!boSincPendiente) {
			LogManager
					.getInstance()
					.logInfo("Comprobando mensajes leidos pendientes de sincronizar (SincMensajesLeidos)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_MENSAJES_LEIDOS",
						new String[] { SincMensajesLeidos.U_GUID }, null,
						null, null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager
							.getInstance()
							.logInfo(
									"Hay " + c.getCount() + " SincMensajesLeidos.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincMensajesLeidos.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincMensajesLeidos. ",
						ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		if (!boSincPendiente) {
			LogManager.getInstance().logInfo(
					"Comprobando posiciones GPS pendientes de sincronizar (SincPosicionGPS)... ");
			try {
				dbAdapter.openForThread(false);
				Cursor c = dbAdapter.query(true, "SINC_POSICION_GPS",
						new String[] { "V_LATITUD" }, null, null,
						null, null, null, null);
				c.moveToFirst();
				if (c != null && c.getCount() > 0) {
					boSincPendiente = true;
					LogManager.getInstance().logInfo(
							"Hay " + c.getCount() + " SincPosicionGPS.");
				} else {
					LogManager.getInstance().logInfo(
							"No hay SincPosicionGPS.");
				}
				c.close();

			} catch (SQLException ex) {
				boSincPendiente = true;
				LogManager.getInstance().logError(
						"Error al consultar SincPosicionGPS. ", ex);
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		if (boSincPendiente)
			LogManager.getInstance()
					.logInfo("Hay datos pendientes de sincronizar.");
		else
			LogManager.getInstance().logInfo(
					"No hay datos pendientes de sincronizar.");
	}

	/**
	 * Same pattern as borrarMensajesEnviados: every queued position is removed once a reply has
	 * been applied.
	 */
	private void borrarPosicionesGPS() {
		LogManager.getInstance().logInfo("Borrando posiciones gps...");

		try {
			dbAdapter.openForThread(true);
			int iRegistros = dbAdapter.delete("SINC_POSICION_GPS",
					"", null);
			LogManager.getInstance().logInfo(
					"Se han eliminado " + iRegistros + " posiciones GPS");
		} catch (Exception ex) {
			LogManager.getInstance().logError(
					"Error al borrar las posiciones gps ", ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}
		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Stamps the round with device time plus the stored server offset. It writes the stamp in
	 * MM/dd/yyyy HH:mm:ss to VAR_GEN for getFechaUltimaSincro, and in dd/MM/yyyy HH:mm:ss to
	 * Configuracion. It updates when the FecUltSinc row exists and inserts otherwise. A write
	 * failure is thrown as the checked exception, which skips CompruebaEnviosRecogidasNotificar.
	 */
	private void actualizarFechaYHoraUltimaSincro() throws DinaException {
		LogManager.getInstance().logInfo(
				"Actualizando fecha y hora de ultima sincronizacion...");

		// A failed lookup leaves existe false, so the insert path is tried.
		boolean existe = false;
		try {
			dbAdapter.openForThread(false);
			Cursor c = dbAdapter
					.query("Select * from VAR_GEN where V_NOM = 'FecUltSinc'");
			if (c != null && c.getCount() > 0) {
				existe = true;
			}
			c.close();
		} catch (Exception ex) {
			LogManager.getInstance().logError(
					"Error buscando la fecha de la ultima sincronizacion ", ex);
		} finally {
			try {
				dbAdapter.close();
			} catch (Exception ex) {
				LogManager.getInstance().logError(" ", ex);
			}
		}

		// Example: an offset of 60000 ms stamps the round one minute after the device clock, and
		// an offset of 0 uses the device clock as is.
		Date dtFecha = new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer());

		if (existe) {
			try {
				dbAdapter.openForThread(true);
				dbAdapter.execSQL("Update VAR_GEN set V_VALOR = '"
						+ Funciones.dateToString(dtFecha, "MM/dd/yyyy HH:mm:ss")
						+ "' where V_NOM = 'FecUltSinc'");
			} catch (Exception exc) {
				throw new DinaException(
						"No se ha sincronizado la fecha y hora. ");
			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		} else {

			try {
				dbAdapter.openForThread(true);
				dbAdapter.execSQL("Insert into VAR_GEN (V_VALOR, V_NOM) values ('"
						+ Funciones
								.dateToString(dtFecha, "MM/dd/yyyy HH:mm:ss")
						+ "', 'FecUltSinc') ");
			} catch (SQLException ex) {
				// si la insercion falla se intenta actualizar el valor existente
				try {
					dbAdapter.execSQL("Update VAR_GEN set V_VALOR = '"
							+ Funciones.dateToString(dtFecha,
									"MM/dd/yyyy HH:mm:ss")
							+ "' where V_NOM = 'FecUltSinc'");
				} catch (Exception exc) {
					throw new DinaException(
							"No se ha sincronizado la fecha y hora. ");
				}

			} finally {
				try {
					dbAdapter.close();
				} catch (Exception ex) {
					LogManager.getInstance().logError(" ", ex);
				}
			}
		}

		// The copy in Configuracion uses day-first order, unlike the VAR_GEN value, which
		// comprobarFechaHora parses month-first.
		cfg.setFechaUltimaSincro(Funciones.dateToString(dtFecha,
										"dd/MM/yyyy HH:mm:ss"));

		LogManager.getInstance().logInfo("Hecho.");
	}

	/**
	 * Lets callers override the flag; the next execute that reaches its finally block recomputes
	 * it.
	 */
	public void setHaySincronizacionesPendientes(boolean hay) {
		boSincPendiente = hay;

	}

	/**
	 * Rebuilds listaRepartos and replaces both ActionBar notification lists with empty ones. The
	 * query unions two sets. One is envios in state EstAsigRep or EstDisponible with no pending
	 * delivery or incident row. The other is recogidas in state EstLeidoRep or EstDisponibleR, or
	 * with a pending read row, that have no pending done or incident row. It queries through
	 * PDACliente's adapter without opening or closing it here.
	 */
	public void ComprobarListaReparto() {

		listaRepartos = new ArrayList<String>();
		ActionBar.setListEnviosNotificar(new ArrayList<EnviosNotificar>());
		ActionBar.setListRecogidasNotificar(new ArrayList<RecogidasNotificar>());

		String select = "Select E.U_GUID from ENVIOS E ";
		select += "where E.V_COD_TIPO_EST in (";
		select += " Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRep', 'EstDisponible')) ";
		select += "and not exists(select SEE." + SincEntregaEnvios.U_GUID
				+ " from SINC_ENTREGA_ENVIOS SEE where SEE."
				+ SincEntregaEnvios.U_GUID + " = E.U_GUID) ";
		select += "and not exists(select SEI.U_GUID_ENV"
				+ " from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV"
				+ " = E.U_GUID) ";
		// union all keeps the first select's column name, so rows from both halves are read with
		// getColumnIndex("U_GUID").
		select += "union all ";
		select += "Select R." + Recogidas.U_GUID + " from RECOGIDAS R ";
		select += "where (R.V_COD_TIPO_EST in (";
		select += "Select V_VALOR from VAR_GEN where V_NOM in ('EstLeidoRep', 'EstDisponibleR')) ";
		// The parentheses make the pending-read test an alternative to the state test, while both
		// not-exists conditions below apply in either case.
		select += " or exists(select SRL." + SincRecogidasLeidas.U_GUID
				+ " from SINC_RECOGIDAS_LEIDAS SRL where SRL."
				+ SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID
				+ "))";
		select += "and not exists(select SRR."
				+ SincRecogidasRealizadas.U_GUID
				+ " from SINC_RECOGIDAS_REALIZADAS SRR where SRR."
				+ SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID
				+ ") ";
		select += "and not exists(select SRI.U_GUID_REC"
				+ " from SINC_RECOGIDAS_INCIDENCIA SRI where SRI.U_GUID_REC"
				+ " = R." + Recogidas.U_GUID
				+ ") ";

		// An empty result leaves listaRepartos empty rather than null, so later contains calls
		// simply return false.
		Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(select);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String uGuid = cursor.getString(cursor.getColumnIndex("U_GUID"));
					listaRepartos.add(uGuid);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}

	/**
	 * Drops insert notices for envios and recogidas whose row is no longer in one of the open
	 * states after this reply. Update and delete notices are kept. The notice flags are not
	 * changed here.
	 */
	public void CompruebaEnviosRecogidasNotificar()
	{
		//Compruebo que los envios esten en mi lista de reparto
		Iterator<EnviosNotificar> itE = ActionBar.getListEnviosNotificar().iterator();
		// Entries are removed through the iterator, which allows removing them while walking the
		// list without a ConcurrentModificationException.
		while(itE.hasNext()) {
			EnviosNotificar envio = itE.next();
			if (envio.getBoInsert()){

				Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
						"SELECT * FROM ENVIOS WHERE U_GUID = '"
								+ envio.getuGuid() + "' and V_COD_TIPO_EST in (Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRep', 'EstDisponible'))");

				if(cursor != null && !cursor.isClosed())
				{
					// No row means the envio is not in EstAsigRep or EstDisponible, or is absent,
					// so its insert notice is dropped.
					if(cursor.getCount() <=0){
						itE.remove();
					}
					cursor.close();
				}
			}
		}

		// Recogidas use their own open states, EstLeidoRep and EstDisponibleR.
		Iterator<RecogidasNotificar> itR = ActionBar.getListRecogidasNotificar().iterator();
		while(itR.hasNext()) {
			RecogidasNotificar recogida = itR.next();
			if (recogida.getBoInsert()){

				Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
						"SELECT * FROM RECOGIDAS WHERE "+Recogidas.U_GUID+" = '"
								+ recogida.getuGuid() + "' and V_COD_TIPO_EST in ( Select V_VALOR from VAR_GEN where V_NOM in ('EstLeidoRep', 'EstDisponibleR'))");

				if(cursor != null && !cursor.isClosed())
				{
					if(cursor.getCount() <=0){
						itR.remove();
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * Writes the given value to B_HECHO of the OrdenRep task in SIS_TAREAS, the column
	 * crearNodoOrden reads to decide whether to send the order. Failures are only logged, and the
	 * finally block closes the adapter.
	 */
	public void AsignaValorVarOrdenRepartos (Boolean valor){

		try {
			dbAdapter.openForThread(true);
			ContentValues cv = new ContentValues();
			cv.put("B_HECHO",valor);

			if ((dbAdapter.update("SIS_TAREAS", cv, "V_TAREA = 'OrdenRep'", null)) != -1) {
				LogManager.getInstance().logInfo("Se ha actualizado a " + Funciones.booleanToString(valor) +" " +" la variable OrdenRep la tabla SIS_TAREAS" );

			}else
			{
				LogManager.getInstance().logInfo("Se ha actualizado a " + Funciones.booleanToString(valor) +" " +" la variable OrdenRep la tabla SIS_TAREAS" );
			}
		} catch (Exception exc) {
			LogManager
					.getInstance()
					.logInfo("Se ha actualizado a " + Funciones.booleanToString(valor) +" " +" la variable OrdenRep la tabla SIS_TAREAS" );
		}
		finally {
			try {
				dbAdapter.close();
			} catch (Exception exc) {
				LogManager.getInstance().logError(" ", exc);
			}
		}
	}
}
