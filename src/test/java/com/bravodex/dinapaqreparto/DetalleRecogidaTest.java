/*
 * Walks from login and first sync into a pickup's detail, covering the read, collect and sign
 * actions. A new pickup is listed under pickups. leer marks it read, which moves it to the
 * deliveries list; only from there is it reopened to collect or sign. Each action is checked as a
 * local sync row and then in the next sync's upload. The navigation and database helpers come from
 * DetalleHost, and the signature helpers from DetalleEnvioTest.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.firma.SignatureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** J25 pickup detail, J28 pick up, J27 sign a pickup, J29 mark read: from the pickups and deliveries lists. */
public class DetalleRecogidaTest extends DetalleHost {
	/**
	 * Guids of pickups R000000001 (B1) and R000000002 (B2), as the tests pair them.
	 */
	private static final String B1 = "{0E1F0000-0000-0000-0000-0000000000B1}", B2 = "{0E1F0000-0000-0000-0000-0000000000B2}";

	/** Marks a new pickup read from the pickups list (it then joins the deliveries list). */
	private DetalleRecogidaActivity leer(String codigo) {
		// Opened from the pickups list, where a pickup that is not yet read appears.
		DetalleRecogidaActivity detalle = abrirDetalle(R.id.ll_menu_recogidas, codigo, DetalleRecogidaActivity.class);
		opcion(detalle, R.id.nav_leer);
		// Marking read asks for confirmation, after which the detail finishes.
		aceptarDialogo();
		return detalle;
	}

	@Test
	public void elDetalleMuestraSusDosPaginas() throws Exception {
		entrarYSincronizar();
		DetalleRecogidaActivity detalle = abrirDetalle(R.id.ll_menu_recogidas, "R000000001", DetalleRecogidaActivity.class);
		assertEquals("R000000001", ((TextView) detalle.findViewById(R.id.tv_detalle_recogida_recogida)).getText().toString());
		assertTrue(((TextView) detalle.findViewById(R.id.tv_detalle_recogida_remitente)).getText().toString().startsWith("Tienda SL"));
		ExpandableListView ampliado = detalle.findViewById(R.id.elv_recogidas);
		assertEquals("Remitente: Tienda SL", ampliado.getExpandableListAdapter().getChild(1, 0));
		// An unread pickup can be marked read but not yet collected.
		assertTrue(visible(detalle, R.id.nav_leer));
		assertFalse(visible(detalle, R.id.nav_recoger));
		// a pickup no longer on the device, as a notice tapped after a later sync names it
		Intent aviso = new Intent(app, DetalleRecogidaActivity.class).putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA").putExtra("recogida", "R000000099");
		// A detail opened for a pickup code absent from the device finishes at once.
		assertTrue(Robolectric.buildActivity(DetalleRecogidaActivity.class, aviso).setup().get().isFinishing());
	}

	@Test
	public void marcarLeidaSeGuardaYSubeConLaSiguienteSincronizacion() throws Exception {
		entrarYSincronizar();
		DetalleRecogidaActivity detalle = leer("R000000001");
		assertTrue(detalle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detalle).getResultCode());
		assertEquals(1, filas("SINC_RECOGIDAS_LEIDAS", "U_GUID = '" + B1 + "'"));
		// Once read, the pickup leaves the pickups list and shows among the deliveries.
		assertFalse(tieneFila(listado(R.id.ll_menu_recogidas), "R000000001"));
		assertTrue(tieneFila(listado(R.id.ll_menu_repartos), "R000000001"));
		sincronizarYSubir("SINC_RECOGIDAS_LEIDAS", B1);
	}

	@Test
	public void recogerGuardaLosBultosYSubeConLaSiguienteSincronizacion() throws Exception {
		entrarYSincronizar();
		leer("R000000001");
		// Reopened from the deliveries list, where the collect action is now offered.
		DetalleRecogidaActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "R000000001", DetalleRecogidaActivity.class);
		assertTrue(visible(detalle, R.id.nav_recoger));
		opcion(detalle, R.id.nav_recoger);
		// Request code 411 is the pickup form, both here and after a signature.
		RealizarRecogidaActivity recogida = abrir(detalle, RealizarRecogidaActivity.class, 411);
		escribir(recogida, R.id.et_realizar_recogida_receptor, "Marta");
		// The parcel count typed as "3" is stored as the number 3 in I_BUL.
		escribir(recogida, R.id.et_realizar_recogida_bultos, "3");
		recogida.findViewById(R.id.image_btn_realizar_recogida_aceptar).performClick();
		// Accepting the form asks for confirmation; the row is written only after it.
		aceptarDialogo();
		assertEquals(1, filas("SINC_RECOGIDAS_REALIZADAS", "U_GUID = '" + B1 + "' and V_NOM = 'Marta' and I_BUL = 3"));
		devolver(detalle, recogida);
		assertTrue(detalle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detalle).getResultCode());
		// A collected pickup drops out of the deliveries list.
		assertFalse(tieneFila(listado(R.id.ll_menu_repartos), "R000000001"));
		assertEquals("3", sincronizarYSubir("SINC_RECOGIDAS_REALIZADAS", B1).attributes().get("I_BUL"));
	}

	@Test
	public void laFirmaDeUnaRecogidaSeGuardaConElla() throws Exception {
		entrarYSincronizar();
		leer("R000000002");
		DetalleRecogidaActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "R000000002", DetalleRecogidaActivity.class);
		opcion(detalle, R.id.nav_firmar);
		FirmarRepartosActivity firma = abrir(detalle, FirmarRepartosActivity.class, 611);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		SignatureView pad = firma.findViewById(R.id.signatureView);
		// One stroke of two points gives a single segment, checked below.
		DetalleEnvioTest.firmar(pad, new float[] {30, 30, 60, 90});
		firma.findViewById(R.id.image_btn_guardar_firma).performClick();
		// Signing a pickup leads to the pickup form instead of the delivery form.
		RealizarRecogidaActivity recogida = abrir(firma, RealizarRecogidaActivity.class, 411);
		// Accepted with the receiver and parcel fields left as they open; a pickup row is still
		// saved.
		recogida.findViewById(R.id.image_btn_realizar_recogida_aceptar).performClick();
		aceptarDialogo();
		// Pickup signatures go to SINC_FIRMAS_REC, a separate table from the shipment signatures
		// in SINC_FIRMAS.
		assertEquals(1, filas("SINC_FIRMAS_REC", "U_GUID = '" + B2 + "' and T_FIRMA = '" + DetalleEnvioTest.segmento(pad, 30, 30, 60, 90) + "'"));
		assertEquals(1, filas("SINC_RECOGIDAS_REALIZADAS", "U_GUID = '" + B2 + "'"));
		// The form's result goes to the signature screen first, then the signature screen's result
		// goes to the detail.
		devolver(firma, recogida);
		devolver(detalle, firma);
		assertTrue(detalle.isFinishing());
		sincronizarYSubir("SINC_FIRMAS_REC", B2);
	}
}
