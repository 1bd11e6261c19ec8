/*
 * Keeps one DBAdapter and one Sincronizacion in static fields, created on first request, so every
 * screen shares them. Both synchronization getters work the same way: when an instance already
 * exists, they point it at the caller's context and activity.
 */
package com.bravodex.dinapaqreparto;

import android.app.Activity;
import android.content.Context;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.sincronizacion.Sincronizacion;
import com.bravodex.dinapaqreparto.utils.Configuracion;

/**
 * Singleton con variables que se pueden manejar desde cualquier actividad.
 *
 */
public class PDACliente {
	private static DBAdapter dbAdapter;
	private static Sincronizacion sincronizacion;
	
	
	public static Sincronizacion getInstanceSincronizacion(Context context, Activity mainActivity) {
		if (sincronizacion == null) {
			sincronizacion = new Sincronizacion(context, getInstanceDBAdapter(context), mainActivity);
		} else {
			sincronizacion.setContext(context);
			sincronizacion.setActivity(mainActivity);
		}
		
		return sincronizacion;
	}
	
	public static DBAdapter getInstanceDBAdapter(Context context) {
		// Created only on the first call, with the database name read from Configuracion at that
		// time. Later calls ignore the context.
		if (dbAdapter == null) {
			Configuracion configuracion = new Configuracion(context);
			dbAdapter = new DBAdapter(context, configuracion.getNombreBd());
		}		
		
		return dbAdapter;
	}
	
	/**
	 * Returns the same shared adapter as getInstanceDBAdapter.
	 */
	public static DBAdapter getInstanceDBAdapterPosicionesGPS(Context context) {
		if (dbAdapter == null) {
			Configuracion configuracion = new Configuracion(context);
			dbAdapter = new DBAdapter(context, configuracion.getNombreBd());
		}		
		
		return dbAdapter;
	}
	

	public static Sincronizacion getInstanceSincronizacionAutomatica(Context context, Activity mainActivity) {
		if (sincronizacion == null) {
			sincronizacion = new Sincronizacion(context, getInstanceDBAdapter(context), mainActivity);
		} else {
			sincronizacion.setContext(context);
			sincronizacion.setActivity(mainActivity);
		}
		
		return sincronizacion;
	}

	/**
	 * Only drops the references, without closing the adapter. The next getter call builds new
	 * instances.
	 */
	public static void finish() {
		sincronizacion = null;
		dbAdapter = null;
	}
	
}
