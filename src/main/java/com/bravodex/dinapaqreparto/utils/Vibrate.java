package com.bravodex.dinapaqreparto.utils;

import android.os.Vibrator;

/**
 * Vibracion corta al pulsar los botones virtuales. LoginActivity crea la instancia; hasta entonces
 * execute() no hace nada.
 */
public class Vibrate {

	private static Vibrator vibrator;

	public static void createInstance(Vibrator v) {
		vibrator = v;
	}

	public static void execute() {
		if (vibrator != null) {
			vibrator.vibrate(Constantes.TIEMPO_DURACION_VIBRACION);
		}
	}
}
