/*
 * Drives the messages screen and the compose screen reached from it. filas renders each adapter
 * row with a fresh getView and joins the message texts, each followed by ";"; when the empty text
 * is visible it returns that text instead. tocar sends two down/up pairs 50 ms apart to a row, the
 * double tap that opens the mark-as-read dialog. The first test adds two older messages to the
 * server data with anadirFila before logging in, walks the today, read, unread and history views,
 * and expects the read mark to be uploaded in SINC_MENSAJES_LEIDOS on the next sync. The second
 * test expects a written message to clear its field and be uploaded in SINC_MENSAJES.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServidorSoap;

/** J19 read messages (today, read/unread, history; mark one read), J20 write one: from the dashboard. */
public class MensajesActivityTest extends PanelHost {
	/**
	 * The guid expected in the upload after the row in the unread view is marked read.
	 */
	private static final String GUID = "{0E1F0000-0000-0000-0000-0000000000C1}";

	/** The texts of the rows the list shows, or the empty-list text. */
	private static String filas(MensajesActivity mensajes) {
		ListView lista = mensajes.findViewById(R.id.lv_mensajes);
		String filas = "";
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			filas += ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.tv_item_mensaje)).getText() + ";";
		TextView vacia = mensajes.findViewById(R.id.tv_sin_mensajes);
		return vacia.getVisibility() == View.VISIBLE ? vacia.getText().toString() : filas;
	}

	private static void tocar(View fila) {
		long t = SystemClock.uptimeMillis();
		// The pre-increment gives each event a time 50 ms after the one before, with the first at
		// t + 50.
		for (int accion : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			fila.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, accion, 10, 10, 0));
	}

	@Test
	public void losMensajesDeHoySeFiltranYElLeidoSubeEnLaSiguienteSincronizacion() throws Exception {
		// Both extra rows go to driver 34 before login, so the start-up sync loads them. The
		// year-2000 message already has B_LEIDO set.
		anadirFila("<REP_MENSAJES U_GUID=\"{0E1F0000-0000-0000-0000-0000000000C9}\" V_MENSAJE=\"Ruta cambiada\" B_LEIDO=\"1\""
				+ " D_FEC_HORA_ALTA=\"01/01/2000 09:00:00\" V_COD_USU_ALTA=\"ADM\" V_NOM_USU_ALTA=\"Trafico\"/>"
				// last year's last day: its month is later than today's on all other days
				+ "<REP_MENSAJES U_GUID=\"{0E1F0000-0000-0000-0000-0000000000C8}\" V_MENSAJE=\"Inventario anual\" B_LEIDO=\"0\""
				+ " D_FEC_HORA_ALTA=\"12/31/" + (Calendar.getInstance().get(Calendar.YEAR) - 1) + " 09:00:00\" V_COD_USU_ALTA=\"ADM\" V_NOM_USU_ALTA=\"Trafico\"/>");
		panel();
		MensajesActivity mensajes = abrir(R.id.ll_menu_chat, MensajesActivity.class);
		assertEquals(mensajes.getString(R.string.mensajes_hoy), ((TextView) mensajes.findViewById(R.id.tv_title_mensajes)).getText().toString());
		// The today view shows only the one message from the sample data; neither added message
		// appears.
		assertEquals("Pase por la agencia al terminar;", filas(mensajes));
		opcion(mensajes, R.id.nav_ver_leidos);
		// Nothing in the today list is read yet, so the read view shows its empty text.
		assertEquals(mensajes.getString(R.string.no_hay_mensajes_leidos), filas(mensajes));
		opcion(mensajes, R.id.nav_ver_no_leidos);
		ListView lista = mensajes.findViewById(R.id.lv_mensajes);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("ADM-Trafico", ((TextView) fila.findViewById(R.id.tv_item_usu)).getText().toString());
		tocar(fila);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Marcar como leido", shadowOf(dialogo).getTitle().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Once the only unread message is marked read, the unread view is empty and the message
		// moves to the read view.
		assertEquals(mensajes.getString(R.string.no_hay_mensajes_sin_leer), filas(mensajes));
		opcion(mensajes, R.id.nav_ver_leidos);
		assertEquals("Pase por la agencia al terminar;", filas(mensajes));
		opcion(mensajes, R.id.nav_historial);
		assertEquals(mensajes.getString(R.string.historico_mensajes), ((TextView) mensajes.findViewById(R.id.tv_title_mensajes)).getText().toString());
		// The history view lists the two added older messages, in the order they were added.
		assertEquals("Ruta cambiada;Inventario anual;", filas(mensajes));
		// Only uploads made after the sync tap and belonging to this table are counted.
		List<ServidorSoap.Upload> leidos = sincronizar("SINC_MENSAJES_LEIDOS");
		assertEquals(1, leidos.size());
		assertEquals(GUID, leidos.get(0).attributes().get("U_GUID"));
	}

	@Test
	public void elMensajeEscritoSeEncolaYSubeConLaSiguienteSincronizacion() throws Exception {
		panel();
		MensajesActivity mensajes = abrir(R.id.ll_menu_chat, MensajesActivity.class);
		opcion(mensajes, R.id.nav_chat);
		EnviarMensajesActivity enviar = Robolectric.buildActivity(EnviarMensajesActivity.class, shadowOf(mensajes).getNextStartedActivity()).setup().get();
		escribir(enviar, R.id.et_mensaje, "Llego tarde a la agencia");
		enviar.findViewById(R.id.image_btn_enviar_mensaje).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nuevo mensaje", shadowOf(dialogo).getTitle().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A confirmed message empties the text field.
		assertEquals("", ((EditText) enviar.findViewById(R.id.et_mensaje)).getText().toString());
		List<ServidorSoap.Upload> subidos = sincronizar("SINC_MENSAJES");
		assertEquals(1, subidos.size());
		assertEquals("Llego tarde a la agencia", subidos.get(0).attributes().get("V_MENSAJE"));
	}
}
