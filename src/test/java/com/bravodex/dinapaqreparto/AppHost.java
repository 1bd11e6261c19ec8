package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.stubs.keystore.AndroidKeyStoreProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.ServidorSoap;

/**
 * The host the tests start the app in: the device's key store (stand-in), the permissions a user
 * grants, the app's sound clips, and the carrier's SOAP service stand-in on 127.0.0.1 with the sample
 * data. OpenCV's Android loader and Mat-to-Bitmap copy are stood in by robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected static final File DATOS = new File("stubs/server/sample-data.xml");
	protected ServidorSoap servidor;
	protected Application app;

	@Before
	public void arrancarHost() throws Exception {
		AndroidKeyStoreProvider.install();
		// the app's singletons live as long as the process: each test is a new process
		for (String[] singleton : new String[][] {{"utils.SecurePreferencesManager", "instance"}, {"utils.LogManager", "instance"},
				{"services.Services", "service"}, {"DinaActivity", "dinaActivity"}}) {
			Field campo = Class.forName("com.bravodex.dinapaqreparto." + singleton[0]).getDeclaredField(singleton[1]);
			campo.setAccessible(true);
			if (campo.get(null) instanceof LogManager)
				((LogManager) campo.get(null)).stop(); // its writer thread ends
			campo.set(null, null);
		}
		PDACliente.finish();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE);
		// a device always has an ANDROID_ID (SincPDA3 sends it); Robolectric leaves it unset
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
		// a device plays the app's sound clips; Robolectric's MediaPlayer only knows the clips it is given
		for (Field clip : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(10, 0));
		servidor = new ServidorSoap();
		servidor.start(DATOS, 0);
	}

	@After
	public void pararHost() {
		servidor.stop();
	}

	/** Points the app at the server stand-in, as the URL screen does. */
	protected void apuntarServidor() {
		Configuracion configuracion = new Configuracion(app);
		configuracion.setUrlConexion(servidor.getUrl());
		configuracion.setURLDefecto(false);
	}

	/** Runs the main looper until the condition holds (the app's network calls run on worker threads). */
	protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 1500 && !condicion.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The text of the app's latest toast (Funciones shows them with their own view). */
	protected static String textoToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_texto)).getText().toString();
	}

	/** Whether the view is laid out whole (at the height it asks for) inside its window. */
	protected static boolean enVentana(View vista) {
		int[] posicion = new int[2];
		vista.getLocationInWindow(posicion);
		int alto = vista.getHeight();
		vista.measure(View.MeasureSpec.makeMeasureSpec(vista.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return alto > 0 && alto >= vista.getMeasuredHeight() && posicion[1] + alto <= vista.getRootView().getHeight();
	}

	protected static void escribir(Activity actividad, int id, String texto) {
		((EditText) actividad.findViewById(id)).setText(texto);
	}

	/** Logs in as this driver of agency 000001 and opens the dashboard once its start-up sync is over. */
	protected ActivityController<MainActivity> abrirPanel(String usuario, String clave) throws InterruptedException {
		ActivityController<MainActivity> panel = Robolectric.buildActivity(MainActivity.class, login("000001", usuario, clave)).setup();
		Dialog sincronizando = ShadowDialog.getLatestDialog();
		esperar(() -> !sincronizando.isShowing());
		return panel;
	}

	/** Logs in from the login screen and returns the intent that opens the dashboard. */
	protected Intent login(String agencia, String usuario, String clave) throws InterruptedException {
		apuntarServidor();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		escribir(login, R.id.et_agencia, agencia);
		escribir(login, R.id.et_usuario, usuario);
		escribir(login, R.id.et_clave, clave);
		ShadowToast.reset(); // an earlier screen's toast is no answer
		login.findViewById(R.id.iv_entrar).performClick();
		esperar(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertNotNull("dashboard opened", intent);
		return intent;
	}
}
