/*
 * Robolectric test of the grouped signature. Two labels are scanned into FirmaAgrupadaTest's
 * screen, accepting is refused while nothing is signed, two strokes are drawn with trazo, and then
 * accept and confirm finish it. Each shipment must then have a delivery row and a signature row
 * holding the same three-line text.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bravodex.dinapaqimpreparto.R;

import org.junit.Test;

/** J34: one signature for several shipments of one postal code. */
public class FirmaAgrupadaTest extends EscaneoHost {

	/**
	 * Replays a list of points as one touch gesture on the view.
	 */
	private static void trazo(View firma, float[][] puntos) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < puntos.length; i++) {
			// First point DOWN, last UP, any in between MOVE; a two-point stroke is just DOWN then
			// UP.
			int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == puntos.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time t and are spaced 10 ms apart.
			firma.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, accion, puntos[i][0], puntos[i][1], 0));
		}
	}

	@Test
	public void firmaAgrupadaDeDosEnvios() throws Exception {
		ListadoActivity lista = lista("39");
		menu(lista, R.id.nav_firma_agrupada);
		FirmaAgrupadaActivity firma = abrir(lista, FirmaAgrupadaActivity.class);
		firma.findViewById(R.id.image_scan_firma_agrupada).performClick();
		etiqueta("0000010000020000018001001");
		escanear(firma);
		etiqueta("0000010000020000018002001");
		escanear(firma);
		// Both scanned shipments are listed before signing.
		escanear(firma); // nothing more to scan: the scanner is left
		assertEquals(2, ((ListView) firma.findViewById(R.id.lv_envios)).getAdapter().getCount());

		firma.findViewById(R.id.image_aceptar_firma_agrupada).performClick();
		// Accepting with an empty signature view only shows the error toast.
		assertEquals(firma.getString(R.string.error_firma_no_realizada), textoToast());

		View vista = firma.findViewById(R.id.signatureView);
		// A three-point stroke followed by a two-point stroke.
		trazo(vista, new float[][] {{10, 10}, {60, 40}, {120, 90}});
		trazo(vista, new float[][] {{20, 100}, {90, 30}});
		firma.findViewById(R.id.image_aceptar_firma_agrupada).performClick();
		firma.findViewById(R.id.image_confirmar_firma_agrupada).performClick();
		assertTrue(firma.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
		for (String guid : new String[] {"{0E1F0000-0000-0000-0000-0000000008A1}", "{0E1F0000-0000-0000-0000-0000000008A2}"}) {
			assertEquals(1, PDACliente.getInstanceDBAdapter(firma).open(false).query("SELECT * FROM SINC_ENTREGA_ENVIOS WHERE U_GUID = '" + guid + "'").getCount());
			Cursor c = PDACliente.getInstanceDBAdapter(firma).open(false).query("SELECT T_FIRMA FROM SINC_FIRMAS WHERE U_GUID = '" + guid + "'");
			assertTrue(c.moveToFirst());
			// The stored signature text splits into three lines on "\n", for each of the two
			// shipments.
			assertEquals(3, c.getString(0).split("\n").length);
		}
	}
}
