package com.bravodex.dinapaqreparto.utils.MPChart.animation;

import android.os.SystemClock;

/**
 * Fase de la animacion del grafico, calculada a partir del reloj en cada dibujado. Sin animacion
 * en curso la fase es 1 (grafico completo).
 */
public class ChartAnimator {
    private long mInicio;
    private int mDuracion;
    private Easing.EasingFunction mEasing;

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        mInicio = SystemClock.uptimeMillis();
        mDuracion = durationMillis;
        mEasing = easing;
    }

    public boolean isAnimating() {
        return mDuracion > 0 && SystemClock.uptimeMillis() - mInicio < mDuracion;
    }

    public float getPhaseY() {
        if (!isAnimating()) {
            return 1f;
        }
        float transcurrido = (SystemClock.uptimeMillis() - mInicio) / (float) mDuracion;
        return mEasing.getInterpolation(transcurrido);
    }
}
