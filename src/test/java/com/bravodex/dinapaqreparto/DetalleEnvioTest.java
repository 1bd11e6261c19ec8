package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.firma.SignatureView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J24 shipment detail, J26 delivery, J27 signature: from the deliveries list, after login and sync. */
public class DetalleEnvioTest extends DetalleHost {
	/**
	 * Guids of shipment 0000010000020000012345 (A1, which needs a signature) and
	 * 0000010000020000012347 (A3), as the tests pair them.
	 */
	private static final String A1 = "{0E1F0000-0000-0000-0000-0000000000A1}", A3 = "{0E1F0000-0000-0000-0000-0000000000A3}";

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void elDetalleMuestraSusDosPaginasYLasAccionesQuePermite() throws Exception {
		entrarYSincronizar();
		DetalleEnvioActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012346", DetalleEnvioActivity.class);
		assertEquals("0000010000020000012346", texto(detalle, R.id.tv_detalle_envio_envio));
		assertTrue(texto(detalle, R.id.tv_detalle_envio_destinatario).startsWith("Luis Gomez"));
		assertEquals("25.00 €", texto(detalle, R.id.tv_detalle_envio_total));
		ExpandableListView ampliado = detalle.findViewById(R.id.elv_envios);
		// Group 2, child 0 of the expanded page holds the recipient line.
		assertEquals("Destinatario: Luis Gomez", ampliado.getExpandableListAdapter().getChild(2, 0));
		// An ordinary shipment offers these five actions, but not the incident photos.
		for (int id : new int[] {R.id.nav_entregar, R.id.nav_firmar, R.id.nav_capturar_sello_marcas, R.id.nav_incidentar, R.id.nav_llamar_agencia})
			assertTrue(visible(detalle, id));
		assertFalse(visible(detalle, R.id.nav_ver_fotos_incidencias));

		// a shipment that requires a signature is only signed, never delivered or stamped
		DetalleEnvioActivity conFirma = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012345", DetalleEnvioActivity.class);
		assertFalse(visible(conFirma, R.id.nav_entregar));
		assertFalse(visible(conFirma, R.id.nav_capturar_sello_marcas));
		assertTrue(visible(conFirma, R.id.nav_firmar));
	}

	@Test
	public void entregarGuardaLaEntregaQueSubeConLaSiguienteSincronizacion() throws Exception {
		entrarYSincronizar();
		DetalleEnvioActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012347", DetalleEnvioActivity.class);
		opcion(detalle, R.id.nav_entregar);
		// Request code 311 is the delivery form, both here and after a signature.
		EntregarRepartosActivity entrega = abrir(detalle, EntregarRepartosActivity.class, 311);
		escribir(entrega, R.id.et_entregar_reparto_receptor, "Farmacia Sol");
		escribir(entrega, R.id.et_entregar_reparto_dni, "12345678Z");
		escribir(entrega, R.id.et_entregar_reparto_observaciones, "En mostrador");
		entrega.findViewById(R.id.btn_entregar_reparto_aceptar).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
		// The delivery is stored locally under the shipment's guid with the receiver, DNI and
		// remarks typed.
		assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "U_GUID = '" + A3 + "' and V_NOM = 'Farmacia Sol' and V_DNI = '12345678Z' and V_OBS = 'En mostrador'"));

		// the detail reminds the delivery conditions, then closes
		devolver(detalle, entrega);
		// Returning the result makes the detail show its conditions reminder, which must be
		// accepted before the detail closes.
		assertEquals("Compruebe el DNI\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptarDialogo();
		assertTrue(detalle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detalle).getResultCode());
		// A delivered shipment drops out of the deliveries list.
		assertFalse(tieneFila(listado(R.id.ll_menu_repartos), "0000010000020000012347"));
		assertEquals("Farmacia Sol", sincronizarYSubir("SINC_ENTREGA_ENVIOS", A3).attributes().get("V_NOM"));
	}

	@Test
	public void unDniQueNoValidaNoEntregaYUnoVacioSi() throws Exception {
		entrarYSincronizar();
		DetalleEnvioActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012347", DetalleEnvioActivity.class);
		opcion(detalle, R.id.nav_entregar);
		EntregarRepartosActivity entrega = abrir(detalle, EntregarRepartosActivity.class, 311);
		// Only the letter differs from the accepted 12345678Z. Under the mod-23 DNI rule, 12345678
		// leaves remainder 14, whose letter is Z.
		escribir(entrega, R.id.et_entregar_reparto_dni, "12345678A");
		entrega.findViewById(R.id.btn_entregar_reparto_aceptar).performClick();
		assertEquals(entrega.getString(R.string.dni_incorrecto), textoToast());
		assertFalse(entrega.isFinishing());
		assertEquals(0, filas("SINC_ENTREGA_ENVIOS", "U_GUID = '" + A3 + "'"));
		// An empty DNI skips the check: the form closes and the row is saved.
		escribir(entrega, R.id.et_entregar_reparto_dni, "");
		entrega.findViewById(R.id.btn_entregar_reparto_aceptar).performClick();
		assertTrue(entrega.isFinishing());
		assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "U_GUID = '" + A3 + "'"));
	}

	/** Draws the strokes (x,y pairs each) on the pad, as a finger does. */
	static void firmar(SignatureView pad, float[]... trazos) {
		// Every event shares one down time t, and point i is stamped t + i ms.
		long t = SystemClock.uptimeMillis();
		for (float[] trazo : trazos)
			for (int i = 0; i < trazo.length; i += 2) {
				// The first pair of a stroke is DOWN, the last pair UP, and any between are MOVE.
				// A one-point stroke gets only DOWN, since the i == 0 test comes first.
				int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == trazo.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, accion, trazo[i], trazo[i + 1], 0));
			}
	}

	/** The text the app stores for a segment: the points scaled to a pad 200 high. */
	static String segmento(SignatureView pad, float... p) {
		// Coordinates are divided by height / 200 and rounded. On a pad 400 high the factor is 2,
		// so the segment 20,20 to 40,60 is stored as "10 10 20 30".
		float escala = pad.getHeight() / 200f;
		return Math.round(p[0] / escala) + " " + Math.round(p[1] / escala) + " " + Math.round(p[2] / escala) + " " + Math.round(p[3] / escala) + "\n";
	}

	@Test
	public void laFirmaSeGuardaConLaEntregaYVaciaNoSeAcepta() throws Exception {
		entrarYSincronizar();
		DetalleEnvioActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012345", DetalleEnvioActivity.class);
		opcion(detalle, R.id.nav_firmar);
		FirmarRepartosActivity firma = abrir(detalle, FirmarRepartosActivity.class, 611);
		// Advances the main looper by one second, running tasks posted with delays up to then,
		// before the pad is used.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// Saving an empty pad is refused with an error toast.
		firma.findViewById(R.id.image_btn_guardar_firma).performClick();
		assertEquals(firma.getString(R.string.error_guardar_firma), textoToast());

		SignatureView pad = firma.findViewById(R.id.signatureView);
		firmar(pad, new float[] {5, 5, 90, 90});
		firma.findViewById(R.id.image_btn_borrar_firma).performClick();
		// Clearing the pad empties its stored coordinates.
		assertTrue(pad.getCoordenadas().isEmpty());
		// The three-point stroke yields two segments and the two-point one a third, matching the
		// three segmento calls below.
		firmar(pad, new float[] {20, 20, 40, 60, 60, 60}, new float[] {100, 100, 120, 140});
		firma.findViewById(R.id.image_btn_guardar_firma).performClick();
		// Saving the signature leads straight to the delivery form, under the same request code
		// 311.
		EntregarRepartosActivity entrega = abrir(firma, EntregarRepartosActivity.class, 311);
		escribir(entrega, R.id.et_entregar_reparto_receptor, "Ana Perez");
		entrega.findViewById(R.id.btn_entregar_reparto_aceptar).performClick();
		String trazo = segmento(pad, 20, 20, 40, 60) + segmento(pad, 40, 60, 60, 60) + segmento(pad, 100, 100, 120, 140);
		// The signature row must hold exactly the three segments, each ending in a line break.
		assertEquals(1, filas("SINC_FIRMAS", "U_GUID = '" + A1 + "' and T_FIRMA = '" + trazo + "'"));
		assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "U_GUID = '" + A1 + "' and V_NOM = 'Ana Perez'"));

		// The results go back innermost first: delivery to signature, then signature to detail.
		devolver(firma, entrega);
		assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
		devolver(detalle, firma);
		aceptarDialogo();
		assertTrue(detalle.isFinishing());
		// the upload goes as an XML attribute, where a line break reads as a space
		assertEquals(trazo.replace('\n', ' '), sincronizarYSubir("SINC_FIRMAS", A1).attributes().get("T_FIRMA"));
	}
}
