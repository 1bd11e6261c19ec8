/*
 * Runs MainActivity under Robolectric against the inherited servidor and checks each kind of sync
 * from login to upload. Each test logs in through entrar, which waits out the dashboard's first
 * sync. It then seeds pending SINC_* rows with grabar, or changes the server's data with datos and
 * reload. It starts a sync by a tap or by moving the main looper forward. The result is checked on
 * three sides: the views, the local tables through filas, and the calls and uploads the server
 * recorded. controlador and panel are set anew by entrar in each test.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8 dashboard, J9 manual sync, J10 automatic sync and notifications, J11 acknowledgements, J12 GPS; the sync's error paths. */
public class SincronizacionTest extends AppHost {
	/**
	 * Local tables keep these GUIDs with braces, so SQL checks use them as they are. The server
	 * records uploaded U_GUIDs without braces, so upload checks strip the first and last character
	 * first.
	 */
	private static final String A1 = "{0E1F0000-0000-0000-0000-0000000000A1}", A2 = "{0E1F0000-0000-0000-0000-0000000000A2}",
			A3 = "{0E1F0000-0000-0000-0000-0000000000A3}";
	/**
	 * Kept so a test can pause and resume the dashboard, which makes it read its counters again.
	 */
	private ActivityController<MainActivity> controlador;
	private MainActivity panel;

	/** Logs in as driver 34 and waits for the dashboard's first sync. */
	private void entrar() throws InterruptedException {
		controlador = Robolectric.buildActivity(MainActivity.class, login("000001", "34", "1234")).setup();
		panel = controlador.get();
		// Fetched right after setup, so the wait follows the dialog of this first sync and not a
		// dialog shown later.
		Dialog sincronizando = ShadowDialog.getLatestDialog();
		esperar(() -> !sincronizando.isShowing());
	}

	/** Taps a sync button and waits for the sync it starts to end. */
	private void sincronizar(int boton) throws InterruptedException {
		panel.findViewById(boton).performClick();
		// Taken right after the click, so it is the dialog this sync opened; the wait ends when
		// that dialog is dismissed.
		Dialog sincronizando = ShadowDialog.getLatestDialog();
		esperar(() -> !sincronizando.isShowing());
	}

	/** The sample data with regex replacements, in a new file for ServidorSoap.reload. */
	private static File datos(String... cambios) throws Exception {
		// cambios holds pattern and replacement pairs applied in order with replaceAll, so
		// patterns are regexes and $n refers to their groups. An odd count makes the last pattern
		// throw ArrayIndexOutOfBoundsException. For example, datos(envio(A3), "") deletes A3's
		// element.
		String xml = new String(Files.readAllBytes(DATOS.toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < cambios.length; i += 2)
			xml = xml.replaceAll(cambios[i], cambios[i + 1]);
		// The edited copy goes to a temporary file, so DATOS stays the same for every other test.
		File f = File.createTempFile("datos", ".xml");
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A shipment row of the sample data, by GUID. */
	private static String envio(String guid) {
		return "<ENVIOS U_GUID=\"\\" + guid.replace("}", "\\}") + "\"[^>]*/>";
	}

	private String texto(int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	private int filas(String tabla, String where) {
		// where is pasted into the SQL as it is, and "1" counts every row of the table.
		Cursor c = PDACliente.getInstanceDBAdapter(app).open(false).query("select count(*) from " + tabla + " where " + where);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * valores holds column and value pairs, inserted as one row the way the app records work still
	 * to upload.
	 */
	private void grabar(String tabla, String... valores) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < valores.length; i += 2)
			cv.put(valores[i], valores[i + 1]);
		PDACliente.getInstanceDBAdapter(app).open(true).insert(tabla, null, cv);
	}

	private List<String> subidas(String nodo, String atributo) {
		// Takes the given attribute of every upload with that node name, in the order the server
		// received them.
		return servidor.getUploads().stream().filter(u -> u.name().equals(nodo)).map(u -> u.attributes().get(atributo)).collect(Collectors.toList());
	}

	private long llamadas(String metodo) {
		return servidor.getCalls().stream().filter(c -> c.method().equals(metodo)).count();
	}

	@Test
	public void elPanelMuestraElRepartidorLaUltimaSincronizacionYLosContadores() throws Exception {
		entrar();
		assertEquals("Juan Repartidor", texto(R.id.tv_nom_rep));
		assertTrue(texto(R.id.tv_ult_sinc).contains(Funciones.dateToString(new Date(), "dd/MM/yy ")));
		assertEquals("5 Total", texto(R.id.tv_total));
		assertEquals("0 Realizados", texto(R.id.tv_realizados));
		assertEquals("3", texto(R.id.tv_menu_repartos_contador));
		assertEquals("2", texto(R.id.tv_menu_recogidas_contador));
		assertEquals("1", texto(R.id.tv_menu_chat_contador));
		assertEquals("0 Incidencias", texto(R.id.tv_incidencias));
		assertEquals("0.00 €", texto(R.id.tv_total_cobrado));
		assertTrue(enVentana(panel.findViewById(R.id.ll_menu_repartos)));
		// back from delivering A2 (25 € cash on delivery) and an incident on A3
		grabar("SINC_ENTREGA_ENVIOS", "U_GUID", A2, "V_NOM", "Luis Gomez", "V_DNI", "", "V_OBS", "", "D_FEC", "17/12/2026 10:00:00");
		grabar("SINC_ENVIOS_INCIDENCIA", "U_GUID", "{1C000000-0000-0000-0000-000000000001}", "U_GUID_ENV", A3, "V_COD", "I02", "D_FEC", "17/12/2026 10:05:00");
		// The counters are read again from the local tables. There is one delivery (A2) and one
		// incident (A3), so pending deliveries go from 3 to 1. Realizados and incidencias each go
		// to 1.
		controlador.pause().resume();
		assertEquals("1 Realizados", texto(R.id.tv_realizados));
		assertEquals("1 Incidencias", texto(R.id.tv_incidencias));
		assertEquals("1", texto(R.id.tv_menu_repartos_contador));
		assertEquals("25.00 €", texto(R.id.tv_total_cobrado));
	}

	@Test
	public void laSincronizacionManualSubeLoPendienteYBajaLosCambios() throws Exception {
		entrar();
		// rows later jobs record: a delivery with its signature, a message read
		grabar("SINC_ENTREGA_ENVIOS", "U_GUID", A1, "V_NOM", "Ana Perez", "V_DNI", "", "V_OBS", "", "D_FEC", "17/12/2026 10:00:00");
		grabar("SINC_FIRMAS", "U_GUID", A1, "T_FIRMA", "iVBORw0KGgo=");
		grabar("SINC_MENSAJES_LEIDOS", "U_GUID", "{0E1F0000-0000-0000-0000-0000000000C1}", "D_FEC", "17/12/2026 10:01:00");
		// the office takes shipment A3 off the route
		servidor.reload(datos(envio(A3), ""));
		// Only the calls made after this point are compared, which leaves out those of entrar's
		// sync.
		int antes = servidor.getCalls().size();
		sincronizar(R.id.ll_menu_sincronizar);
		// date and time first, then the rows, then each image on its own
		assertEquals(List.of("SincFechaHora", "SincPDA3", "SincPDA3"),
				servidor.getCalls().subList(antes, servidor.getCalls().size()).stream().map(c -> c.method()).collect(Collectors.toList()));
		String a1 = A1.substring(1, A1.length() - 1);
		assertEquals(List.of(a1), subidas("SINC_ENTREGA_ENVIOS", "U_GUID"));
		assertEquals(List.of(a1), subidas("SINC_FIRMAS", "U_GUID"));
		assertEquals(1, subidas("SINC_MENSAJES_LEIDOS", "U_GUID").size());
		// Each local SINC_* row is deleted once its upload succeeds.
		assertEquals(0, filas("SINC_ENTREGA_ENVIOS", "1") + filas("SINC_FIRMAS", "1") + filas("SINC_MENSAJES_LEIDOS", "1"));
		// The server applied the uploaded delivery by setting A1's state to its EstEntrRep
		// setting. The download brings that state back, so it is expected to be EN.
		assertEquals(1, filas("ENVIOS", "U_GUID = '" + A1 + "' and V_COD_TIPO_EST = 'EN'"));
		assertEquals(0, filas("ENVIOS", "U_GUID = '" + A3 + "'"));
		assertEquals(1, filas("REP_MENSAJES", "B_LEIDO = 1"));
		assertEquals(2, filas("RECOGIDAS", "1"));
		// 300000 ms is the TSincrAuto period. The automatic-sync tests advance the main looper by
		// exactly this much.
		assertEquals(1, filas("VAR_GEN", "V_NOM = 'TSincrAuto' and V_VALOR = '300000'"));
		// a second tap within LapsoMinSincr (30 s) waits
		int llamadas = servidor.getCalls().size();
		panel.findViewById(R.id.ll_menu_sincronizar).performClick();
		// [1-3]?[0-9] accepts any count from 0 to 39, so the check holds however much of the 30 s
		// has already passed.
		assertTrue(textoToast(), textoToast().matches("Espere [1-3]?[0-9] segundos por favor\\."));
		// A refused tap must not reach the server at all.
		assertEquals(llamadas, servidor.getCalls().size());
	}

	@Test
	public void laSincronizacionAutomaticaAvisaDeLosCambiosYElAvisoAbreSuPantalla() throws Exception {
		// shipment A2 had a wrong address (incident I01)
		servidor.reload(datos("(A2\\}\"[^>]*V_COD_TIPO_EST=\")AR(\" V_COD_TIPO_INC=\")", "$1IN$2I01"));
		entrar();
		// the office corrects A2's address, adds A5, changes A1 and drops A3
		String xml = new String(Files.readAllBytes(DATOS.toPath()), StandardCharsets.UTF_8);
		Matcher a1 = Pattern.compile(envio(A1)).matcher(xml);
		a1.find();
		// a5 copies A1's element with a new GUID and albarán 0000012349. It becomes the added
		// shipment of the notice "0000010000020000012349 se ha añadido".
		String a5 = a1.group().replace("A1}", "A5}").replace("0000012345", "0000012349");
		// The pairs run in order: A3's element is replaced by a5, then V_OBS and V_DIR_DES change.
		// Those changes give the modified notice for 12345 and the new-address notice for 12346.
		servidor.reload(datos(envio(A3), a5, "V_OBS=\"Llamar antes\"", "V_OBS=\"Llamar al llegar\"", "V_DIR_DES=\"Toledo\"", "V_DIR_DES=\"Toledo nueva\""));
		// the driver has been on another screen and is back on the dashboard
		controlador.pause().resume();
		// Advancing by the TSincrAuto period makes the automatic sync run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until all six expected notices are posted before reading them.
		esperar(() -> shadowOf(nm).getAllNotifications().size() >= 6);
		List<Notification> avisos = shadowOf(nm).getAllNotifications();
		List<String> textos = avisos.stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT))
				.collect(Collectors.toList());
		assertEquals(List.of("Mensajes pendientes: Tiene mensajes pendientes de leer", "Recogidas pendientes: Tiene recogidas pendientes de leer",
				"Envio con nueva direccion: 0000010000020000012346 - Toledo nueva",
				"Envios sincronizados: El envio 0000010000020000012347 se ha eliminado del reparto",
				"Envios sincronizados: El envio 0000010000020000012345 en reparto se ha modificado",
				"Envios sincronizados: El envio 0000010000020000012349 se ha añadido al reparto"), textos);
		// tapping one opens its screen
		assertEquals("NAV_RECOGIDAS_LIST_ACTIVITY", tocar(avisos.get(1)).getStringExtra("LIST_ACTIVITY"));
		// Index 2 is the new-address notice and index 4 the modified-shipment notice, following
		// the order asserted above.
		assertEquals("NAV_REPARTOS_LIST_ACTIVITY", tocar(avisos.get(2)).getStringExtra("LIST_ACTIVITY"));
		Intent detalle = tocar(avisos.get(4));
		// The modified notice carries the shipment number in the extra "envio", which
		// DetalleEnvioActivity then shows.
		assertEquals("0000010000020000012345", detalle.getStringExtra("envio"));
		DetalleEnvioActivity pantalla = Robolectric.buildActivity(DetalleEnvioActivity.class, detalle).setup().get();
		assertEquals("0000010000020000012345", ((TextView) pantalla.findViewById(R.id.tv_detalle_envio_envio)).getText().toString());
		// the notice of a shipment the office has dropped since opens nothing
		Intent anadido = tocar(avisos.get(5));
		// A5's row is deleted after its notice was built, so the screen the notice opens finds no
		// shipment and finishes.
		PDACliente.getInstanceDBAdapter(app).open(true).delete("ENVIOS", "V_ALBARAN = '0000012349'", null);
		assertTrue(Robolectric.buildActivity(DetalleEnvioActivity.class, anadido).setup().get().isFinishing());
	}

	/** Taps a notification and returns the screen it starts. */
	private Intent tocar(Notification aviso) throws Exception {
		// Fires the notification's PendingIntent. The activity it starts is recorded on the
		// application's shadow and read back with getNextStartedActivity.
		aviso.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void losAcusesPendientesSeDescarganConLaSincronizacionAutomatica() throws Exception {
		entrar();
		// Only the automatic sync downloads acknowledgements, so the manual sync in entrar is not
		// enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
		esperar(() -> filas("ENVIOS_ACUSES", "1") > 0);
		assertEquals(1, filas("ENVIOS_ACUSES", "U_GUID_ENV = '" + A2 + "' and U_GUID = '{AC000000-0000-0000-0000-000000000001}'"));
		// The file name is A2's GUID with braces, under the app's external "acuses" folder. Its
		// content is the file the server sent for A2.
		File acuse = new File(app.getExternalFilesDir("acuses"), A2 + ".txt");
		assertEquals("Acuse de recibo firmado - PED-2\n", new String(Files.readAllBytes(acuse.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void lasPosicionesGpsSeGuardanYSeSuben() throws Exception {
		entrar();
		Location posicion = new Location(LocationManager.GPS_PROVIDER);
		posicion.setLatitude(40.4168);
		posicion.setLongitude(-3.7038);
		posicion.setTime(System.currentTimeMillis());
		// Delivers the position to the listeners of the GPS provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
		// FrecLocGPS: one position a minute
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
		assertEquals(1, filas("SINC_POSICION_GPS", "V_LATITUD = '40.4168' and V_LONGITUD = '-3.7038'"));
		sincronizar(R.id.ll_menu_sincronizar);
		assertEquals(List.of("40.4168"), subidas("SINC_POSICION_GPS", "V_LATITUD"));
		// The position row is deleted once uploaded, like the other SINC_* rows.
		assertEquals(0, filas("SINC_POSICION_GPS", "1"));
	}

	@Test
	public void sinServidorLoPendienteSeQuedaYElIconoLoSubeDespues() throws Exception {
		entrar();
		grabar("SINC_ENTREGA_ENVIOS", "U_GUID", A1, "V_NOM", "Ana Perez", "V_DNI", "", "V_OBS", "", "D_FEC", "17/12/2026 10:00:00");
		int puerto;
		// Binding port 0 takes a free port, which is released at once. Nothing listens there
		// afterwards, so the connection is refused.
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		new Configuracion(app).setUrlConexion("http://127.0.0.1:" + puerto + "/soap");
		sincronizar(R.id.ll_menu_sincronizar);
		assertEquals("No se ha podido realizar la sincronizacion", textoToast());
		// The failed sync keeps the pending delivery for a later attempt.
		assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "1"));
		// the automatic sync fails too and shows the ActionBar's pending icon
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
		View pendiente = panel.findViewById(R.id.iv_sincronizacion_pendiente);
		esperar(() -> pendiente.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pendiente.getVisibility());
		// the server is back: the icon syncs
		apuntarServidor();
		// The pending icon starts the same sync as the menu button and shows the same dialog.
		sincronizar(R.id.iv_sincronizacion_pendiente);
		assertEquals(1, subidas("SINC_ENTREGA_ENVIOS", "U_GUID").size());
		assertEquals(0, filas("SINC_ENTREGA_ENVIOS", "1"));
		// The icon is hidden with INVISIBLE, not GONE, once the sync succeeds.
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.iv_sincronizacion_pendiente).getVisibility());
	}

	@Test
	public void conLaSesionCaducadaVuelveAEntrarYSincroniza() throws Exception {
		entrar();
		grabar("SINC_ENTREGA_ENVIOS", "U_GUID", A1, "V_NOM", "Ana Perez", "V_DNI", "", "V_OBS", "", "D_FEC", "17/12/2026 10:00:00");
		// Clearing the sessions makes the next call fail with EROSessionNotFound, as an expired
		// session would.
		servidor.expireSessions();
		sincronizar(R.id.ll_menu_sincronizar);
		// One login comes from entrar and one is made after the session error. The SincPDA3 that
		// follows then uploads the delivery.
		assertEquals(2, llamadas("LoginMovilidad"));
		assertEquals(1, subidas("SINC_ENTREGA_ENVIOS", "U_GUID").size());
		assertEquals(0, filas("SINC_ENTREGA_ENVIOS", "1"));
	}
}
