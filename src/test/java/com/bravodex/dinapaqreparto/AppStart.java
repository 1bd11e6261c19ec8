package com.bravodex.dinapaqreparto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, for a person to look at: `mvn -q test -Dtest=AppStart`
 * (the normal test run leaves it out). Opens the launcher, prints what the screen shows, writes
 * target/app-start.png, then taps the enter button with the fields empty and prints the app's answer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		View raiz = login.getWindow().getDecorView();
		System.out.println("== " + login.getClass().getSimpleName() + " ==");
		imprimir(raiz);
		Bitmap imagen = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		try (OutputStream png = new FileOutputStream("target/app-start.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("== picture: target/app-start.png ==");
		login.findViewById(R.id.iv_entrar).performClick();
		ShadowLooper.idleMainLooper();
		System.out.println("== enter tapped with empty fields ==");
		imprimir(ShadowToast.getLatestToast().getView());
	}

	private static void imprimir(View vista) {
		if (vista.getVisibility() != View.VISIBLE)
			return;
		if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			if (texto.getText().length() > 0)
				System.out.println(texto.getText());
			else if (texto.getHint() != null)
				System.out.println("[" + texto.getHint() + "]");
		}
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				imprimir(((ViewGroup) vista).getChildAt(i));
	}
}
