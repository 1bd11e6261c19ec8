package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServidorSoap;

/** J18 locate by code from the dashboard: the scanner or the terminal's reader, the code-length rules, auto-assign. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusquedaTest extends ListadosHost {
	/**
	 * ENVIO has 22 characters and RECOGIDA has 10; both are found for driver 34 in the sample
	 * data, while ENVIO_LIBRE has 25.
	 */
	private static final String ENVIO = "0000010000020000012345", RECOGIDA = "R000000001";
	// in the server's data but assigned to nobody
	private static final String ENVIO_LIBRE = "0000010000020000012399001", RECOGIDA_LIBRE = "R000000009";

	@Test
	public void elEscanerLocalizaElEnvioYAbreSuDetalle() throws Exception {
		panel("34", "1234");
		Intent detalle = escanear(ENVIO);
		assertEquals(DetalleEnvioActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(ENVIO, detalle.getStringExtra("envio"));
		// A detail opened by locating offers the deliver button.
		assertTrue(detalle.getBooleanExtra("verBtnEntregar", false));
	}

	@Test
	public void elLectorDelTerminalLocalizaLaRecogida() throws Exception {
		panel("34", "1234");
		usarLector();
		main.findViewById(R.id.ll_menu_localizar).performClick();
		EditText scan = main.findViewById(R.id.et_scan);
		// With the reader on, locate shows the scan field instead of opening the camera scanner.
		assertEquals(android.view.View.VISIBLE, scan.getVisibility());
		assertEquals(main.getString(R.string.codigo_escaneado), scan.getHint().toString());
		Intent detalle = leer(RECOGIDA);
		assertEquals(DetalleRecogidaActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(RECOGIDA, detalle.getStringExtra("recogida"));
		assertTrue(detalle.getBooleanExtra("verBtnLeer", false));
	}

	@Test
	public void laLongitudDelCodigoDecideEnvioRecogidaONoValido() throws Exception {
		panel("34", "1234");
		usarLector();
		// Nine characters, 21 digits, and ten characters containing a hyphen: none of these counts
		// as a pickup or shipment code.
		for (String codigo : new String[] {"R00000001", "000001000002000001234", "R0000-0001"}) {
			assertEquals(codigo, null, leer(codigo));
			assertEquals("C\u00f3digo no v\u00e1lido", textoToast());
		}
		// 22 characters or more: a shipment, the first 22 are its code
		assertEquals(ENVIO, leer(ENVIO + "001").getStringExtra("envio"));
		// Spaces are dropped before the length check, so this reads as RECOGIDA.
		assertEquals(RECOGIDA, leer(" R00000 0001").getStringExtra("recogida"));
		// an unknown shipment can only be asked for with its 25 characters
		assertEquals(null, leer("0000010000020000012399"));
		assertEquals(main.getString(R.string.auto_asig_codigo_25digitos), textoToast());
	}

	@Test
	public void loNoEncontradoSeAutoasignaEnLaSincronizacion() throws Exception {
		panel("34", "1234");
		usarLector();
		for (String codigo : new String[] {ENVIO_LIBRE, RECOGIDA_LIBRE}) {
			assertEquals(null, leer(codigo));
			AlertDialog asignar = ShadowAlertDialog.getLatestAlertDialog();
			// Accepts the assignment; the app then syncs, and the loop waits for the progress
			// dialog to close before the next code.
			asignar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Dialog sincronizando = ShadowDialog.getLatestDialog();
			esperar(() -> !sincronizando.isShowing());
		}
		List<ServidorSoap.Upload> subidas = servidor.getUploads();
		// Each code must have gone up in its own auto-assign call, under the attribute for its
		// kind.
		assertTrue(subidas.stream().anyMatch(s -> s.name().equals("SINC_AUTO_ASIGNA_REP_ENVIO") && s.attributes().get("V_COD_ENV").equals(ENVIO_LIBRE)));
		assertTrue(subidas.stream().anyMatch(s -> s.name().equals("SINC_AUTO_ASIGNA_REP_RECOGIDA") && s.attributes().get("V_COD_REC").equals(RECOGIDA_LIBRE)));
		// The shipment list shows the assigned shipment by its 22-character code.
		assertTrue(codigos(abrir(R.id.ll_menu_repartos)).contains(ENVIO_LIBRE.substring(0, 22)));
		assertTrue(codigos(abrir(R.id.ll_menu_recogidas)).contains(RECOGIDA_LIBRE));
	}

	@Test
	public void cancelarLaAutoasignacionVuelveAlEscaner() throws Exception {
		panel("34", "1234");
		assertEquals(null, escanear(ENVIO_LIBRE));
		AlertDialog asignar = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog asks about assigning a shipment because the 25-character code was not found.
		assertEquals(main.getString(R.string.asignar_envio), shadowOf(asignar).getMessage());
		asignar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the scanner opens again and its reading is not lost
		etiqueta(ENVIO);
		assertEquals(ENVIO, resultadoEscaner().getStringExtra("envio"));
	}

	/** Turns on the terminal's reader in the settings, from the dashboard. */
	private void usarLector() {
		main.findViewById(R.id.ll_menu_configuracion).performClick();
		ShadowActivity.IntentForResult pedido = pedido();
		// The dashboard is paused and stopped while settings is in front, then brought back before
		// the result arrives, as on a device.
		panelControl.pause().stop();
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, pedido.intent).setup().get();
		((SwitchCompat) config.findViewById(R.id.sb_usa_lector)).setChecked(true);
		config.findViewById(R.id.iv_guardar_conf).performClick();
		assertTrue(config.isFinishing());
		panelControl.restart().start().resume();
		shadowOf(main).receiveResult(pedido.intent, shadowOf(config).getResultCode(), null);
	}

	/** The reader types the code and ENTER into the dashboard's scan field; returns the screen it opens, if any. */
	private Intent leer(String codigo) {
		EditText scan = main.findViewById(R.id.et_scan);
		scan.setText(codigo);
		// Only the ENTER key-down is sent; idling the main looper lets the app handle it before
		// the started screen is read.
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The screen the dashboard opened for a result. */
	private ShadowActivity.IntentForResult pedido() {
		// A screen started for a result is also recorded as a plain start; dropping it here means
		// later getNextStartedActivity calls return only what opened after it.
		shadowOf(main).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** A label with this Code128 in front of the scanner the dashboard's locate entry opens. */
	private Intent escanear(String codigo) throws Exception {
		etiqueta(codigo);
		main.findViewById(R.id.ll_menu_localizar).performClick();
		return resultadoEscaner();
	}

	/** Runs the scan screen the dashboard opened, hands its reading back, and returns the screen that opens. */
	private Intent resultadoEscaner() {
		ShadowActivity.IntentForResult pedido = pedido();
		assertEquals(CaptureActivity.class.getName(), pedido.intent.getComponent().getClassName());
		// The dashboard asks for the scan with request code 5.
		assertEquals(5, pedido.requestCode);
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, pedido.intent).setup().get();
		// The scan screen's own result code and intent go back to the dashboard, which then opens
		// a detail or shows a dialog.
		shadowOf(main).receiveResult(pedido.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		ShadowLooper.idleMainLooper();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Puts a printed Code128 label as the scanner's next camera frame. */
	private void etiqueta(String codigo) throws Exception {
		// A 600 by 200 module matrix, turned into pixels row by row at index y times width plus x,
		// black where a module is set.
		BitMatrix m = new MultiFormatWriter().encode(codigo, BarcodeFormat.CODE_128, 600, 200);
		int[] pixeles = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				pixeles[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap imagen = Bitmap.createBitmap(pixeles, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		// Written to the app's external files directory under CaptureActivity.FRAME_FILE,
		// replacing any earlier label.
		try (FileOutputStream png = new FileOutputStream(new File(app.getExternalFilesDir(null), CaptureActivity.FRAME_FILE))) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
