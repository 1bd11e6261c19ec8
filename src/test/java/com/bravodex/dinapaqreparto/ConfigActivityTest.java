package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J5 settings and J6 log sending: dashboard → configuration, against the server stand-in (and an SMTP server for the log). */
public class ConfigActivityTest extends PanelHost {

	/** Types the reason in the log popup, taps send and confirms. */
	private static void enviar(Dialog popUp, String motivo) {
		((EditText) popUp.findViewById(R.id.et_motivo_log)).setText(motivo);
		// Sending asks for confirmation first, so the alert's positive button has to be tapped as
		// well.
		popUp.findViewById(R.id.tv_enviar_log).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted before the test inspects the popup and toasts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void losAjustesSeGuardanYElLoginRecuerdaCodigoYClave() throws Exception {
		panel();
		ConfigActivity config = abrir(R.id.ll_menu_configuracion, ConfigActivity.class);
		for (int id : new int[] {R.id.sb_recordar_codigo, R.id.sb_recordar_clave, R.id.sb_usa_lector})
			((SwitchCompat) config.findViewById(id)).setChecked(true);
		// Saving shows a toast and closes the screen, both checked next.
		config.findViewById(R.id.iv_guardar_conf).performClick();
		assertEquals(config.getString(R.string.datos_guardados), textoToast());
		assertTrue(config.isFinishing() && new Configuracion(app).isUsaLector());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each pair maps a login field to its index in the expected array: agency, user, key.
		for (int[] campo : new int[][] {{R.id.et_agencia, 0}, {R.id.et_usuario, 1}, {R.id.et_clave, 2}})
			assertEquals(new String[] {"000001", "34", "1234"}[campo[1]], ((EditText) login.findViewById(campo[0])).getText().toString());
	}

	@Test
	public void elLogSeEnviaPorCorreoConMotivoYEsperaDiezMinutos() throws Exception {
		// Port 0 lets GreenMail take a free port, read back with getSmtp().getPort().
		GreenMail correo = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		correo.start();
		try {
			correo.setUser("reparto@reparto.example", "reparto@reparto.example", "clave");
			// the server sends the SIS_VAR_ADM log settings at the first sync: point them at this SMTP port
			File datos = File.createTempFile("datos", ".xml");
			// Only the exact LogPuerto attribute with value 2525 is replaced. If the data file
			// words it otherwise, the text is left unchanged and the app keeps port 2525.
			Files.writeString(datos.toPath(), Files.readString(DATOS.toPath()).replace("V_NOM=\"LogPuerto\" V_VALOR=\"2525\"",
					"V_NOM=\"LogPuerto\" V_VALOR=\"" + correo.getSmtp().getPort() + "\""));
			servidor.reload(datos);
			panel();
			ConfigActivity config = abrir(R.id.ll_menu_configuracion, ConfigActivity.class);
			config.findViewById(R.id.ll_enviar_log).performClick();
			Dialog popUp = ShadowDialog.getLatestDialog();
			// A ten-character reason is rejected: the popup stays open and the error toast shows.
			enviar(popUp, "Diez letra");
			assertTrue(popUp.isShowing());
			assertEquals(config.getString(R.string.error_motivo_envio_log), textoToast());
			// The longer reason is accepted and closes the popup.
			enviar(popUp, "No sincroniza desde las 10");
			assertFalse(popUp.isShowing());
			// Sending happens in the background; a non-zero stored send time marks that it has
			// finished.
			esperar(() -> new Configuracion(app).getFechaUltimoEnvioLog() != 0);
			assertEquals(config.getString(R.string.log_enviado), textoToast());
			// read raw: the app's javax.mail handlers on the class path upset jakarta's getContent()
			String mensaje = GreenMailUtil.getWholeMessage(correo.getReceivedMessages()[0]);
			// The attachment is expected to be named after today's date in dd_MM_yyyy form,
			// followed by the fixed suffix.
			String log = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date()) + "_DinapaqImpReparto.log";
			assertTrue(mensaje.contains("No sincroniza desde las 10") && mensaje.contains("filename=" + log));
			Thread.sleep(1000); // the cooldown counts whole seconds from the send
			config.findViewById(R.id.ll_enviar_log).performClick();
			// A second send right after the first falls inside the ten-minute wait and only gets
			// this toast.
			assertEquals("Debe pasar 10 minutos para un nuevo envio de log.", textoToast());
		} finally {
			correo.stop();
		}
	}
}
