/*
 * Robolectric tests that capture a document through the scanner from a shipment or pickup detail,
 * using the login and scan helpers of EscaneoHost. capturar chains the detail's capture menu item,
 * a printed Code128 label, the opened DocCapActivity and one scan. Each test then checks the
 * capture view, the JPEG written under the entity's image directory and, after accepting, the sync
 * rows. filas counts those rows by GUID. The shipment test also runs a sync and waits for the stub
 * server to receive the captured image.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincDocCapRec;
import com.bravodex.dinapaqreparto.services.Services;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J32: stamp/POD capture through the scanner, from a shipment or pickup detail. */
public class DocCapTest extends EscaneoHost {
	/**
	 * GUID of shipment 0000010000020000012347; the captured image and both sync rows are keyed by
	 * it.
	 */
	private static final String A3 = "{0E1F0000-0000-0000-0000-0000000000A3}";

	/**
	 * The label must be written before escanear, because the scan screen reads its frame from the
	 * file that etiqueta writes; abrir picks up the DocCapActivity request that the menu action
	 * started on the detail.
	 */
	private DocCapActivity capturar(Activity detalle, String codigoLeido) throws Exception {
		menu(detalle, R.id.nav_capturar_sello_marcas);
		etiqueta(codigoLeido);
		DocCapActivity docCap = abrir(detalle, DocCapActivity.class);
		escanear(docCap);
		return docCap;
	}

	/**
	 * Counts the rows of a sync table whose U_GUID equals the given braced GUID; the GUID is
	 * pasted into the SQL text.
	 */
	private static int filas(Activity a, String tabla, String guid) {
		return PDACliente.getInstanceDBAdapter(a).open(false).query("SELECT * FROM " + tabla + " WHERE U_GUID = '" + guid + "'").getCount();
	}

	@Test
	public void selloDeUnEnvioSeGuardaYSubeConLaSincronizacion() throws Exception {
		DetalleEnvioActivity detalle = detalle(lista("34"), "0000010000020000012347", DetalleEnvioActivity.class);
		// The label is the 22-digit shipment code plus a 3-digit suffix:
		// "0000010000020000012347001" is read as shipment "0000010000020000012347".
		DocCapActivity docCap = capturar(detalle, "0000010000020000012347001");
		LinearLayout vista = docCap.findViewById(R.id.ll_doc_cap);
		// After a valid read, the first child of the capture layout is the shipment text and the
		// second is the captured picture.
		assertEquals("Envio: 0000010000020000012347", ((TextView) vista.getChildAt(0)).getText().toString());
		assertTrue(vista.getChildAt(1) instanceof ImageView);
		assertTrue(new File(SincDocCap.getDirImagenes(), A3 + ".jpeg").exists());

		// Accepting opens the delivery screen for a result. It finishes during setup, and only its
		// result handed back finishes the capture screen with RESULT_OK.
		docCap.findViewById(R.id.image_aceptar_doc_cap).performClick();
		EntregarRepartosActivity entrega = abrir(docCap, EntregarRepartosActivity.class);
		assertTrue(entrega.isFinishing());
		devolver(docCap, entrega);
		assertTrue(docCap.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(docCap).getResultCode());
		// Both the delivery row and the captured-document row exist after one accept.
		assertEquals(1, filas(docCap, "SINC_ENTREGA_ENVIOS", A3));
		assertEquals(1, filas(docCap, "SINC_DOC_CAP", A3));

		// Sync runs asynchronously, so esperar polls until a SINC_DOC_CAP upload has reached the
		// stub server.
		Services.getInstance().sincronizar();
		esperar(() -> servidor.getUploads().stream().anyMatch(s -> s.name().equals("SINC_DOC_CAP")));
		// The uploaded U_GUID comes without braces, hence the wrapping; a T_IMAGEN over 1000
		// characters shows the JPEG content itself was sent.
		assertTrue(servidor.getUploads().stream().anyMatch(s -> s.name().equals("SINC_DOC_CAP")
				&& ("{" + s.attributes().get("U_GUID") + "}").equals(A3) && s.attributes().get("T_IMAGEN").length() > 1000));
	}

	@Test
	public void selloDeUnaRecogida() throws Exception {
		String b1 = "{0E1F0000-0000-0000-0000-0000000000B1}";
		// a pickup joins the day's list once it is read
		menu(lista("34", R.id.ll_menu_recogidas), R.id.nav_leer_recogidas);
		// Confirms the dialog shown by reading pickups.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main.findViewById(R.id.ll_menu_repartos).performClick();
		ListadoActivity lista = Robolectric.buildActivity(ListadoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		menu(lista, R.id.nav_ver_todos);
		DetalleRecogidaActivity detalle = detalle(lista, "R000000001", DetalleRecogidaActivity.class);
		// A pickup label is its plain code, with no suffix.
		DocCapActivity docCap = capturar(detalle, "R000000001");
		assertTrue(new File(SincDocCapRec.getDirImagenes(), b1 + ".jpeg").exists());
		docCap.findViewById(R.id.image_aceptar_doc_cap).performClick();
		RealizarRecogidaActivity recogida = abrir(docCap, RealizarRecogidaActivity.class);
		// Performing the pickup asks for confirmation; idling the main looper lets the posted save
		// finish before the rows are counted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, filas(docCap, "SINC_RECOGIDAS_REALIZADAS", b1));
		assertEquals(1, filas(docCap, "SINC_DOC_CAP_REC", b1));
		// The pickup screen already holds RESULT_OK before its result is passed back to the
		// capture screen.
		assertEquals(Activity.RESULT_OK, shadowOf(recogida).getResultCode());
		devolver(docCap, recogida);
		assertTrue(docCap.isFinishing());
	}

	@Test
	public void codigoDeOtroEnvioNoSeAcepta() throws Exception {
		DetalleEnvioActivity detalle = detalle(lista("34"), "0000010000020000012347", DetalleEnvioActivity.class);
		// A label of shipment ...12346 is read on the detail of shipment ...12347.
		DocCapActivity docCap = capturar(detalle, "0000010000020000012346001");
		String texto = ((TextView) ((LinearLayout) docCap.findViewById(R.id.ll_doc_cap)).getChildAt(0)).getText().toString();
		// The message names the code read first and the expected code second.
		assertEquals(String.format(docCap.getString(R.string.localizado_envio_incorrecto), "0000010000020000012346", "0000010000020000012347"), texto);
		// A rejected read writes no image for the detail's shipment.
		assertFalse(new File(SincDocCap.getDirImagenes(), A3 + ".jpeg").exists());
		docCap.findViewById(R.id.image_aceptar_doc_cap).performClick();
		// With no valid capture, accepting only shows a toast.
		assertEquals(docCap.getString(R.string.necesario_realizar_captura), textoToast());
	}
}
