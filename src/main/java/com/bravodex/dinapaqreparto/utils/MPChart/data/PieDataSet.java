package com.bravodex.dinapaqreparto.utils.MPChart.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Las porciones de un grafico con sus colores. El color i pertenece a la porcion i; si hay menos
 * colores que porciones se vuelve a empezar por el primero.
 */
public class PieDataSet {
    private final List<PieEntry> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private float mSliceSpace = 0f;
    private float mSelectionShift = 0f;
    private boolean mDrawValues = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(Color.GRAY);
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    /** Separacion en dp entre porciones. */
    public void setSliceSpace(float spaceDp) {
        mSliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** Margen en dp que el circulo deja libre alrededor. */
    public void setSelectionShift(float shiftDp) {
        mSelectionShift = shiftDp;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean drawValues) {
        mDrawValues = drawValues;
    }

    public boolean isDrawValues() {
        return mDrawValues;
    }
}
