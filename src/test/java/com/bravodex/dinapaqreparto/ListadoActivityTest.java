/*
 * Drives the list screen that the dashboard entries open, checking the rows each list shows and
 * what the row icons and the options panel do. Each test logs a driver in with panel, opens a list
 * with abrir, reads the shown codes with codigos, builds row views with fila and taps options with
 * opcion. Those helpers come from ListadosHost. Filters, reorder tasks and read pickups land in
 * the app's database or preferences, so later steps of a test, and lists opened afresh, see what
 * earlier steps stored. The two helpers here carry a row across the reorder list with a long-press
 * drag and find a text view by id anywhere under a view.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Configuracion;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J13 deliveries, J14 pickups, J15 reports, J16 filter and sort, J17 route order, J23 call: from the dashboard. */
public class ListadoActivityTest extends ListadosHost {
	// driver 34's shipments (Ana Perez, Luis Gomez, Farmacia Sol) and pickups (Tienda SL, Papeleria Norte)
	private static final String A1 = "0000010000020000012345", A2 = "0000010000020000012346", A3 = "0000010000020000012347";
	/**
	 * The pickups list shows these in this order, R1 first.
	 */
	private static final String R1 = "R000000001", R2 = "R000000002";

	@Test
	public void losRepartosDelDiaMuestranSusFilasYAbrenElDetalle() throws Exception {
		panel("34", "1234");
		ListadoActivity lista = abrir(R.id.ll_menu_repartos);
		// The dashboard opens deliveries with request code 1 and pickups with 2.
		assertEquals(1, codigoPeticion);
		// The default order is the reverse of the constants' order. Later tests check that the
		// same A3, A2, A1 comes back after a filter is cleared and after the order is reset.
		assertEquals(List.of(A3, A2, A1), codigos(lista));
		assertTrue(enVentana(lista.findViewById(R.id.lv_listado)));
		// Position 2 is the last row, A1, because the rows run top to bottom.
		View fila = fila(lista, R.id.lv_listado, 2);
		fila.findViewById(R.id.tv_list_reparto_codigo).performClick();
		assertEquals(A1, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals(lista.getString(R.string.toClipBoardCodigo, A1), ShadowToast.getTextOfLatestToast());
		fila.findViewById(R.id.iv_list_reparto_obs).performClick();
		// The snackbar is posted, so the looper must run before its text exists.
		ShadowLooper.idleMainLooper();
		// The search starts at the window's decor view, so the snackbar text is found wherever it
		// is attached.
		assertEquals("Llamar antes", vista(lista.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text).getText().toString());
		fila.findViewById(R.id.ll_detalles).performClick();
		ShadowActivity.IntentForResult detalle = shadowOf(lista).getNextStartedActivityForResult();
		assertEquals(DetalleEnvioActivity.class.getName(), detalle.intent.getComponent().getClassName());
		// The detail screen is expected for result with request code 11, the shipment code, and
		// the deliver button turned on.
		assertEquals(11, detalle.requestCode);
		assertEquals(A1, detalle.intent.getStringExtra("envio"));
		assertTrue(detalle.intent.getBooleanExtra("verBtnEntregar", false));
	}

	@Test
	public void lasRecogidasPendientesSeMarcanTodasLeidas() throws Exception {
		panel("34", "1234");
		ListadoActivity lista = abrir(R.id.ll_menu_recogidas);
		assertEquals(2, codigoPeticion);
		assertEquals(List.of(R1, R2), codigos(lista));
		assertEquals("09:00 - 12:30", ((TextView) fila(lista, R.id.lv_listado, 0).findViewById(R.id.tv_list_reparto_horario)).getText().toString());
		opcion(lista, R.id.nav_leer_recogidas);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lista.getString(R.string.confirma_marcar_leida), shadowOf(confirmar).getMessage());
		// Confirming writes one read row per pending pickup, so two pickups give two rows, and the
		// list then shows its empty text.
		confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, filas("select U_GUID from SINC_RECOGIDAS_LEIDAS"));
		assertTrue(codigos(lista).isEmpty());
		assertEquals(lista.getString(R.string.no_hay_recogidas), texto(lista, R.id.tv_sin_resultado));
		// read pickups join the day's deliveries
		assertTrue(codigos(abrir(R.id.ll_menu_repartos)).containsAll(List.of(R1, R2)));
	}

	@Test
	public void losInformesListanLoRealizadoYLasIncidenciasYFiltranPorTipo() throws Exception {
		panel("40", "1234");
		ListadoActivity realizados = abrir(R.id.ll_menu_realizados);
		// Driver 40 has one finished shipment and one finished pickup, and the shipment comes
		// first; the type options below keep one or the other.
		assertEquals(List.of("0000010000020000014001", "R000000041"), codigos(realizados));
		opcion(realizados, R.id.nav_ver_solo_recogidas);
		assertEquals(List.of("R000000041"), codigos(realizados));
		opcion(realizados, R.id.nav_ver_solo_envios);
		assertEquals(List.of("0000010000020000014001"), codigos(realizados));
		opcion(realizados, R.id.nav_ver_todos);
		assertEquals(2, codigos(realizados).size());
		ListadoActivity incidencias = abrir(R.id.ll_menu_incidencias);
		// The incidents list shows the same mix, shipment before pickup.
		assertEquals(List.of("0000010000020000014002", "R000000042"), codigos(incidencias));
	}

	@Test
	public void elFiltroPorCampoYTextoSeGuardaYSeBorra() throws Exception {
		panel("34", "1234");
		ListadoActivity lista = abrir(R.id.ll_menu_repartos);
		opcion(lista, R.id.nav_filtrar);
		assertEquals(View.VISIBLE, lista.findViewById(R.id.ll_filtro).getVisibility());
		// Entry 3 is the field that is saved and shown again below as "Nombre del destinatario".
		elegir(lista, R.id.rtspinner_filtro, 3);
		// The lowercase "ana" still keeps Ana Perez's row A1.
		escribir(lista, R.id.et_filtro, "ana");
		assertEquals(List.of(A1), codigos(lista));
		// A text with a single quote just yields no rows and the empty-list text.
		escribir(lista, R.id.et_filtro, "O'Brien");
		assertTrue(codigos(lista).isEmpty());
		assertEquals(lista.getString(R.string.no_hay_repartos), texto(lista, R.id.tv_sin_resultado));
		escribir(lista, R.id.et_filtro, "Ana");
		// Saving happens with "Ana" as the filter text, so the next list opens with that text.
		opcion(lista, R.id.nav_guardar_pref_filtrado);
		// a saved filter opens filled in next time
		ListadoActivity otra = abrir(R.id.ll_menu_repartos);
		assertEquals(View.VISIBLE, otra.findViewById(R.id.ll_filtro).getVisibility());
		assertEquals("Nombre del destinatario", texto(otra, R.id.rtspinner_filtro));
		assertEquals("Ana", texto(otra, R.id.et_filtro));
		assertEquals(List.of(A1), codigos(otra));
		opcion(otra, R.id.nav_borrar_pref_filtrado);
		assertEquals(View.GONE, otra.findViewById(R.id.ll_filtro).getVisibility());
		assertEquals(List.of(A3, A2, A1), codigos(otra));
		// After the filter is erased the saved preference reads back as an empty string.
		assertEquals("", new Configuracion(app).getPrefFiltrosEnvios());
	}

	@Test
	public void laOrdenacionPorCampoEnAmbosSentidos() throws Exception {
		panel("34", "1234");
		ListadoActivity lista = abrir(R.id.ll_menu_repartos);
		opcion(lista, R.id.nav_ordenar);
		elegir(lista, R.id.rtspinner_ordenacion, 3);
		// Pressing the arrow gives exactly the reverse of this order, so it flips the direction of
		// the same field.
		assertEquals(List.of(A2, A3, A1), codigos(lista));
		lista.findViewById(R.id.iv_ordenacion).performClick();
		assertEquals(List.of(A1, A3, A2), codigos(lista));
	}

	@Test
	public void elOrdenDelRepartoSeArrastraSeGuardaYSeRestablece() throws Exception {
		panel("34", "1234");
		ListadoActivity lista = abrir(R.id.ll_menu_repartos);
		opcion(lista, R.id.nav_reordenar_reparto);
		assertEquals(lista.getString(R.string.reordenacion_reparto), textoToast());
		// Dragging row 0 (A3) onto row 2 takes A3 from the front to the end: A3, A2, A1 becomes
		// A2, A1, A3.
		arrastrar(lista, 0, 2);
		assertEquals(List.of(A2, A1, A3), codigos(lista));
		opcion(lista, R.id.nav_guardar_cambios_orden);
		assertEquals(View.VISIBLE, lista.findViewById(R.id.lv_listado).getVisibility());
		assertEquals(List.of(A2, A1, A3), codigos(lista));
		// Saving leaves exactly one pending OrdenRep task, with B_HECHO = 0.
		assertEquals(1, filas("select V_TAREA from SIS_TAREAS where V_TAREA = 'OrdenRep' and B_HECHO = 0"));
		// leaving without a change just leaves; with a change it asks first
		opcion(lista, R.id.nav_reordenar_reparto);
		// With nothing moved, back leaves reorder mode with no dialog showing and the normal list
		// back in view.
		lista.onBackPressed();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.VISIBLE, lista.findViewById(R.id.lv_listado).getVisibility());
		opcion(lista, R.id.nav_reordenar_reparto);
		// Moving row 2 to row 0 would give A3, A2, A1, so back now asks before throwing the change
		// away.
		arrastrar(lista, 2, 0);
		lista.onBackPressed();
		AlertDialog descartar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lista.getString(R.string.cambios_orden_reparto), shadowOf(descartar).getMessage());
		descartar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After discarding, the last saved order A2, A1, A3 is still the one shown.
		assertEquals(List.of(A2, A1, A3), codigos(lista));
		opcion(lista, R.id.nav_reordenar_reparto);
		// Resetting brings back the default A3, A2, A1.
		opcion(lista, R.id.nav_reestablecer_orden);
		assertEquals(List.of(A3, A2, A1), codigos(lista));
	}

	@Test
	public void laLlamadaDesdeUnaFilaPideElPermisoYMarca() throws Exception {
		panel("34", "1234");
		ListadoActivity lista = abrir(R.id.ll_menu_repartos);
		View llamar = fila(lista, R.id.lv_listado, 2).findViewById(R.id.iv_list_reparto_llamar);
		// With the call permission denied, the tap only asks for it.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		llamar.performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(lista).getLastRequestedPermission().requestedPermissions[0]);
		// Clearing the started activities makes the call intent the next one read below.
		shadowOf(lista).clearNextStartedActivities();
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		llamar.performClick();
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the bare number, while the call intent dials it with a +34 prefix:
		// tel:+34600000001.
		assertEquals(lista.getString(R.string.confirmar_llamar_destinatario, "600000001"), shadowOf(confirmar).getMessage());
		confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent llamada = shadowOf(lista).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:+34600000001", llamada.getDataString());
	}

	/** Carries a row of the reorder list with a long press and drops it on another row. */
	private static void arrastrar(ListadoActivity lista, int desde, int hasta) {
		// fila lays the list out at 480 by 2000, so the tops and heights read here are real
		// positions.
		View origen = fila(lista, R.id.dslv_reordenar, desde), destino = fila(lista, R.id.dslv_reordenar, hasta);
		View dslv = lista.findViewById(R.id.dslv_reordenar);
		long t = SystemClock.uptimeMillis();
		// The press lands at x 20, halfway down the source row, and uses t as the event's down
		// time.
		dslv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, origen.getTop() + origen.getHeight() / 2f, 0));
		// Advancing the clock 50 ms past the long-press timeout turns the press into a drag.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
		float y = destino.getTop() + destino.getHeight() / 2f;
		// The move and the release both land halfway down the target row, later than the press,
		// which drops the row there.
		dslv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 20, y, 0));
		dslv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 20, y, 0));
		// Runs what the drop posted, so the adapter holds the new order before the codes are read.
		ShadowLooper.idleMainLooper();
	}

	private static String texto(ListadoActivity lista, int id) {
		return ((TextView) lista.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth first, the view itself before its children, and returns the first TextView
	 * with the id, or null if none has it.
	 */
	private static TextView vista(View vista, int id) {
		if (vista.getId() == id)
			return (TextView) vista;
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				TextView t = vista(((ViewGroup) vista).getChildAt(i), id);
				if (t != null)
					return t;
			}
		return null;
	}
}
