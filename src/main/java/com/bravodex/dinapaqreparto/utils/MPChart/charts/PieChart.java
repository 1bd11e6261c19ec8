/*
 * A display-only pie or ring chart view that keeps its settings and data and hands all drawing to
 * a PieChartRenderer built over this view, its animator and its viewport handler. onSizeChanged
 * sets the content rectangle inside the padding, getCircleBox derives the circle's square from it,
 * and onDraw draws only once data is set, asking for another frame while the Y animation runs.
 * Text colour, size and typeface setters write straight into the current renderer's paints, while
 * the other setters only store values. Only setData and setCenterText invalidate, so other changes
 * show up on the next redraw.
 */
package com.bravodex.dinapaqreparto.utils.MPChart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bravodex.dinapaqreparto.utils.MPChart.animation.ChartAnimator;
import com.bravodex.dinapaqreparto.utils.MPChart.animation.Easing;
import com.bravodex.dinapaqreparto.utils.MPChart.components.Description;
import com.bravodex.dinapaqreparto.utils.MPChart.components.Legend;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieData;
import com.bravodex.dinapaqreparto.utils.MPChart.renderer.PieChartRenderer;
import com.bravodex.dinapaqreparto.utils.MPChart.utils.ViewPortHandler;

/**
 * Grafico de tarta (o de anillo, con agujero central). Guarda la configuracion y los datos; el
 * dibujo lo hace su PieChartRenderer. Los tamaños de texto, radios en porcentaje del radio y
 * desplazamientos en dp, como los recibe de PieChartDialog.
 */
public class PieChart extends View {
    private PieData mData;
    private PieChartRenderer mRenderer;
    /**
     * Passed to the renderer in the constructor, so the renderer and onDraw read the same
     * animation clock, and animateY on this view restarts what both of them see.
     */
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    /**
     * Reused by every getCircleBox call, so each caller gets the same object and a later call
     * overwrites it; FixedPieChart edits this same instance before returning it.
     */
    private final RectF mCircleBox = new RectF();

    // Los graficos solo se muestran: los indicadores tactiles se guardan, no hay gestos.
    private boolean mTouchEnabled = true;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mUsePercentValues = false;

    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private float mCenterTextOffsetX = 0f;
    private float mCenterTextOffsetY = 0f;
    private int mHoleColor = Color.WHITE;
    /**
     * Hole and translucent ring are percentages of the circle radius: with a 90 px radius the
     * defaults give a 45 px hole and a translucent ring reaching out to 49.5 px.
     */
    private float mHoleRadius = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadius = 55f;
    /**
     * 270 degrees from the right, measured clockwise, puts the start of the first slice at the
     * top.
     */
    private float mRotationAngle = 270f;
    private float mMaxAngle = 360f;
    private float mMinAngleForSlices = 0f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 400 x 300 view with 16 px padding on every side gives a content rectangle
        // from (16,16) to (384,284).
        mViewPortHandler.setContentRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        mRenderer.drawChart(canvas);
        // ChartAnimator computes the phase from the clock, so redrawing every frame is what
        // advances it; once the duration has passed isAnimating turns false and the loop stops by
        // itself.
        if (mAnimator.isAnimating()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Cuadrado en el que se inscribe el circulo: centrado en la zona de dibujo, dejando libre el
     * margen de seleccion del conjunto de datos.
     */
    public RectF getCircleBox() {
        RectF zona = mViewPortHandler.getContentRect();
        // The square fits the shorter side minus the selection shift: a 368 x 268 area with a 5 dp
        // shift at density 2 gives a radius of 134 - 10 = 124 px around the area's centre.
        float radio = Math.min(zona.width(), zona.height()) / 2f - getSelectionShiftPx();
        mCircleBox.set(zona.centerX() - radio, zona.centerY() - radio, zona.centerX() + radio, zona.centerY() + radio);
        return mCircleBox;
    }

    protected float getSelectionShiftPx() {
        // With no data or no data set there is no shift, so the circle fills the shorter side.
        if (mData == null || mData.getDataSet() == null) {
            return 0f;
        }
        return dpToPx(mData.getDataSet().getSelectionShift());
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        // The animator only records the start time, duration and curve; this first frame request
        // is what starts the onDraw loop. A duration of 0 leaves the phase at 1 straight away.
        mAnimator.animateY(durationMillis, easing);
        postInvalidateOnAnimation();
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    /**
     * Neither invalidates nor carries over paint settings, so text colours, sizes and typefaces
     * set earlier were applied to the previous renderer's paints; set the renderer before them.
     */
    public void setRenderer(PieChartRenderer renderer) {
        mRenderer = renderer;
    }

    public PieChartRenderer getRenderer() {
        return mRenderer;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    /** Con true los valores se escriben como porcentaje del total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setCenterText(CharSequence text) {
        // Null becomes an empty string, so getCenterText never returns null.
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextColor(int color) {
        mRenderer.getPaintCenterText().setColor(color);
    }

    public void setCenterTextSize(float sizeDp) {
        // The size is given in dp and converted with the screen density at the moment of the call.
        mRenderer.getPaintCenterText().setTextSize(dpToPx(sizeDp));
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mRenderer.getPaintCenterText().setTypeface(typeface);
    }

    /** Desplazamiento en dp del texto central respecto al centro del circulo. */
    public void setCenterTextOffset(float xDp, float yDp) {
        mCenterTextOffsetX = xDp;
        mCenterTextOffsetY = yDp;
    }

    public float getCenterTextOffsetX() {
        return mCenterTextOffsetX;
    }

    public float getCenterTextOffsetY() {
        return mCenterTextOffsetY;
    }

    public void setEntryLabelColor(int color) {
        mRenderer.getPaintEntryLabels().setColor(color);
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mRenderer.getPaintEntryLabels().setTypeface(typeface);
    }

    public void setEntryLabelTextSize(float sizeDp) {
        mRenderer.getPaintEntryLabels().setTextSize(dpToPx(sizeDp));
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    /** Radio del agujero en porcentaje del radio del circulo. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    /** Radio exterior del anillo translucido que rodea el agujero, en porcentaje del radio. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public int getTransparentCircleColor() {
        return mTransparentCircleColor;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public int getTransparentCircleAlpha() {
        return mTransparentCircleAlpha;
    }

    /** Angulo en grados donde empieza la primera porcion (0 = derecha, sentido horario). */
    public void setRotationAngle(float degrees) {
        mRotationAngle = degrees;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Grados que ocupa el grafico completo: 360 un circulo, 180 un semicirculo. */
    public void setMaxAngle(float degrees) {
        // A value of 180 or less makes FixedPieChart lay the circle out as a top semicircle; the
        // default 360 keeps the centred square box.
        mMaxAngle = degrees;
    }

    public float getMaxAngle() {
        return mMaxAngle;
    }

    /** Grados minimos de cada porcion, si caben todas. */
    public void setMinAngleForSlices(float degrees) {
        mMinAngleForSlices = degrees;
    }

    public float getMinAngleForSlices() {
        return mMinAngleForSlices;
    }
}
