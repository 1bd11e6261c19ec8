package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.services.Services;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServidorSoap;

/** The way to a shipment's or pickup's detail from the app's start: login, first sync, list, row; and back. */
public abstract class DetalleHost extends AppHost {
	protected MainActivity panel;

	/** The app's timers and GPS outlive the test's screens: stop them as logging out does. */
	@After
	public void pararServicios() {
		if (panel != null)
			Services.getInstance().finish();
	}

	/** Logs in as driver 34 and waits for the first sync to end on the dashboard. */
	protected MainActivity entrarYSincronizar() throws InterruptedException {
		panel = abrirPanel("34", "1234").get();
		return panel;
	}

	/** Opens a dashboard list (its menu button) and returns the list screen. */
	protected ListadoActivity listado(int boton) {
		panel.findViewById(boton).performClick();
		return abrir(panel, ListadoActivity.class, boton == R.id.ll_menu_recogidas ? 2 : 1);
	}

	/** Whether the list shows a row with this code. */
	protected static boolean tieneFila(ListadoActivity listado, String codigo) {
		return fila(listado, codigo) != null;
	}

	private static View fila(ListadoActivity listado, String codigo) {
		ListView lista = listado.findViewById(R.id.lv_listado);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			if (codigo.equals(((TextView) fila.findViewById(R.id.tv_list_reparto_codigo)).getText().toString()))
				return fila;
		}
		return null;
	}

	/** Opens a dashboard list and taps the detail of the row with this code. */
	protected <T extends Activity> T abrirDetalle(int boton, String codigo, Class<T> clase) {
		ListadoActivity listado = listado(boton);
		fila(listado, codigo).findViewById(R.id.ll_detalles).performClick();
		return abrir(listado, clase, 11);
	}

	/** Taps an entry of the screen's options drawer, as NavigationView does. */
	protected static void opcion(Activity actividad, int id) {
		actividad.findViewById(R.id.iv_opciones).performClick();
		((NavigationView) actividad.findViewById(R.id.nav_opciones)).getMenu().performIdentifierAction(id, 0);
		ShadowLooper.idleMainLooper();
	}

	protected static boolean visible(Activity actividad, int id) {
		return ((NavigationView) actividad.findViewById(R.id.nav_opciones)).getMenu().findItem(id).isVisible();
	}

	/** Starts the screen the activity asked for (class and request code checked) and returns it. */
	protected static <T extends Activity> T abrir(Activity actividad, Class<T> clase, int codigo) {
		ShadowActivity.IntentForResult siguiente = ultima(actividad);
		assertNotNull(siguiente);
		assertEquals(clase.getName(), siguiente.intent.getComponent().getClassName());
		assertEquals(codigo, siguiente.requestCode);
		return Robolectric.buildActivity(clase, siguiente.intent).setup().get();
	}

	/** The latest screen started for a result (the host hands the newest first; older ones are dropped). */
	protected static ShadowActivity.IntentForResult ultima(Activity actividad) {
		ShadowActivity.IntentForResult ultima = shadowOf(actividad).getNextStartedActivityForResult();
		while (shadowOf(actividad).getNextStartedActivityForResult() != null)
			;
		while (shadowOf(actividad).getNextStartedActivity() != null)
			;
		return ultima;
	}

	/** Hands the finished screen's result back to the one that started it. */
	protected static void devolver(Activity padre, Activity hija) {
		assertTrue(hija.isFinishing());
		shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Taps the positive button of the dialog on screen. */
	protected static void aceptarDialogo() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Number of rows of a table that match a where clause. */
	protected int filas(String tabla, String where) {
		Cursor c = PDACliente.getInstanceDBAdapter(app).open(false).query("select count(*) from " + tabla + " where " + where);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Runs the next sync and returns the row of this table the app uploaded for this guid. */
	protected ServidorSoap.Upload sincronizarYSubir(String tabla, String guid) throws InterruptedException {
		Services.getInstance().sincronizar();
		Dialog sincronizando = ShadowDialog.getLatestDialog();
		esperar(() -> !sincronizando.isShowing());
		ServidorSoap.Upload subida = subida(tabla, guid);
		assertNotNull(tabla + " " + guid, subida);
		return subida;
	}

	private ServidorSoap.Upload subida(String tabla, String guid) {
		String sinLlaves = guid.replaceAll("[{}]", "");
		return servidor.getUploads().stream().filter(s -> s.name().equals(tabla)
				&& s.attributes().values().stream().anyMatch(v -> v.replaceAll("[{}]", "").equalsIgnoreCase(sinLlaves))).findFirst().orElse(null);
	}
}
