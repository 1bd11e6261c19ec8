package com.bravodex.dinapaqreparto.utils.MPChart.data;

import android.graphics.Color;

/**
 * Datos de un grafico de tarta: un conjunto de porciones y el estilo del texto de sus valores.
 */
public class PieData {
    private PieDataSet mDataSet;
    private float mValueTextSize = 13f;
    private int mValueTextColor = Color.BLACK;

    public PieData() {
    }

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /** Tamaño en dp del texto de los valores. */
    public void setValueTextSize(float sizeDp) {
        mValueTextSize = sizeDp;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
