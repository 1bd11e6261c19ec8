package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.DinaUpdater;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.ServidorSoap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 server URL, J3 log in, J4 forced update, J7 log out: from the login screen, against the server stand-in. */
public class SesionTest extends AppHost {

	/** Types the credentials on a new login screen, taps enter and waits for the dashboard, a toast or a dialog. */
	private LoginActivity entrar(String agencia, String usuario, String clave) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		escribir(login, R.id.et_agencia, agencia);
		escribir(login, R.id.et_usuario, usuario);
		escribir(login, R.id.et_clave, clave);
		ShadowToast.reset(); // an earlier screen's toast is no answer
		login.findViewById(R.id.iv_entrar).performClick();
		esperar(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return login;
	}

	private List<String> metodos() {
		return servidor.getCalls().stream().map(ServidorSoap.Call::method).collect(Collectors.toList());
	}

	@Test
	public void laUrlDelServidorSeGuardaDesdeElLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_configuracion).performClick();
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		escribir(config, R.id.et_url_conexion, servidor.getUrl());
		config.findViewById(R.id.iv_guardar_conf).performClick();
		assertEquals(config.getString(R.string.datos_guardados), textoToast());
		assertTrue(config.isFinishing());
		assertEquals(servidor.getUrl(), new Configuracion(app).getUrlConexion());
		entrar("000001", "34", "1234");
		// Logging in once, with the URL typed on the configuration screen, reaches the server with
		// a single LoginMovilidad call.
		assertEquals(List.of("LoginMovilidad"), metodos());
	}

	@Test
	public void elLoginAbreElPanelConElNombreDelRepartidor() throws Exception {
		apuntarServidor();
		LoginActivity login = entrar("000001", "34", "1234");
		ShadowActivity.IntentForResult panel = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), panel.intent.getComponent().getClassName());
		// The dashboard is started for result with request code 6, and the driver's name returned
		// by the server is stored in the configuration.
		assertEquals(6, panel.requestCode);
		assertEquals("Juan Repartidor", new Configuracion(app).getNomUsuarioIdentificado());
	}

	@Test
	public void elServidorRechazaElLoginConSuCodigoDeError() throws Exception {
		apuntarServidor();
		// The cases pair up by index: driver 34 with a wrong password, and drivers 36 and 37 with
		// the right one, each rejected with its own message.
		String[] usuarios = {"34", "36", "37"}, claves = {"mala", "1234", "1234"};
		int[] errores = {R.string.error_usuario_clave, R.string.error_repartidor_activo, R.string.error_repartidor_acceso};
		for (int i = 0; i < errores.length; i++) {
			ShadowToast.reset();
			LoginActivity login = entrar("000001", usuarios[i], claves[i]);
			assertEquals(login.getString(errores[i]), textoToast());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void losCamposVaciosYElServidorCaidoSeAvisan() throws Exception {
		apuntarServidor();
		// A user of a single space counts as empty and is refused before any server answer.
		LoginActivity login = entrar("000001", " ", "1234");
		assertEquals(login.getString(R.string.error_repartidor_incorrecto), textoToast());
		login = entrar("000001", "34", "");
		assertEquals(login.getString(R.string.error_clave_incorrecta), textoToast());
		// With the server stopped, the toast carries the fixed no-response text and no screen
		// opens.
		servidor.stop();
		ShadowToast.reset();
		login = entrar("000001", "34", "1234");
		assertEquals("El servicio no responde.", textoToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Starts the server again with the sample data.
		servidor.start(DATOS, 0);
	}

	@Test
	public void otraVersionEnElServidorObligaAActualizar() throws Exception {
		apuntarServidor();
		LoginActivity login = entrar("000001", "38", "1234");
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Driver 38's server version, 0.00.02, goes into the forced-update message, and the login
		// is followed at once by a Logout call.
		assertEquals(String.format(login.getString(R.string.actualizacion_necesaria_obligatoria), "0.00.02"), shadowOf(dialogo).getMessage().toString());
		assertEquals(List.of("LoginMovilidad", "Logout"), metodos());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test waits until the installer intent has
		// been started.
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent instalador = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, instalador.getAction());
		assertEquals("application/vnd.android.package-archive", instalador.getType());
		File apk = new File(DinaActivity.getDirExternal(DinaUpdater.NOMBRE_CARPETA_DESCARGA), "DinapaqImpReparto.apk");
		assertEquals(apk.getAbsolutePath(), instalador.getData().getPath());
		// The intent points at the downloaded package file, which must not be empty.
		assertTrue(apk.length() > 0);
	}

	@Test
	public void cerrarSesionSincronizaLoPendienteYVuelveAlLogin() throws Exception {
		apuntarServidor();
		LoginActivity login = entrar("000001", "34", "1234");
		Intent panel = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, panel).setup().get();
		// The latest dialog once the dashboard opens is the start-up sync; new rows are inserted
		// only after it closes.
		Dialog sincronizando = ShadowDialog.getLatestDialog();
		esperar(() -> !sincronizando.isShowing());
		ContentValues leida = new ContentValues();
		leida.put("U_GUID", "{0E1F0000-0000-0000-0000-0000000000B1}");
		leida.put("D_FEC", "01/01/2025 10:00:00");
		// A pending read-pickup row gives logging out something to upload.
		PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_RECOGIDAS_LEIDAS", null, leida);
		int antes = servidor.getUploads().size();
		main.findViewById(R.id.actionbar_back_logo).performClick();
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cerrar sesion", shadowOf(confirmar).getTitle().toString());
		confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(main::isFinishing);
		assertTrue(main.isFinishing());
		List<String> metodos = metodos();
		// Logging out syncs the time, uploads the pending rows and only then logs out, and these
		// are the last three calls.
		assertEquals(List.of("SincFechaHora", "SincPDA3", "Logout"), metodos.subList(metodos.size() - 3, metodos.size()));
		assertTrue(servidor.getUploads().subList(antes, servidor.getUploads().size()).stream().anyMatch(s -> s.name().equals("SINC_RECOGIDAS_LEIDAS")));
		// Handing the dashboard's result back to the login screen, with code 0, clears the user
		// field.
		shadowOf(login).receiveResult(panel, 0, null);
		assertEquals("", ((EditText) login.findViewById(R.id.et_usuario)).getText().toString());
	}
}
