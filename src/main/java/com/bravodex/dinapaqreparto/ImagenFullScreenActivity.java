/*
 * Displays one image file full screen. The path from the "imagen" extra is decoded through
 * Funciones.decodeSampledBitmapFromUri and shown in a view stretched to its parent.
 */
package com.bravodex.dinapaqreparto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Funciones;

public class ImagenFullScreenActivity extends DinaActivity
{	
	/**************************************************************************************
	 *	CICLO DE VIDA DE LA ACTIVIDAD
	 **************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagen_full_screen);
		//Obtenemos la imagen enviada por intent
		String imagen = getIntent().getExtras().getString("imagen");
		ImageView ivFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
		Bitmap bitmap = Funciones.decodeSampledBitmapFromUri(imagen, -1, -1);
		// The view is forced to fill its parent in both directions. FIT_CENTER then scales the
		// bitmap to fit inside it without cropping, keeps its aspect ratio and centres it.
		ivFullScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ivFullScreen.setImageBitmap(bitmap);
		ivFullScreen.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

}
