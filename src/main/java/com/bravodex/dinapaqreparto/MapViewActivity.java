package com.bravodex.dinapaqreparto;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Actividad para mostrar posicionado en el mapa el lugar de entrega del envio indicado. 
 * En caso de no poder obtener la coordenadas x,y de la localizacion se buscará por la 
 * dirección de destino del envio,
 *
 */
public class MapViewActivity extends FragmentActivity implements OnMapReadyCallback {
	/**
	 * Stays null until onMapReady; creaPuntoMapa relies on it and is only called from there.
	 */
	private GoogleMap map = null;
	
	private float fLatitud, fLongitud;
	private String strHoraEntrega;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		LogManager.getInstance().logInfo("Abriendo la actividad de de visualizacion de mapas.");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map_view);
		
		try {				
			// getMapAsync calls onMapReady on this activity later. If the fragment is missing or
			// the call throws, the Google Play services notice is shown and no map loads.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_play_services_necesario), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Crea el marcador de la posicion indicada.
	 * @param latlng Coordenadas x,y de la localizacion.
	 * @param strTituloAux Estado del envio, usado como titulo del marcador.
	 * @param strSnipAux Direccion completa del envio.
	 * @param strNomDesAux Nombre del destinatario.
	 */
	private void creaPuntoMapa(LatLng latlng, final String strTituloAux, final String strSnipAux, final String strNomDesAux) {
		String strTitulo = Funciones.isNull(strTituloAux, "");
		BitmapDescriptor iconoMarcador = null;
		// The status text picks the icon by substring, and the first match wins. A status with
		// both "ENTREGADO" and "INCIDENCIA" gets the delivered icon. A null status becomes "" and
		// gets the unread icon.
		if (strTitulo.contains("ENTREGADO") || strTitulo.contains("REALIZADA")) {
			iconoMarcador = getBitmapDescriptor(R.drawable.ic_estado_entregado);
		} else if (strTitulo.contains("INCIDENCIA")) {
			iconoMarcador = getBitmapDescriptor(R.drawable.ic_estado_incidencia);
		} else if (strTitulo.contains("EN REPARTO")) {
			iconoMarcador = getBitmapDescriptor(R.drawable.ic_estado_reparto);
		} else {
			iconoMarcador = getBitmapDescriptor(R.drawable.ic_estado_sin_leer);
		}
			
		// This replaces any earlier adapter. Returning null from getInfoWindow keeps the map's
		// default frame and uses getInfoContents for the body. The texts use the raw arguments,
		// not strTitulo.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {								
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
				TextView tv_marker_titulo = (TextView)v.findViewById(R.id.map_marker_titulo);
				TextView tv_marker_dir = (TextView)v.findViewById(R.id.map_marker_dir);
				TextView tv_marker_nomDes = (TextView)v.findViewById(R.id.map_marker_nomDes);
				
				tv_marker_titulo.setText(strTituloAux);
				tv_marker_dir.setText(strSnipAux);
				tv_marker_nomDes.setText(strNomDesAux);
				return v;
			}								
		});
		
		MarkerOptions marcador = new MarkerOptions().position(latlng).title(strTitulo).icon(iconoMarcador);
		// Marcador
		map.addMarker(marcador).showInfoWindow();
			        
		// El zoom controla el nivel de aumento del mapa.
		CameraPosition posicionCamara = new CameraPosition.Builder().target(latlng).zoom(Constantes.ZOOM_MAPA).bearing(0).tilt(0).build();
		
		// Zoom 18 with bearing and tilt 0 gives a flat, north-up, street-level view centred on the
		// marker.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(posicionCamara));			        
	}
	
	/**
	 * Obtiene la longitud y latitud del envio.
	 * @param bundle Extras de la actividad.
	 * @return Devuelve true si la latitud y longitud del envio son distintas de 0.
	 */
	private boolean obtenerLatitudLongitud(Bundle bundle) {
		try {
			// getFloat returns 0 for a missing key, so absent coordinates fail the check below. A
			// null bundle throws NullPointerException, which is logged as a warning. Zero values
			// are treated as no coordinates.
			fLatitud = bundle.getFloat("latitud");
			fLongitud = bundle.getFloat("longitud");
			strHoraEntrega = bundle.getString("horaEntrega");
			
			if (fLatitud != 0 && fLongitud != 0) {
				return true;
			}
		} catch (NullPointerException npeLatLng) {
			LogManager.getInstance().logWarning("No se ha indicado la latitud y longitud del envio");
		} catch (Exception eLatLng) {
			LogManager.getInstance().logError("Error al obtener la latitud y longitud del envio", eLatLng);
		}
		
		return false;
	}
	
	/**
	 * Obtien la concatenación de los datos de dirección que son utilizados para 
	 * crear el marcador en el mapa.	 
	 * @param extras Extras de la actividad.
	 * @param intensoIntento Numero de intento; cuanto mayor, menos datos se usan para buscar la direccion.
	 * @return Direccion de busqueda, estado, direccion completa y nombre del destinatario.
	 */
	private String[] getDatosDireccion(Bundle extras, int intensoIntento) {
		// Builds two strings. The geocoder query loses more fields on each attempt. With direccion
		// "Mayor", poblacion "Soria" and cpostal "42001", attempt 0 gives "Mayor, Soria, 42001",
		// attempt 1 "Soria, 42001" and attempt 2 "42001". via, numero and piso only go into the
		// full address shown in the info window.
		String direccion = extras.getString("direccion");
		String poblacion = extras.getString("poblacion");
		String cpostal = extras.getString("cpostal");		
		String numero = extras.getString("numero");
		String piso = extras.getString("piso");
		String via = extras.getString("via");		
		String strEstado = extras.getString("estado");
		String nomDes = extras.getString("nomDes");
		
		// separadorAnterior stays "" until something is added, so the query never starts with ",
		// ".
		String direccionAnterior = "";
		String separadorAnterior = "";
		String direccionCompleta = "";
		String separador = "";
		// Blank checks trim the value, but the untrimmed value is appended.
		if (via != null && !via.trim().equals("")) {
			direccionCompleta += via;
			separador = " ";
		}
		
		if (direccion != null && !direccion.trim().equals("")) {
			if (intensoIntento == 0) {
				direccionAnterior = direccion;
				separadorAnterior = ", ";
			}
			direccionCompleta += separador + direccion;
			separador = ", ";
		}
		
		if (numero != null && !numero.trim().equals("")) {
			direccionCompleta += separador + numero;
			separador = ", ";
		}
		
		if (poblacion != null && !poblacion.trim().equals("")) {
			if (intensoIntento < 2) {
				direccionAnterior += separadorAnterior + poblacion;
				separadorAnterior = ", ";
			}
			direccionCompleta += separador + poblacion;
			separador = ", ";
		}
		
		if (cpostal != null && !cpostal.trim().equals("")) {
			direccionAnterior += separadorAnterior + cpostal;
			direccionCompleta += separador + cpostal;
			separador = ", ";
		}
		
		// piso is always last, so the separator is not updated afterwards.
		if (piso != null && !piso.trim().equals("")) {
			direccionCompleta += separador + piso;
		}

		String[] retorno = null;
		retorno = new String[4];
		retorno[0] = direccionAnterior;
		retorno[1] = strEstado;
		retorno[2] = direccionCompleta;
		retorno[3] = nomDes;
		
		return retorno;
	}

	@Override
	public void onMapReady(GoogleMap pMap) {
		map = pMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		// Both permissions must be denied to get here; either one is enough to go on. The codes 4
		// and 6 are the ones handled in onRequestPermissionsResult. The screen closes right after
		// asking, so a grant only takes effect the next time it is opened.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			String[][] permisos = { { Manifest.permission.ACCESS_FINE_LOCATION, String.valueOf(4) }, { Manifest.permission.ACCESS_COARSE_LOCATION, String.valueOf(6) } };
			// Application is missing needed permissions
			Funciones.compruebaPermisosApp(this, true, permisos);
			
			finish();
			return;
		}
		
		// Needs a location permission, which is why it comes after the check above.
		map.setMyLocationEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		boolean boLatLng = obtenerLatitudLongitud(extras);
		
		boolean direccionEncontrada = false;
		String direccion = "";
		String strEstado = "";
		String nomDes = "";
		String direccionCompleta = "";
		if (!boLatLng) {
			LatLng latlng = null;
			Geocoder coder = new Geocoder(getApplicationContext(), Locale.getDefault());
			List<Address> addressList = null;
			
			// Up to three geocoding attempts, each with a shorter query from getDatosDireccion.
			// The loop stops at the first one that returns an address.
			for (int i = 0; i < 3 && !direccionEncontrada; i++) {
				String[] retorno = getDatosDireccion(extras, i);
				direccion = retorno[0];
				strEstado = retorno[1];
				direccionCompleta = retorno[2];
				nomDes = retorno[3];
				
				try {
					// May throw an IOException
			        addressList = coder.getFromLocationName(direccion, 1);
			        
			    } catch (IOException ex) {
			    	LogManager.getInstance().logError("Error al geocodificar la direccion del envio", ex);
			    }
				
				// Recorremos el direccionList para buscar las coordenadas
				if (addressList != null && addressList.size() > 0) {
					// Only one result is requested, so latlng ends up as that address.
					for (Address address : addressList) {
						latlng = new LatLng(address.getLatitude(), address.getLongitude());
						address.getAddressLine(1);
					}				
					
					creaPuntoMapa(latlng, strEstado, direccionCompleta, nomDes);			
					direccionEncontrada = true;
				}
			}
		} else {
			// With known coordinates only status, full address and recipient are used; the search
			// string is ignored. The delivery time is only appended in this branch.
			String[] retorno = getDatosDireccion(extras, 0);
			strEstado = retorno[1];
			direccionCompleta = retorno[2];
			nomDes = retorno[3];
			
			// Si existe hora de entrega se añade al estado tras un guion. 
			if (this.strHoraEntrega != null && !this.strHoraEntrega.equals("")) {
				strEstado += " - " + this.strHoraEntrega;
			}
			
			creaPuntoMapa(new LatLng(fLatitud, fLongitud), strEstado, direccionCompleta, nomDes);
			direccionEncontrada = true;
		}
		
		// Si no hemos encontrado la dirección mostramos un mensaje.
		if (!direccionEncontrada) {
			// Reached only when all three geocoding attempts found nothing.
			Toast toast = new Toast(getApplicationContext());
			Funciones.mostrarMensajeError(getLayoutInflater(), toast, getResources().getString(R.string.direccion_destino_no_encontrada));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Case 4 falls through into case 6, so a fine-location answer also logs the
		// coarse-location line. Both cases only log; the map is not reloaded here.
		switch (requestCode) {
			case 4:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LogManager.getInstance().logInfo("REQUEST_ACCESS_FINE_LOCATION permiso concedido");
				} else {
					LogManager.getInstance().logInfo("REQUEST_ACCESS_FINE_LOCATION permiso denegado");
				}
				// continua con el registro de la localizacion aproximada
			case 6:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LogManager.getInstance().logInfo("REQUEST_ACCESS_COARSE_LOCATION permiso concedido");
				} else {
					LogManager.getInstance().logInfo("REQUEST_ACCESS_COARSE_LOCATION permiso denegado");
				}
				break;
		}
	}
	
	/**
	 * Renders a vector drawable into a bitmap at its intrinsic size, because map marker icons take
	 * bitmaps. The resource must be a VectorDrawable, or the cast fails. setBounds is needed for
	 * draw to paint anything, and ARGB_8888 keeps transparent areas.
	 */
	private BitmapDescriptor getBitmapDescriptor(int id) {
		VectorDrawable  vectorDrawable = (VectorDrawable) getDrawable(id);
		int h = vectorDrawable.getIntrinsicHeight();
		int w = vectorDrawable.getIntrinsicWidth();

		vectorDrawable.setBounds(0, 0, w, h);

		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		vectorDrawable.draw(canvas);

		return BitmapDescriptorFactory.fromBitmap(bm);
	}

}
