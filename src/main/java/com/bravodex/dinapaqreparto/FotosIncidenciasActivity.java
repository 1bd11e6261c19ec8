/*
 * Shows the photos attached to a delivery or pickup incident as a gallery, and opens any of them
 * in an external viewer when tapped. onCreate reads the "guidEnvRec" and "tipo" extras and lists
 * the file names stored for that guid in DETALLE_INCIDENCIAS. For each name, insertPhoto decodes
 * the file into a fixed-size view inside its own container. The "tipo" field is set before the
 * query loop because insertPhoto uses it to choose the images folder: "ENVIOS" for deliveries and
 * any other value for pickups.
 */
package com.bravodex.dinapaqreparto;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.GestureListener;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;

import java.io.File;

public class FotosIncidenciasActivity extends DinaActivity {

	private String tipo;

	@Override
	protected void onResume() {
		super.onResume();
		// Binds the shared action bar to this activity each time it returns to the foreground,
		// then shows its icons.
		ActionBar.setActivity(this);
		ActionBar.mostrarIconos();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LogManager.getInstance().logInfo("Abriendo la actividad fotos incidencias.");
		setContentView(R.layout.activity_fotos_incidencias);

		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar_imagenes_incidencias);
		actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, FotosIncidenciasActivity.this));
		actionBar.mostrarBtnVolver();

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_galeria_incidencias);
		String guidEnvRec = getIntent().getExtras().getString("guidEnvRec");
		tipo = getIntent().getExtras().getString("tipo");
		PDACliente.getInstanceDBAdapter(this).open(false);
		// Se escapan las comillas simples del guid para no romper la consulta
		Cursor c = PDACliente.getInstanceDBAdapter(this).query("Select V_NOM_FIC from DETALLE_INCIDENCIAS where U_GUID_ENVREC like '"+ String.valueOf(guidEnvRec).replace("'", "''") +"'");
		// An empty result adds no views and leaves the gallery empty.
		if(c != null && c.getCount() > 0)
		{
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					//Construimos la vista que contendrá la incidencia
					View v = insertPhoto(c.getString(c.getColumnIndex("V_NOM_FIC")));
					//Agregamos la vista al linearLayout
					ll.addView(v);
					c.moveToNext();
				}
		}
		// The cursor and the database are released only after every photo view has been built.
		c.close();
		PDACliente.getInstanceDBAdapter(this).close();
	}

	/**
	 * Lee la imagen indicada del directorio de incidencias y crea su vista
	 */
	private View insertPhoto(String photoPath) 
	{
		File image_dir = (tipo.equals("ENVIOS")) ? SincEnviosIncidencia.getDirImagenes() : SincRecogidasIncidencia.getDirImagenes();
		File image = new File(image_dir, photoPath);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int anchoPantalla = displayMetrics.widthPixels;
		int altoPantalla = displayMetrics.heightPixels;
		// Sizes are taken from the screen. On a 1080x1920 display, the bitmap is decoded for
		// 1050x1810 and shown in a 1080x1840 container, leaving margins around the photo.
		int anchoImagen = anchoPantalla-30, altoImagen = altoPantalla-110;
		
		Bitmap bitmap = Funciones.decodeSampledBitmapFromUri(image.getAbsolutePath(), anchoImagen, altoImagen);
		
		//Contenedor de la imagen
		LinearLayout ll = new LinearLayout(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(anchoPantalla, altoPantalla-80);

		ll.setLayoutParams(layoutParams);

		ll.setGravity(Gravity.CENTER);
		
		//Imagen
		ImageView imv = new ImageView(getApplicationContext());

		imv.setLayoutParams(new RelativeLayout.LayoutParams(anchoImagen, altoImagen));

		// CENTER_CROP fills the fixed box, so edges are cut from any photo whose aspect ratio
		// differs from the box.
		imv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		imv.setImageBitmap(bitmap);
		imv.setOnTouchListener(creaTouchListenerImagen(image));
		ll.addView(imv);
		return ll;
	}


	private View.OnTouchListener creaTouchListenerImagen(final File image)
	{
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// The double-tap listener is set again on every touch event. A confirmed single
				// tap and a double tap both open the file with ACTION_VIEW as "image/jpg".
				gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) 
					{	
						Vibrate.execute();
						
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(image), "image/jpg");
						startActivity(intent);
						return false;
					}
					
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						Vibrate.execute();
						
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(image), "image/jpg");
						startActivity(intent);
						return false;
					}
					
					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}
					
				});
				// The detector's return value decides whether the touch counts as handled.
				return gestureDetector.onTouchEvent(event);
			}
		};
	}
	
}
