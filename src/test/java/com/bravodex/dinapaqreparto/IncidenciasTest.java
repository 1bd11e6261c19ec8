/*
 * Robolectric tests of incidents raised from shipment and pickup details. elegirTipo taps an
 * incident type by code, and fotografiar answers the camera request with a 640x480 bitmap. The
 * tests check the incident and detail rows, the stored photo files and, for the shipment, the sync
 * upload. The pickup test also removes nothing, but opens the photo full screen and later views it
 * from the incidents report's gallery.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravodex.dinapaqimpreparto.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.TipoIncidencias;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServidorSoap;

/** J30 incidents with motives, photos and notes; J31 the incident photos, from the shipment and pickup details. */
public class IncidenciasTest extends DetalleHost {
	/**
	 * A3 is shipment 0000010000020000012347, B2 pickup R000000002.
	 */
	private static final String A3 = "{0E1F0000-0000-0000-0000-0000000000A3}", B2 = "{0E1F0000-0000-0000-0000-0000000000B2}";

	/** Taps the incident type with this code in the list. */
	private static void elegirTipo(IncidenciasActivity incidencias, String codigo) {
		ListView lista = incidencias.findViewById(R.id.lv_incidencias);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (((TipoIncidencias) lista.getAdapter().getItem(i)).getvCod().equals(codigo))
				lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
		// Lets the dialog or view change that the item click posts appear before the caller looks
		// for it.
		ShadowLooper.idleMainLooper();
	}

	/** The camera app the screen opened takes a 640x480 picture and returns it (its thumbnail in "data"). */
	private static void fotografiar(IncidenciasActivity incidencias) {
		ShadowActivity.IntentForResult camara = ultima(incidencias);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		// The camera must be requested with code 1011; a different code fails the test.
		assertEquals(1011, camara.requestCode);
		// The bitmap travels in the "data" extra of the result intent.
		shadowOf(incidencias).receiveResult(camara.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void unaIncidenciaConMotivoPideFotoYSeSubeConElla() throws Exception {
		entrarYSincronizar();
		DetalleEnvioActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012347", DetalleEnvioActivity.class);
		opcion(detalle, R.id.nav_incidentar);
		IncidenciasActivity incidencias = abrir(detalle, IncidenciasActivity.class, 111);
		elegirTipo(incidencias, "I03");
		// Chooses the second motive of type I03; its text becomes the incident's V_OBS, "No lo ha
		// pedido".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		// the type requires a photo: the app asks for one and opens the camera
		assertEquals(incidencias.getString(R.string.incidencia_requiere_fotografia), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptarDialogo();
		fotografiar(incidencias);
		// a long note whose "&" falls on the last of the 249 characters that are sent
		String nota = "Caja abierta ".repeat(20).substring(0, 248) + "& cinta rota";
		escribir(incidencias, R.id.et_observaciones_foto_incidencia, nota);
		incidencias.findViewById(R.id.image_aceptar_observaciones_incidencia).performClick();
		assertEquals(incidencias.getString(R.string.confirma_crear_incidencia), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptarDialogo();

		assertEquals(Activity.RESULT_OK, shadowOf(incidencias).getResultCode());
		// The motive is stored on the incident row; the full 260-character note goes to
		// DETALLE_INCIDENCIAS.
		assertEquals(1, filas("SINC_ENVIOS_INCIDENCIA", "U_GUID_ENV = '" + A3 + "' and V_COD = 'I03' and V_OBS = 'No lo ha pedido'"));
		assertEquals(1, filas("DETALLE_INCIDENCIAS", "U_GUID_ENVREC = '" + A3 + "' and V_TABLA = 'ENVIOS' and V_OBS = '" + nota + "'"));
		File[] fotos = SincEnviosIncidencia.getDirImagenes().listFiles();
		assertEquals(1, fotos.length);
		// The 640-wide picture is stored 480 wide, and it is the only file in the directory.
		assertEquals(480, BitmapFactory.decodeFile(fotos[0].getPath()).getWidth());
		devolver(detalle, incidencias);
		assertTrue(detalle.isFinishing());
		// The photo upload carries the image, over 1000 characters, and the note truncated to 249
		// characters, ending on "&".
		ServidorSoap.Upload foto = sincronizarYSubir("SINC_ENV_INCIDENCIAS", A3);
		assertTrue(foto.attributes().get("T_IMAGEN").length() > 1000);
		assertEquals(nota.substring(0, 249), foto.attributes().get("V_OBS"));
		// The incident itself is uploaded as well.
		sincronizarYSubir("SINC_ENVIOS_INCIDENCIA", A3);
	}

	@Test
	public void quitarLaUltimaFotoConSuNotaAbiertaCierraLaNota() throws Exception {
		entrarYSincronizar();
		DetalleEnvioActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "0000010000020000012347", DetalleEnvioActivity.class);
		opcion(detalle, R.id.nav_incidentar);
		IncidenciasActivity incidencias = abrir(detalle, IncidenciasActivity.class, 111);
		// A photo taken from the menu, before any type is chosen.
		opcion(incidencias, R.id.nav_hacer_foto);
		fotografiar(incidencias);
		((ViewGroup) ((ViewGroup) incidencias.findViewById(R.id.ll_fotos_incidencias)).getChildAt(0)).getChildAt(1).performClick();
		// Idles the main looper one second so the delayed work that removing the thumbnail posts
		// has run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, incidencias.findViewById(R.id.ll_observaciones_foto_incidencia).getVisibility());
		assertEquals(View.VISIBLE, incidencias.findViewById(R.id.lv_incidencias).getVisibility());
		// Removing the last thumbnail also deletes its file.
		assertEquals(0, SincEnviosIncidencia.getDirImagenes().listFiles().length);
	}

	@Test
	public void lasFotosDeLaIncidenciaDeUnaRecogidaSeVen() throws Exception {
		entrarYSincronizar();
		DetalleRecogidaActivity leida = abrirDetalle(R.id.ll_menu_recogidas, "R000000002", DetalleRecogidaActivity.class);
		// The pickup must be read and confirmed first to appear in the day's list opened next.
		opcion(leida, R.id.nav_leer);
		aceptarDialogo();
		DetalleRecogidaActivity detalle = abrirDetalle(R.id.ll_menu_repartos, "R000000002", DetalleRecogidaActivity.class);
		opcion(detalle, R.id.nav_incidentar);
		IncidenciasActivity incidencias = abrir(detalle, IncidenciasActivity.class, 211);
		opcion(incidencias, R.id.nav_hacer_foto);
		fotografiar(incidencias);
		// a tap on the thumbnail shows the photo full screen, with zoom
		((ViewGroup) ((ViewGroup) incidencias.findViewById(R.id.ll_fotos_incidencias)).getChildAt(0)).getChildAt(0).performClick();
		Dialog pantallaCompleta = ShadowDialog.getLatestDialog();
		assertTrue(pantallaCompleta.isShowing());
		assertTrue(((ViewGroup) pantallaCompleta.findViewById(android.R.id.content)).getChildAt(0) instanceof SubsamplingScaleImageView);
		pantallaCompleta.dismiss();
		// Closes the photo-note panel without a note, so the detail row below has an empty V_OBS.
		incidencias.findViewById(R.id.image_cancelar_observaciones_incidencia).performClick();
		escribir(incidencias, R.id.et_observaciones_incidencia, "Cerrado por obras");
		elegirTipo(incidencias, "I04");
		// Confirms creation; the typed general note becomes the pickup incident's V_OBS.
		aceptarDialogo();
		assertEquals(1, filas("SINC_RECOGIDAS_INCIDENCIA", "U_GUID_REC = '" + B2 + "' and V_COD = 'I04' and V_OBS = 'Cerrado por obras'"));
		assertEquals(1, filas("DETALLE_INCIDENCIAS", "U_GUID_ENVREC = '" + B2 + "' and V_TABLA = 'RECOGIDAS' and V_OBS = ''"));
		devolver(detalle, incidencias);

		// the pickup is now in the incidents report, whose detail shows its photos
		DetalleRecogidaActivity informe = abrirDetalle(R.id.ll_menu_incidencias, "R000000002", DetalleRecogidaActivity.class);
		// The incidents report detail offers the photo gallery, started without a result.
		opcion(informe, R.id.nav_ver_fotos_incidencias);
		Intent galeria = shadowOf(informe).getNextStartedActivity();
		FotosIncidenciasActivity fotos = Robolectric.buildActivity(FotosIncidenciasActivity.class, galeria).setup().get();
		LinearLayout lista = fotos.findViewById(R.id.ll_galeria_incidencias);
		assertEquals(1, lista.getChildCount());
		View foto = ((LinearLayout) lista.getChildAt(0)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		foto.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A DOWN/UP pair 50 ms apart at (10,10) taps the gallery photo; the looper is then idled
		// one second for the tap to be handled.
		foto.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent visor = shadowOf(fotos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visor.getAction());
		// The viewer opens the file stored for the pickup incident's photo.
		assertEquals(SincRecogidasIncidencia.getDirImagenes().listFiles()[0].getPath(), visor.getData().getPath());
	}
}
