/*
 * Drives the stamp-capture screens through their camera listener with drawn OpenCV frames, and
 * checks what each screen hands back. marco paints a label with four corner marks and a Code128
 * into a 1920x1080 RGBA Mat. camara feeds that Mat to onCameraFrame. abrirCaptura builds the
 * screen and dismisses its hint before any frame is fed. Each test is logged in by entrar, then
 * either waits for the screen to finish and checks its result with comprobarSello, or checks the
 * message shown and that nothing was saved. Detection answers asynchronously, so the tests poll
 * with esperar or with sleep loops.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * J35: stamp capture with the camera, started by its intent; the host stands in for OpenCV's Android loader
 * (robolectric.properties). The camera frame is a picture of a label with four square marks and a Code128.
 */
public class CapturaSelloTest extends EscaneoHost {
	/**
	 * The code both the intent's "envio" extra and the frame's barcode carry in the matching case;
	 * the wrong-code test reads a different code against it.
	 */
	private static final String ENVIO = "0000010000020000012347";

	/** The driver is logged in. */
	@Before
	public void entrar() throws Exception {
		// Agency 000001, driver 34, key 1234: the same triple the settings test later expects the
		// login screen to remember.
		login("000001", "34", "1234");
	}

	/** A 1920x1080 camera frame: a white label with four black 60 px marks at its corners and the Code128 at its top left. */
	private static Mat marco(String codigo, int fondo) throws Exception {
		// The whole frame starts as gray level fondo; 100 gives a dark surround, and 235 makes
		// most of the picture near white for the burnt case.
		Mat m = new Mat(1080, 1920, CvType.CV_8UC4, new Scalar(fondo, fondo, fondo, 255));
		// The label spans x 110..1808 and y 100..978. Each mark sits 10 px inside a label corner:
		// 120 - 110 = 10 on the left, and 1739 + 60 = 1799, which is 10 short of 1809 on the
		// right.
		Imgproc.rectangle(m, new Rect(110, 100, 1699, 879), new Scalar(255, 255, 255, 255), -1);
		for (int[] p : new int[][] {{120, 110}, {1739, 110}, {120, 909}, {1739, 909}})
			Imgproc.rectangle(m, new Rect(p[0], p[1], 60, 60), new Scalar(0, 0, 0, 255), -1);
		// At 713x193 and placed at (211, 187), the barcode covers x 211..923 and y 187..379. That
		// is inside the label and clear of the top-left mark, which ends at x 179, y 169.
		BitMatrix bm = new MultiFormatWriter().encode(codigo, BarcodeFormat.CODE_128, 713, 193);
		Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		// The modules are copied into an ARGB bitmap, black where the matrix bit is set and white
		// elsewhere.
		for (int x = 0; x < bm.getWidth(); x++)
			for (int y = 0; y < bm.getHeight(); y++)
				bmp.setPixel(x, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++) {
				// Pixels are pure black or white, so the red channel alone gives the gray level
				// written to all three colour channels.
				double v = Color.red(bmp.getPixel(x, y));
				// Mat.put takes the row first, hence the offset y before x.
				m.put(187 + y, 211 + x, v, v, v, 255);
			}
		return m;
	}

	/**
	 * Wraps one Mat as a camera frame. rgba and gray return the same 4-channel Mat, so whichever
	 * the screen reads gets the same picture.
	 */
	private static void camara(CameraBridgeViewBase.CvCameraViewListener2 pantalla, Mat frame) {
		// Calls the listener directly on the test thread, once per frame, as the camera view
		// would.
		pantalla.onCameraFrame(new CameraBridgeViewBase.CvCameraViewFrame() {
			public Mat rgba() { return frame; }
			public Mat gray() { return frame; }
		});
	}

	private static <T extends Activity> T abrirCaptura(Class<T> clase, Intent intent) {
		// setup runs the activity through create, start and resume before the hint is dismissed.
		T pantalla = Robolectric.buildActivity(clase, intent).setup().get();
		pantalla.findViewById(R.id.entendido).performClick();
		return pantalla;
	}

	/**
	 * A successful capture must finish with RESULT_OK, the decoded code under SCAN_RESULT, and a
	 * file path under "imagen" that decodes to a 480x252 bitmap.
	 */
	private static void comprobarSello(Activity pantalla, String codigo) {
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
		Intent resultado = shadowOf(pantalla).getResultIntent();
		assertEquals(codigo, resultado.getStringExtra("SCAN_RESULT"));
		Bitmap sello = BitmapFactory.decodeFile(resultado.getStringExtra("imagen"));
		assertEquals(480, sello.getWidth());
		assertEquals(252, sello.getHeight());
	}

	@Test
	public void selloConMarcasDeUnEnvio() throws Exception {
		// A single-shipment capture: the screen is told which shipment to expect (ENVIO) and the
		// guid to save under.
		Intent intent = new Intent(app, CapturaSelloActivity.class).putExtra("entregaMasiva", false).putExtra("envio", ENVIO).putExtra("guid", "G1");
		CapturaSelloActivity pantalla = abrirCaptura(CapturaSelloActivity.class, intent);
		camara(pantalla, marco(ENVIO, 100));
		// Passes once the screen has called finish after reading a matching code.
		esperar(pantalla::isFinishing);
		comprobarSello(pantalla, ENVIO);
	}

	@Test
	public void selloConMarcasDeEntregaMasiva() throws Exception {
		// The mass-delivery screen gets no expected shipment, so the code read from the frame, not
		// ENVIO, is what must come back.
		Intent intent = new Intent(app, CapturaSelloMasivaActivity.class).putExtra("guid", "G2").putExtra("boOcultaSugerenciaSello", true);
		CapturaSelloMasivaActivity pantalla = abrirCaptura(CapturaSelloMasivaActivity.class, intent);
		camara(pantalla, marco("0000010000020000018001", 100));
		esperar(pantalla::isFinishing);
		comprobarSello(pantalla, "0000010000020000018001");
	}

	@Test
	public void codigoDeOtroEnvioSeMuestraAunqueEmpieceOtraBusqueda() throws Exception {
		Intent intent = new Intent(app, CapturaSelloActivity.class).putExtra("entregaMasiva", false).putExtra("envio", ENVIO).putExtra("guid", "G4");
		CapturaSelloActivity pantalla = abrirCaptura(CapturaSelloActivity.class, intent);
		String otro = "0000010000020000018001";
		camara(pantalla, marco(otro, 100));
		// Polls for up to 1500 × 10 ms = 15 s until the screen's barcode field holds the other
		// shipment's code, then allows 100 ms more.
		for (int i = 0; i < 1500 && !otro.equals(pantalla.barcode); i++) Thread.sleep(10);
		Thread.sleep(100);
		// the next search, on a frame with no label, starts before the screen shows the wrong code
		Mat vacio = new Mat(1080, 1920, CvType.CV_8UC4, new Scalar(100, 100, 100, 255));
		// Two empty frames, because the screen starts a search only every other frame.
		camara(pantalla, vacio);
		camara(pantalla, vacio);
		// barcode going back to null shows the new search has begun.
		for (int i = 0; i < 1500 && pantalla.barcode != null; i++) Thread.sleep(10);
		// Runs the main-looper tasks posted so far, so the wrong-code message reaches the TextView
		// before it is read.
		ShadowLooper.idleMainLooper();
		// The message formatted with the wrong code must still be shown, even though the new
		// search has already cleared barcode.
		assertEquals(String.format(pantalla.getString(R.string.codigo_incorrecto), otro), ((TextView) pantalla.findViewById(R.id.tv_progress_codigo)).getText().toString());
		// A wrong code keeps the screen open for another try.
		assertFalse(pantalla.isFinishing());
	}

	@Test
	public void imagenBorrosaOQuemadaSeRechaza() throws Exception {
		Intent intent = new Intent(app, CapturaSelloActivity.class).putExtra("entregaMasiva", false).putExtra("envio", ENVIO).putExtra("guid", "G3");
		CapturaSelloActivity pantalla = abrirCaptura(CapturaSelloActivity.class, intent);
		Mat borrosa = marco(ENVIO, 100);
		// Size(0, 0) lets OpenCV derive the kernel from sigma 6, enough to smear the marks and
		// bars.
		Imgproc.GaussianBlur(borrosa, borrosa, new Size(0, 0), 6);
		camara(pantalla, borrosa);
		TextView marcas = pantalla.findViewById(R.id.tv_progress_marcas);
		esperar(() -> marcas.getText().toString().equals(pantalla.getString(R.string.imagen_borrosa)));
		assertEquals(pantalla.getString(R.string.imagen_borrosa), marcas.getText().toString());

		// Clearing the text means any message the burnt frames cause would show up in the final
		// check.
		marcas.setText("");
		Thread.sleep(300);
		Mat quemada = marco(ENVIO, 235); // burnt: over 80 % of the picture near white
		camara(pantalla, quemada); // the screen starts a search every other frame
		camara(pantalla, quemada);
		// The condition never holds, so this only lets time pass for the screen to handle the
		// burnt frames.
		esperar(() -> false);
		assertFalse(pantalla.isFinishing());
		assertEquals("", marcas.getText().toString());
		// A rejected picture must leave no file named after the guid in docCap.
		assertFalse(new File(app.getExternalFilesDir("docCap"), "G3.jpeg").exists());
	}
}
