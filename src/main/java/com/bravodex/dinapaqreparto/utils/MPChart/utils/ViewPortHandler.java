package com.bravodex.dinapaqreparto.utils.MPChart.utils;

import android.graphics.RectF;

/**
 * Zona de la vista en la que se dibuja el grafico (la vista menos su padding).
 */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
