/*
 * Holds a list of denied permission names and turns an Android permission constant into a label
 * from the string resources. Related permissions share one label: fine and coarse location, read
 * and write storage, and phone state with call phone.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.Manifest;
import android.content.Context;

import com.bravodex.dinapaqimpreparto.R;

import java.util.ArrayList;

public class PermisosDenegados {
	private ArrayList<String> list = new ArrayList<String>();

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public static String getNombrePermiso(Context context, String permiso) {
		switch (permiso) {
			case Manifest.permission.ACCESS_FINE_LOCATION:
			case Manifest.permission.ACCESS_COARSE_LOCATION:
				return context.getString(R.string.permiso_ubicacion);
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
			case Manifest.permission.READ_EXTERNAL_STORAGE:
				return context.getString(R.string.permiso_almacenamiento);
			case Manifest.permission.CAMERA:
				return context.getString(R.string.permiso_camara);
			case Manifest.permission.READ_PHONE_STATE:
			case Manifest.permission.CALL_PHONE:
				return context.getString(R.string.permiso_telefono);
		}
		// Any permission the switch does not map, camera aside, yields an empty label.
		return "";
    }
}
