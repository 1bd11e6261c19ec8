// Stands in for the barcode scanner's capture screen (zxing's Android client with the device camera), which
// cannot run here. Its camera frame is a picture the run supplies: the path in the extra "FRAME_PATH", or else
// the file <external files dir>/scan_frame.png, which is used once and then deleted (like a new camera frame).
// The served zxing core decodes it; the text goes back in "SCAN_RESULT" with RESULT_OK, and nothing decoded
// gives RESULT_CANCELED. With "SAVE_IMAGE_DIR" the frame is also stored there as JPEG, named "SAVE_IMAGE_NAME"
// + ".jpeg", or, without a name, after the first 22 characters of the decoded text.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	public static final String FRAME_PATH = "FRAME_PATH";
	public static final String FRAME_FILE = "scan_frame.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String ruta = getIntent().getStringExtra(FRAME_PATH);
		File frame = ruta != null ? new File(ruta) : new File(getExternalFilesDir(null), FRAME_FILE);
		Bitmap bitmap = frame.exists() ? BitmapFactory.decodeFile(frame.getAbsolutePath()) : null;
		if (ruta == null) {
			frame.delete();
		}

		String texto = bitmap != null ? decodifica(bitmap) : null;
		if (texto == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String dir = getIntent().getStringExtra("SAVE_IMAGE_DIR");
		if (dir != null) {
			String nombre = getIntent().getStringExtra("SAVE_IMAGE_NAME");
			if (nombre == null) {
				nombre = texto.length() >= 22 ? texto.substring(0, 22) : texto;
			}
			new File(dir).mkdirs();
			try (FileOutputStream fos = new FileOutputStream(new File(dir, nombre + ".jpeg"))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} catch (Exception e) {
				android.util.Log.e("CaptureActivity", "No se ha podido guardar la imagen", e);
			}
		}

		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", texto);
		setResult(RESULT_OK, data);
		finish();
	}

	private static String decodifica(Bitmap bitmap) {
		int ancho = bitmap.getWidth();
		int alto = bitmap.getHeight();
		int[] pixeles = new int[ancho * alto];
		bitmap.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(ancho, alto, pixeles))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
