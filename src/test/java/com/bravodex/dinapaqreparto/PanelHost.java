package com.bravodex.dinapaqreparto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravodex.dinapaqimpreparto.R;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServidorSoap;

/** The way in of the messages, charts and map jobs: login, the dashboard and its start-up sync. */
public abstract class PanelHost extends AppHost {
	protected MainActivity main;

	/** Driver 34's dashboard once its start-up sync is over. */
	protected MainActivity panel() throws Exception {
		main = abrirPanel("34", "1234").get();
		return main;
	}

	/** Taps a dashboard entry and opens the screen it starts. */
	protected <T extends Activity> T abrir(int id, Class<T> clase) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Taps an item of the screen's options menu. */
	protected static void opcion(Activity actividad, int id) {
		((NavigationView) actividad.findViewById(R.id.nav_opciones)).getMenu().performIdentifierAction(id, 0);
	}

	/** The dashboard's sync button; returns the rows of this table that reached the server. */
	protected List<ServidorSoap.Upload> sincronizar(String tabla) throws InterruptedException {
		int antes = servidor.getUploads().size();
		main.findViewById(R.id.ll_menu_sincronizar).performClick();
		esperar(() -> servidor.getUploads().size() > antes && !ShadowDialog.getLatestDialog().isShowing());
		return servidor.getUploads().stream().skip(antes).filter(s -> s.name().equals(tabla)).toList();
	}

	/** The sample data with one more row for driver 34 (the first driver). */
	protected void anadirFila(String fila) throws Exception {
		File datos = File.createTempFile("datos", ".xml");
		Files.writeString(datos.toPath(), Files.readString(DATOS.toPath()).replaceFirst("</REPARTIDOR>", Matcher.quoteReplacement(fila) + "</REPARTIDOR>"));
		servidor.reload(datos);
	}
}
