package com.bravodex.dinapaqreparto.utils.MPChart;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bravodex.dinapaqreparto.utils.MPChart.charts.PieChart;

/**
 * PieChart de los resumenes. Con un semicirculo (maximo 180 grados, empezando a la izquierda, como
 * lo configura PieChartDialog.setup) solo se dibuja la mitad superior, asi que el circulo se agranda
 * y se baja para que esa mitad ocupe la vista, dejando bajo el centro sitio para el texto central.
 */
public class FixedPieChart extends PieChart {

    public FixedPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RectF getCircleBox() {
        RectF box = super.getCircleBox();
        if (getMaxAngle() > 180f) {
            return box;
        }
        RectF zona = getViewPortHandler().getContentRect();
        float margen = getSelectionShiftPx();
        float radio = Math.min(zona.width() / 2f - margen, zona.height() - margen - dpToPx(24f));
        float cy = zona.top + margen + radio;
        box.set(zona.centerX() - radio, cy - radio, zona.centerX() + radio, cy + radio);
        return box;
    }
}
