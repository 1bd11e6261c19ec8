/*
 * Opens the login screen and checks that the agency, user, password and configuration views exist.
 * Pressing enter with the fields left empty shows the wrong-agency toast and starts no other
 * screen.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.bravodex.dinapaqimpreparto.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppHost {

	@Test
	public void laAppAbreEnElLoginYPideLaAgencia() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : new int[] {R.id.et_agencia, R.id.et_usuario, R.id.et_clave, R.id.tv_configuracion})
			assertNotNull(login.findViewById(id));
		login.findViewById(R.id.iv_entrar).performClick();
		assertEquals(login.getString(R.string.error_agencia_incorrecta), textoToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
