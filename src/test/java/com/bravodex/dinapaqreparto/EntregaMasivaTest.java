/*
 * Robolectric tests of mass delivery in its two modes. In scan mode each label adds one shipment.
 * In selection mode one camera photo serves every shipment checked in the list. Both tests end in
 * confirmaYEntregaAmbos, which accepts, confirms and checks that each GUID got a delivery row, a
 * captured-document row and a JPEG.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J33: mass delivery, scanning each label or one photo for a list selection. */
public class EntregaMasivaTest extends EscaneoHost {
	/**
	 * GUIDs of shipments ...18001 and ...18002 of user 39, in that order; GUID[1] is the one whose
	 * state is changed in modoEscaneo.
	 */
	private static final String[] GUID = {"{0E1F0000-0000-0000-0000-0000000008A1}", "{0E1F0000-0000-0000-0000-0000000008A2}"};

	/**
	 * Accept must come before confirm: the confirm button is tapped on what accept opens.
	 */
	private static void confirmaYEntregaAmbos(EntregaMasivaActivity masiva) {
		masiva.findViewById(R.id.image_aceptar_entrega_masiva).performClick();
		masiva.findViewById(R.id.image_confirmar_entrega_masiva).performClick();
		assertTrue(masiva.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(masiva).getResultCode());
		for (String guid : GUID) {
			// Exactly one row per shipment; a duplicate insert or a missed shipment would fail
			// here.
			assertEquals(1, PDACliente.getInstanceDBAdapter(masiva).open(false).query("SELECT * FROM SINC_ENTREGA_ENVIOS WHERE U_GUID = '" + guid + "'").getCount());
			assertEquals(1, PDACliente.getInstanceDBAdapter(masiva).open(false).query("SELECT * FROM SINC_DOC_CAP WHERE U_GUID = '" + guid + "'").getCount());
			assertTrue(new File(SincDocCap.getDirImagenes(), guid + ".jpeg").exists());
		}
	}

	@Test
	public void modoEscaneo() throws Exception {
		ListadoActivity lista = lista("39");
		menu(lista, R.id.nav_entrega_masiva);
		EntregaMasivaActivity masiva = abrir(lista, EntregaMasivaActivity.class);
		masiva.findViewById(R.id.image_scan_entrega_masiva).performClick();
		// Label 0000010000020000018001001 belongs to shipment 0000010000020000018001.
		etiqueta("0000010000020000018001001");
		escanear(masiva);
		escanear(masiva); // nothing in front of the camera: the scanner is left
		// A single scanned shipment is not enough for mass delivery, so accepting only shows the
		// minimum error.
		masiva.findViewById(R.id.image_aceptar_entrega_masiva).performClick();
		assertEquals(masiva.getString(R.string.error_minimo_para_entrega_masiva), textoToast());

		masiva.findViewById(R.id.image_scan_entrega_masiva).performClick();
		etiqueta("0000010000020000018001001");
		escanear(masiva);
		// Rescanning a label already in the list is refused, and the toast carries the 22-digit
		// shipment code.
		assertEquals(String.format(masiva.getString(R.string.ya_escaneado), "0000010000020000018001"), textoToast());
		// the second shipment is still available at the agency, the other state a delivery takes
		ContentValues disponible = new ContentValues();
		// The state is changed in the database before the label is read, so the scan sees the new
		// state.
		disponible.put("V_COD_TIPO_EST", "DI");
		PDACliente.getInstanceDBAdapter(masiva).open(true).update("ENVIOS", disponible, "U_GUID = '" + GUID[1] + "'", null);
		etiqueta("0000010000020000018002001");
		escanear(masiva);
		// The second scan leaves the scanner, so both shipments are listed.
		escanear(masiva);
		// One row per scanned shipment: 18001 and 18002.
		assertEquals(2, ((LinearLayout) masiva.findViewById(R.id.ll_entrega_masiva)).getChildCount());
		confirmaYEntregaAmbos(masiva);
	}

	@Test
	public void modoFotoDeUnaSeleccion() throws Exception {
		ResolveInfo camara = new ResolveInfo();
		camara.activityInfo = new ActivityInfo();
		camara.activityInfo.packageName = "com.camara";
		camara.activityInfo.name = "com.camara.Camara";
		// Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
		// camera intent resolves.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);

		ListadoActivity lista = lista("39");
		menu(lista, R.id.nav_seleccionar);
		ListView lv = lista.findViewById(R.id.lv_listado);
		// Checks every row except the shipment ending in 8003; the mass delivery screen then lists
		// the other two.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (!((Repartos) lista.getAdapter().getItem(i)).getCodigo().endsWith("8003"))
				((CheckBox) lista.getAdapter().getView(i, null, lv).findViewById(R.id.cb_seleccionar)).performClick();
		menu(lista, R.id.nav_entrega_masiva);
		EntregaMasivaActivity masiva = abrir(lista, EntregaMasivaActivity.class);
		assertEquals(2, ((ListView) masiva.findViewById(R.id.lv_envios)).getAdapter().getCount());

		// With a selection, the same button starts the camera for a result instead of the scanner.
		masiva.findViewById(R.id.image_scan_entrega_masiva).performClick();
		ShadowActivity.IntentForResult foto = shadowOf(masiva).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
		Bitmap imagen = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
		imagen.eraseColor(Color.LTGRAY);
		// Writes a 960x720 JPEG to the EXTRA_OUTPUT URI that the app passed, as the camera would.
		try (OutputStream out = app.getContentResolver().openOutputStream((Uri) foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			imagen.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result has no data intent; the app reads the picture from the URI it supplied.
		shadowOf(masiva).receiveResult(foto.intent, Activity.RESULT_OK, null);
		for (String guid : GUID)
			assertEquals(480, BitmapFactory.decodeFile(new File(SincDocCap.getDirImagenes(), guid + ".jpeg").getPath()).getWidth());
		confirmaYEntregaAmbos(masiva);
	}
}
