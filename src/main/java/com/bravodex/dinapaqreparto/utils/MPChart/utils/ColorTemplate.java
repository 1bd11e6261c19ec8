package com.bravodex.dinapaqreparto.utils.MPChart.utils;

/**
 * Colores predefinidos para las porciones.
 */
public final class ColorTemplate {

    /** Verde, amarillo, rojo y azul. */
    public static final int[] MATERIAL_COLORS = { 0xFF43A047, 0xFFFBC02D, 0xFFE53935, 0xFF1E88E5 };

    private ColorTemplate() {
    }
}
