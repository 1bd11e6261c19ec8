package com.bravodex.dinapaqreparto.utils.MPChart.components;

/**
 * Leyenda del grafico. Solo se guarda si esta activa: el grafico de tarta no dibuja leyenda.
 */
public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
