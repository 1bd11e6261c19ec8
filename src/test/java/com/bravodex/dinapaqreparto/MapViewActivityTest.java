/*
 * Checks the map screen opened from a list row's directions icon. A shipment with stored delivery
 * coordinates is marked at those coordinates; otherwise the address is geocoded. A Robolectric
 * shadow stands in for Geocoder.getFromLocationName: it records each search text and answers with
 * one fixed place only when the text equals conocida. mapa opens the list, taps the icon of the
 * row with the given guid, builds the map activity from the intent it started, and captures the
 * GoogleMap through getMapAsync. ventana and icono then read the marker's info window and compare
 * its icon with a drawable. Native graphics mode lets those bitmaps be drawn and compared pixel by
 * pixel.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** J22 the place of a shipment on the map, from a list row: its delivery coordinates, else the geocoded address. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapViewActivityTest.Geocodificador.class)
public class MapViewActivityTest extends PanelHost {

	/** The device's geocoder: it knows one search text. */
	@Implements(Geocoder.class)
	public static class Geocodificador {
		/**
		 * Static, so the searches carry over between tests; each test clears them first.
		 */
		static final List<String> busquedas = new ArrayList<>();
		/**
		 * Starts empty, and the second test sets it back to empty once it is done with it.
		 */
		static String conocida = "";

		@Implementation
		protected List<Address> getFromLocationName(String texto, int maximo) {
			busquedas.add(texto);
			Address lugar = new Address(Locale.getDefault());
			lugar.setLatitude(40.41);
			lugar.setLongitude(-3.70);
			// An empty list is the geocoder's "not found", so only the exact known text gets a
			// place.
			return texto.equals(conocida) ? List.of(lugar) : List.of();
		}
	}

	/** Taps the map icon of the row of this shipment in the list the dashboard entry opens; returns the map shown. */
	private GoogleMap mapa(int menu, String guid) {
		ListadoActivity lista = abrir(menu, ListadoActivity.class);
		ListView filas = lista.findViewById(R.id.lv_listado);
		// Each row is built anew with a null convertView, and only the row whose guid matches gets
		// its icon tapped.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (((Repartos) lista.getAdapter().getItem(i)).getuGuid().equals(guid))
				lista.getAdapter().getView(i, null, filas).findViewById(R.id.iv_list_reparto_llegar).performClick();
		MapViewActivity actividad = Robolectric.buildActivity(MapViewActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		GoogleMap[] mapa = new GoogleMap[1];
		((SupportMapFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
		ShadowLooper.idleMainLooper();
		return mapa[0];
	}

	private static String ventana(Marker marcador) {
		String texto = "";
		for (int id : new int[] {R.id.map_marker_titulo, R.id.map_marker_dir, R.id.map_marker_nomDes})
			texto += ((TextView) marcador.getInfoWindowView().findViewById(id)).getText() + "|";
		return texto;
	}

	private boolean icono(Marker marcador, int id) {
		Drawable dibujo = app.getDrawable(id);
		// Draws the drawable at its own size into an ARGB_8888 bitmap, so sameAs can match the
		// marker icon on size, config and pixels.
		Bitmap imagen = Bitmap.createBitmap(dibujo.getIntrinsicWidth(), dibujo.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		dibujo.setBounds(0, 0, imagen.getWidth(), imagen.getHeight());
		dibujo.draw(new Canvas(imagen));
		return marcador.getIcon().getBitmap().sameAs(imagen);
	}

	@Test
	public void unaEntregaConCoordenadasSeMarcaEnElMapaConSuEstadoYHora() throws Exception {
		Geocodificador.busquedas.clear();
		panel();
		// shipment A2 delivered where the device's location said, as the delivery screen leaves it
		ContentValues entrega = new ContentValues();
		entrega.put("U_GUID", "{0E1F0000-0000-0000-0000-0000000000A2}");
		entrega.put("D_FEC", "17/12/2026 10:25:00");
		entrega.put("V_LATITUD", "41.3874");
		entrega.put("V_LONGITUD", "2.1686");
		// Writes the delivery row, with time and coordinates, straight into the local table.
		PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_ENTREGA_ENVIOS", null, entrega);
		GoogleMap mapa = mapa(R.id.ll_menu_realizados, "{0E1F0000-0000-0000-0000-0000000000A2}");
		assertEquals(1, mapa.getMarkers().size());
		Marker marcador = mapa.getMarkers().get(0);
		assertEquals(41.3874, marcador.getPosition().latitude, 1e-4);
		assertEquals(2.1686, marcador.getPosition().longitude, 1e-4);
		// The time 10:25 in the title comes from the D_FEC of the inserted delivery.
		assertEquals("EN REPARTO - 10:25|C/ Toledo, 5, Madrid, 28005|Luis Gomez|", ventana(marcador));
		assertTrue(icono(marcador, R.drawable.ic_estado_reparto));
		assertEquals(18f, mapa.getCameraPosition().zoom, 0);
		// west of Greenwich the longitude is negative, and the place is still the delivery's own
		entrega.put("V_LATITUD", "40.4125");
		entrega.put("V_LONGITUD", "-3.7038");
		// The same delivery is moved to a negative longitude, and the map is opened again.
		PDACliente.getInstanceDBAdapter(main).open(true).update("SINC_ENTREGA_ENVIOS", entrega, "U_GUID = '{0E1F0000-0000-0000-0000-0000000000A2}'", null);
		marcador = mapa(R.id.ll_menu_realizados, "{0E1F0000-0000-0000-0000-0000000000A2}").getMarkers().get(0);
		assertEquals(-3.7038, marcador.getPosition().longitude, 1e-4);
		// Stored coordinates skip geocoding entirely, so no search text was recorded in either
		// opening.
		assertTrue(Geocodificador.busquedas.isEmpty());
	}

	@Test
	public void sinCoordenadasSeBuscaLaDireccionCadaVezMasCortaYSiNoSeAvisa() throws Exception {
		Geocodificador.busquedas.clear();
		// Only the postcode alone is known, so each longer search text fails.
		Geocodificador.conocida = "28013";
		panel();
		GoogleMap mapa = mapa(R.id.ll_menu_repartos, "{0E1F0000-0000-0000-0000-0000000000A1}");
		// Each failed search drops the first comma-separated part, and the searching stops at the
		// first hit. Here "Mayor, Madrid, 28013" fails, then "Madrid, 28013" fails, then "28013"
		// is found.
		assertEquals(List.of("Mayor, Madrid, 28013", "Madrid, 28013", "28013"), Geocodificador.busquedas);
		assertEquals(1, mapa.getMarkers().size());
		assertEquals(40.41, mapa.getMarkers().get(0).getPosition().latitude, 1e-6);
		// A shipment not yet delivered has no time after the state in the title.
		assertEquals("EN REPARTO|C/ Mayor, 10, Madrid, 28013, 2A|Ana Perez|", ventana(mapa.getMarkers().get(0)));
		Geocodificador.conocida = "";
		mapa = mapa(R.id.ll_menu_repartos, "{0E1F0000-0000-0000-0000-0000000000A2}");
		// When no search text is known, no marker is placed and a toast says so.
		assertEquals(0, mapa.getMarkers().size());
		assertEquals(app.getString(R.string.direccion_destino_no_encontrada), textoToast());
	}
}
