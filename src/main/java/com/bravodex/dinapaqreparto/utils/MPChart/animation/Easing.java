package com.bravodex.dinapaqreparto.utils.MPChart.animation;

/**
 * Curvas de animacion: convierten el tiempo transcurrido (0..1) en la fase dibujada (0..1).
 */
public final class Easing {

    public interface EasingFunction {
        float getInterpolation(float input);
    }

    /** Acelera en la primera mitad y frena en la segunda. */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float resto = 1f - t;
            return 1f - 2f * resto * resto;
        }
    };

    private Easing() {
    }
}
