package com.bravodex.dinapaqreparto.utils.MPChart.components;

/**
 * Texto descriptivo del grafico. Solo se guarda si esta activo: el grafico de tarta no lo dibuja.
 */
public class Description {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
