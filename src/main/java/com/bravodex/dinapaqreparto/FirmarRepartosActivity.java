/*
 * Captures a handwritten signature for a delivery or a pickup and passes it to the screen that
 * completes that operation. The "tipo" extra selects the mode: "ENVIOS" means a delivery and any
 * other value means a pickup. The other intent extras carry the record guid and data that is
 * forwarded unchanged to the next screen. On save, the drawn points become text lines of scaled
 * segments, and a signature table is checked for the guid. Only when no row exists is the delivery
 * or pickup screen started for a result, and that child's OK or cancel is passed back to this
 * screen's caller before it closes.
 */
package com.bravodex.dinapaqreparto;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.firma.SignatureView;
import com.bravodex.dinapaqreparto.firma.brush.Coordenadas;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.util.List;

public class FirmarRepartosActivity extends DinaActivity implements View.OnTouchListener {

	private SignatureView signatureView;
	
	/**
	 * Mode read from the "tipo" extra. It must be present, because every branch calls equals on
	 * it, and any value other than "ENVIOS" is handled as a pickup.
	 */
	private String tipo;
	private String guid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guid = getIntent().getExtras().getString("guid");
		tipo = getIntent().getExtras().getString("tipo");
		boolean indicaBultos = getIntent().getExtras().getBoolean("indicaBultos", false);
		String bultos = getIntent().getExtras().getString("bultos");
		// The last part of the log reads the "envio" extra for deliveries and "recogida" for
		// pickups, the same choice of key used later when forwarding data.
		LogManager.getInstance().logInfo("Abriendo la actividad de firmar "+((tipo.equals("ENVIOS"))?"repartos ":"recogidas ")+ guid +", "+((tipo.equals("ENVIOS"))?getIntent().getExtras().getString("envio"):getIntent().getExtras().getString("recogida")));
		setContentView(R.layout.activity_firmar);
		signatureView =  (SignatureView) findViewById(R.id.signatureView);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar_firmar_reparto);
		actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
		actionBar.mostrarBtnVolver();
		ImageView btnGuardarFirma = (ImageView) findViewById(R.id.image_btn_guardar_firma);
		ImageView btnBorrarFirma = (ImageView) findViewById(R.id.image_btn_borrar_firma);
		btnGuardarFirma.setOnClickListener(creaOnClickListenerBtnGuardarFirma());
		btnBorrarFirma.setOnClickListener(creaOnClickListenerBtnBorrarFirma());
		// The expedition label is hidden unless "indicaBultos" is true; otherwise the "bultos"
		// string is formatted into the expedicion resource text.
		if (!indicaBultos){
			findViewById(R.id.expedicion).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.expedicion)).setText(String.format(getResources().getString(R.string.expedicion), bultos));
		}
		cargaVistaFirma();
	}
	

	
	private void cargaVistaFirma(){
		// The Handler is created during onCreate, so the resize below runs on the main thread 500
		// ms later, once the layout exists and has layout params to change.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
        		DisplayMetrics displayMetrics = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        		float width = displayMetrics.widthPixels;
        		width = width/2;
        		// The side is half the screen width plus two thirds of that half, which is five
        		// sixths of the width. On a 1080 px wide screen this gives 540 + 360 = 900 px,
        		// used for both width and height so the pad is square.
        		float height = width + width/1.5F;
        		ViewGroup.LayoutParams layoutParams = signatureView.getLayoutParams();
        	    layoutParams.width = (int)height;
        	    layoutParams.height = (int)height;
        	    signatureView.setLayoutParams(layoutParams);
            }
        }, (long)500);

	}
	
	private void borrarFirma(){
		signatureView.reset();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards the raw event to the signature view and always returns true, so the touch
		// counts as consumed.
		signatureView.onTouchEvent(event);
		return true;
	}
	
	public void guardarFirma(){
		//Guardamos la firma
		LogManager.getInstance().logInfo("Guardando temporalmente la firma "+((tipo.equals("ENVIOS"))?"del envio ":"de la recogida ")+ guid +", "+((tipo.equals("ENVIOS"))?getIntent().getExtras().getString("envio"):getIntent().getExtras().getString("recogida")));
		Vibrate.execute();

		List<Coordenadas> coordenadas = signatureView.getCoordenadas();
		if(coordenadas != null && coordenadas.size() > 0){
			// Scale factor from view pixels to the stored signature resolution. Each coordinate is
			// divided by the view height over RESOLUCION_FIRMA and rounded; with a factor of 1.5,
			// a point at (150, 75) is written as "100 50".
			float height = (float) signatureView.getHeight() / Constantes.RESOLUCION_FIRMA;
			String firmaText = "";
			// Writes one "x1 y1 x2 y2" line per pair of consecutive points, starting at index 1 so
			// that point 0 only serves as the first start point.
			for (int i = 0; i < coordenadas.size(); i++) {
			    if (i != 0) {
			    	// A raw coordinate that rounds to -1 marks a stroke break. The extra i += 1
			    	// plus the loop increment skips both the marker and the point after it, so
			    	// neither segment touching the marker is written and the next line starts at
			    	// the point after the marker.
			    	if (Math.round(coordenadas.get(i).getX()) == -1 || Math.round(coordenadas.get(i).getY()) == -1) {
			    		i += 1;
			    		continue;
			    	} else {
						firmaText += Math.round(coordenadas.get(i - 1).getX() / (float) height) + " "
								 	 + Math.round(coordenadas.get(i - 1).getY() / (float) height) + " "
								 	 + Math.round(coordenadas.get(i).getX() / (float) height) + " "
								 	 + Math.round(coordenadas.get(i).getY() / (float) height) + "\n";
			    	}
			    }
			}
			Cursor cursor;
			// Deliveries are checked in SINC_FIRMAS and pickups in SINC_FIRMAS_REC.
			String tabla = (tipo.equals("ENVIOS")) ? "SINC_FIRMAS" : "SINC_FIRMAS_REC";
			boolean tieneFirma = false;
			try 
			{
				PDACliente.getInstanceDBAdapter(this).open(false);
				// Se escapan las comillas simples del guid para no romper la consulta
				cursor = PDACliente.getInstanceDBAdapter(this).query("SELECT * FROM "+tabla+" WHERE U_GUID = '"+String.valueOf(guid).replace("'", "''")+"'");
				if (cursor != null) {
					cursor.moveToFirst();
					// Any row for the guid marks the record as already signed; the loop only walks
					// the cursor to its end.
					while (!cursor.isAfterLast()) {
						tieneFirma = true;
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			catch (Exception e) 
			{
				// If the check fails, tieneFirma stays false and the flow continues as if no
				// signature were stored.
				LogManager.getInstance().logError(((tipo.equals("ENVIOS")) ? "No se ha podido comprobar la firma del envio " : " No se ha podido comprobar la firma de la recogida ") + guid, e);
			}
			if (!tieneFirma) {
				//añadimos la firma al envio/recogida
				try 
				{
					Intent intent;
					// The signature text travels in the "firma" extra along with tieneFirma true,
					// tieneSello false and ocultarSello true. The child also receives the
					// identifiers read from this screen's own extras.
					if (tipo.equals("ENVIOS")) {
						intent = new Intent(this, EntregarRepartosActivity.class);
						intent.putExtra("guid", guid);
						intent.putExtra("ocultarSello", true);
						intent.putExtra("tieneFirma", true);
						intent.putExtra("firma", firmaText);
						intent.putExtra("tieneSello", false);
						intent.putExtra("envio", getIntent().getExtras().getString("envio"));
						intent.putExtra("referencia", getIntent().getExtras().getString("referencia"));
						intent.putExtra("cantidad", getIntent().getExtras().getFloat("cantidad"));
						intent.putExtra("telefono", getIntent().getExtras().getString("telefono"));
						intent.putExtra("coordenadas", true); // Para la entrega de envios tendremos las coordenadas
						intent.putExtra("codCli", getIntent().getExtras().getString("codCli"));
						intent.putExtra("codAgeCargo", getIntent().getExtras().getString("codAgeCargo"));
						// The request code lets onActivityResult tell which child screen returned.
						startActivityForResult(intent, Constantes.RESULT_ENTREGAR_REPARTOS);
					} else {
						intent = new Intent(this, RealizarRecogidaActivity.class);
						intent.putExtra("guid", guid);
						intent.putExtra("ocultarSello", true);
						intent.putExtra("tieneFirma", true);
						intent.putExtra("firma", firmaText);
						intent.putExtra("tieneSello", false);
						intent.putExtra("recogida", getIntent().getExtras().getString("recogida"));
						intent.putExtra("codCli", getIntent().getExtras().getString("codCli"));
						intent.putExtra("codAgeCargo", getIntent().getExtras().getString("codAgeCargo"));
						startActivityForResult(intent, Constantes.RESULT_REALIZAR_RECOGIDAS);
					}
				}
				catch (Exception e) 
				{
					LogManager.getInstance().logError(getResources().getString(R.string.error_guardar_firma), e, true);
				}
			} else {
				// When a signature already exists, the database opened above is closed here and no
				// screen is started, so this activity stays open.
				try {
					PDACliente.getInstanceDBAdapter(this).close();
				} catch (Exception e) {
					LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos", e);
				}
			}
		}else{
			// With no captured points, an error message is shown and nothing is queried or
			// launched.
			Funciones.mostrarMensajeError(getLayoutInflater(), new Toast(this), getResources().getString(R.string.error_guardar_firma));
			LogManager.getInstance().logInfo("No se ha realizado la firma "+((tipo.equals("ENVIOS"))?"del envio ":"de la recogida ")+ guid +", "+((tipo.equals("ENVIOS"))?getIntent().getExtras().getString("envio"):getIntent().getExtras().getString("recogida")));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			// An OK from either child closes this screen with OK, so the caller learns that the
			// operation finished.
			if(requestCode == Constantes.RESULT_ENTREGAR_REPARTOS || requestCode == Constantes.RESULT_REALIZAR_RECOGIDAS)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
		else if(resultCode == RESULT_CANCELED)
		{
			// A cancel is logged with the delivery or pickup number and passed back as a cancel.
			// Result codes other than OK and cancel leave this screen open.
			if(requestCode == Constantes.RESULT_ENTREGAR_REPARTOS)
			{
				LogManager.getInstance().logWarning("Entrega envio cancelada "+ guid +", "+ getIntent().getExtras().getString("envio"));
				setResult(RESULT_CANCELED);
				finish();
			}
			else if(requestCode == Constantes.RESULT_REALIZAR_RECOGIDAS)
			{
				LogManager.getInstance().logWarning("Recogida cancelada "+ guid +", "+ getIntent().getExtras().getString("recogida"));
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**************************************************************************************
	 *	LISTENERS
	 **************************************************************************************/
	
	/**
	 * Crea el listener para el btn de Borrar Firma
	 * @return OnClickListener
	 */
	private View.OnClickListener creaOnClickListenerBtnBorrarFirma() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				borrarFirma();
			}
		};
	}
	
	/**
	 * Crea el listener para el btn de Guardar Firma
	 * @return OnClickListener
	 */
	private View.OnClickListener creaOnClickListenerBtnGuardarFirma() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				guardarFirma();
			}
		};
	}
}
