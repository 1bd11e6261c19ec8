package com.bravodex.dinapaqreparto.utils.MPChart.data;

/**
 * Una porcion del grafico: su valor y su etiqueta.
 */
public class PieEntry {
    private final float mValue;
    private final String mLabel;

    public PieEntry(float value, String label) {
        mValue = value;
        mLabel = label;
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
