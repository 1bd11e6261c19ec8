package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.ListadoAdapter;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The scanning jobs' way in: the driver's list after login and sync, and the scan screen fed with a printed label. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EscaneoHost extends AppHost {
	protected MainActivity main;

	/** Login, dashboard (its start-up sync), then the deliveries list. */
	protected ListadoActivity lista(String usuario) throws Exception {
		return lista(usuario, R.id.ll_menu_repartos);
	}

	/** The same, then the dashboard's deliveries or pickups list. */
	protected ListadoActivity lista(String usuario, int boton) throws Exception {
		main = abrirPanel(usuario, "1234").get();
		main.findViewById(boton).performClick();
		ListadoActivity lista = Robolectric.buildActivity(ListadoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		return lista;
	}

	/** Taps the row of the shipment or pickup with this code and opens its detail. */
	protected static <T extends Activity> T detalle(ListadoActivity lista, String codigo, Class<T> clase) {
		ListadoAdapter adapter = lista.getAdapter();
		ListView lv = lista.findViewById(R.id.lv_listado);
		for (int i = 0; i < adapter.getCount() && shadowOf(lista).peekNextStartedActivity() == null; i++)
			if (((Repartos) adapter.getItem(i)).getCodigo().equals(codigo))
				adapter.getView(i, null, lv).findViewById(R.id.ll_detalles).performClick();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		assertNotNull(codigo, intent);
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Taps an item of the screen's options menu. */
	protected static void menu(Activity actividad, int id) {
		((NavigationView) actividad.findViewById(R.id.nav_opciones)).getMenu().performIdentifierAction(id, 0);
	}

	/** Puts a label with this Code128 in front of the scanner (its next camera frame). */
	protected void etiqueta(String codigo) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(codigo, BarcodeFormat.CODE_128, 600, 200);
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		try (FileOutputStream png = new FileOutputStream(new File(app.getExternalFilesDir(null), CaptureActivity.FRAME_FILE))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/** The latest screen of this kind that was asked for a result (older requests are passed over). */
	private static Intent pedido(Activity actividad, Class<?> clase) {
		ShadowActivity.IntentForResult pedido;
		do {
			pedido = shadowOf(actividad).getNextStartedActivityForResult();
			assertNotNull(clase.getName(), pedido);
		} while (!pedido.intent.getComponent().getClassName().equals(clase.getName()));
		return pedido.intent;
	}

	/** Runs the scan screen the activity opened and hands its result back. */
	protected static void escanear(Activity actividad) {
		CaptureActivity scan = abrir(actividad, CaptureActivity.class);
		devolver(actividad, scan);
	}

	/** Starts the screen the activity opened for a result. */
	protected static <T extends Activity> T abrir(Activity actividad, Class<T> clase) {
		return Robolectric.buildActivity(clase, pedido(actividad, clase)).setup().get();
	}

	/** Hands the finished screen's result back to the one that opened it. */
	protected static void devolver(Activity actividad, Activity hija) {
		shadowOf(actividad).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
	}
}
