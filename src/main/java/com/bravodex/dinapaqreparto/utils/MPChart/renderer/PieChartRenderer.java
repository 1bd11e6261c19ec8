/*
 * Draws a pie chart onto a Canvas in four passes that share one angle array and the hole's box:
 * slices, then the hole with its translucent ring, then the centered text, then one label per
 * slice. drawChart derives the outer and hole radii from the chart's circle box, fills mInnerBox
 * and the per-slice angles from calcAngles, and then hands them to each pass. The slice and label
 * passes walk the angles from the chart's rotation angle in the same way, so each label sits on
 * the slice it names. Every sweep is multiplied by the animator's Y phase, so slices, hole and
 * ring grow together from nothing to full.
 */
package com.bravodex.dinapaqreparto.utils.MPChart.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.bravodex.dinapaqreparto.utils.MPChart.animation.ChartAnimator;
import com.bravodex.dinapaqreparto.utils.MPChart.charts.PieChart;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieDataSet;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieEntry;
import com.bravodex.dinapaqreparto.utils.MPChart.utils.ViewPortHandler;

import java.util.List;
import java.util.Locale;

/**
 * Dibuja un PieChart: las porciones (anillo si hay agujero), el agujero y su anillo translucido,
 * el texto central y la etiqueta de cada porcion. Las porciones crecen con la fase Y del animador.
 */
public class PieChartRenderer {
    protected PieChart mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    /**
     * One paint per element, styled once in the constructor; only the slice color and the value
     * paint's color and size change, and they are set just before each use.
     */
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every slice and reset before each one.
     */
    private final Path mPath = new Path();
    /**
     * The hole's square. drawChart fills it, and drawSlices and drawHole read it, so those two
     * must run after it is set.
     */
    private final RectF mInnerBox = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mSlicePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint.setStyle(Paint.Style.STROKE);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text sizes are given in dp and turned into pixels here; the getters below hand out these
        // paints so their style can be changed later.
        mCenterTextPaint.setTextSize(chart.dpToPx(12f));
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextSize(chart.dpToPx(13f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaintCenterText() {
        return mCenterTextPaint;
    }

    public Paint getPaintEntryLabels() {
        return mEntryLabelsPaint;
    }

    public void drawChart(Canvas c) {
        PieDataSet dataSet = mChart.getData().getDataSet();
        RectF box = mChart.getCircleBox();
        float radio = box.width() / 2f;
        // The hole radius is a percentage of the outer radius: a 300 px wide box gives a radius of
        // 150, and a hole of 50 gives 75 px.
        float radioAgujero = radio * mChart.getHoleRadius() / 100f;
        float[] angulos = calcAngles(dataSet.getEntries());
        mInnerBox.set(box.centerX() - radioAgujero, box.centerY() - radioAgujero, box.centerX() + radioAgujero, box.centerY() + radioAgujero);

        // The order matters: the hole is painted over the slices' centers, and the text and labels
        // go last so nothing covers them.
        drawSlices(c, dataSet, box, radioAgujero, angulos);
        drawHole(c, box, radioAgujero);
        drawCenterText(c, box);
        drawLabels(c, dataSet, box, radioAgujero, angulos);
    }

    /**
     * Grados de cada porcion en proporcion a su valor. Si todas caben con el angulo minimo, las
     * menores lo reciben y el resto del arco se reparte entre las demas segun su valor.
     */
    protected float[] calcAngles(List<PieEntry> entries) {
        int n = entries.size();
        float[] angulos = new float[n];
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        float maximo = mChart.getMaxAngle();
        float minimo = mChart.getMinAngleForSlices();
        // Minimums apply only if every slice can get one; with 360 degrees and a minimum of 20,
        // that allows up to 18 slices.
        boolean conMinimo = minimo > 0f && minimo * n <= maximo;
        float restante = maximo;
        float totalGrandes = 0f;
        for (int i = 0; i < n; i++) {
            angulos[i] = entries.get(i).getValue() / total * maximo;
            if (conMinimo) {
                if (angulos[i] < minimo) {
                    restante -= minimo;
                } else {
                    totalGrandes += entries.get(i).getValue();
                }
            }
        }
        if (conMinimo) {
            for (int i = 0; i < n; i++) {
                // With 360 degrees, a minimum of 20 and values 1, 9 and 10, the first pass gives
                // 18, 162 and 180. The 18 is raised to 20, which leaves 340 degrees for values
                // summing to 19, so 9 gets 161.05 and 10 gets 178.95, a total of 360.
                angulos[i] = angulos[i] < minimo ? minimo : entries.get(i).getValue() / totalGrandes * restante;
            }
        }
        return angulos;
    }

    protected void drawSlices(Canvas c, PieDataSet dataSet, RectF box, float radioAgujero, float[] angulos) {
        float fase = mAnimator.getPhaseY();
        float cx = box.centerX();
        float cy = box.centerY();
        // The gap between slices, as an angle on the outer edge.
        float hueco = angulos.length > 1 ? (float) Math.toDegrees(mChart.dpToPx(dataSet.getSliceSpace()) / (box.width() / 2f)) : 0f;
        float angulo = mChart.getRotationAngle();
        for (int i = 0; i < angulos.length; i++) {
            // The drawn arc loses half a gap at each end, but angulo still advances by the full
            // sweep, so the gaps divide the circle evenly. A slice no wider than the gap is not
            // drawn, yet it keeps its place.
            float barrido = angulos[i] * fase;
            float dibujado = barrido - hueco;
            if (dibujado > 0f) {
                mPath.reset();
                // A full turn cannot be drawn as an arc, so the slice becomes a whole oval;
                // EVEN_ODD makes the inner oval cut the hole out of it.
                if (dibujado >= 360f) {
                    mPath.setFillType(Path.FillType.EVEN_ODD);
                    mPath.addOval(box, Path.Direction.CW);
                    if (radioAgujero > 0f) {
                        mPath.addOval(mInnerBox, Path.Direction.CW);
                    }
                } else {
                    mPath.setFillType(Path.FillType.WINDING);
                    float inicio = angulo + hueco / 2f;
                    if (radioAgujero > 0f) {
                        // The outer arc starts a new contour, then the inner arc runs backwards;
                        // close joins the two ends into a ring sector.
                        mPath.arcTo(box, inicio, dibujado, true);
                        mPath.arcTo(mInnerBox, inicio + dibujado, -dibujado);
                    } else {
                        // Without a hole, the slice is a wedge from the center.
                        mPath.moveTo(cx, cy);
                        mPath.arcTo(box, inicio, dibujado);
                    }
                    mPath.close();
                }
                mSlicePaint.setColor(dataSet.getColor(i));
                c.drawPath(mPath, mSlicePaint);
            }
            angulo += barrido;
        }
    }

    protected void drawHole(Canvas c, RectF box, float radioAgujero) {
        float fase = mAnimator.getPhaseY();
        float cx = box.centerX();
        float cy = box.centerY();
        // The hole and the ring sweep the same animated arc as the slices, starting at the
        // rotation angle.
        float arco = mChart.getMaxAngle() * fase;
        // A hole color with zero alpha is not painted, so whatever lies under the ring's empty
        // center shows through.
        if (radioAgujero > 0f && Color.alpha(mChart.getHoleColor()) != 0) {
            mHolePaint.setColor(mChart.getHoleColor());
            c.drawArc(mInnerBox, mChart.getRotationAngle(), arco, true, mHolePaint);
        }
        float radioTransparente = box.width() / 2f * mChart.getTransparentCircleRadius() / 100f;
        if (radioTransparente > radioAgujero) {
            // A ring from the hole's edge out to the transparent circle's radius.
            float ancho = radioTransparente - radioAgujero;
            // A stroke is centered on its path, so a circle of radius medio stroked with width
            // ancho covers exactly the hole's edge to the ring's radius; radii of 50 and 55 give
            // width 5 at radius 52.5.
            float medio = radioAgujero + ancho / 2f;
            mTransparentCirclePaint.setColor(mChart.getTransparentCircleColor());
            // setAlpha must come after setColor, because setColor would reset the alpha to the
            // color's own.
            mTransparentCirclePaint.setAlpha(mChart.getTransparentCircleAlpha());
            mTransparentCirclePaint.setStrokeWidth(ancho);
            c.drawArc(cx - medio, cy - medio, cx + medio, cy + medio, mChart.getRotationAngle(), arco, false, mTransparentCirclePaint);
        }
    }

    /** Una linea por cada salto de linea, el bloque centrado en el centro mas el desplazamiento. */
    protected void drawCenterText(Canvas c, RectF box) {
        String texto = mChart.getCenterText().toString();
        if (!mChart.isDrawCenterTextEnabled() || texto.isEmpty()) {
            return;
        }
        String[] lineas = texto.split("\n");
        float alto = mCenterTextPaint.getFontSpacing();
        Paint.FontMetrics fm = mCenterTextPaint.getFontMetrics();
        float x = box.centerX() + mChart.dpToPx(mChart.getCenterTextOffsetX());
        // This is the baseline of the first line: start half the block's height above center and
        // move down by the ascent, which is negative. With two lines of spacing 16 and an ascent
        // of -12, the baselines fall at cy - 4 and cy + 12.
        float y = box.centerY() + mChart.dpToPx(mChart.getCenterTextOffsetY()) - alto * lineas.length / 2f - fm.ascent;
        for (String linea : lineas) {
            c.drawText(linea, x, y, mCenterTextPaint);
            y += alto;
        }
    }

    /** Etiqueta (y valor, si se dibujan) en el punto medio de cada porcion. */
    protected void drawLabels(Canvas c, PieDataSet dataSet, RectF box, float radioAgujero, float[] angulos) {
        List<PieEntry> entries = dataSet.getEntries();
        float fase = mAnimator.getPhaseY();
        float radio = box.width() / 2f;
        // Labels sit halfway across the ring, or at 65% of the radius on a pie with no hole.
        float radioEtiqueta = radioAgujero > 0f ? (radio + radioAgujero) / 2f : radio * 0.65f;
        // The total comes from the values, so percentages follow the values even where calcAngles
        // has enforced minimum angles.
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        mValuePaint.setColor(mChart.getData().getValueTextColor());
        mValuePaint.setTextSize(mChart.dpToPx(mChart.getData().getValueTextSize()));
        float angulo = mChart.getRotationAngle();
        for (int i = 0; i < entries.size(); i++) {
            float barrido = angulos[i] * fase;
            // This is the middle of the slice's animated sweep, accumulated as in drawSlices.
            // Canvas angles run clockwise from the positive x axis, which matches cos and sin with
            // y pointing down.
            double medio = Math.toRadians(angulo + barrido / 2f);
            float x = box.centerX() + (float) (radioEtiqueta * Math.cos(medio));
            float y = box.centerY() + (float) (radioEtiqueta * Math.sin(medio));
            drawEntryLabel(c, entries.get(i).getLabel(), x, y);
            if (dataSet.isDrawValues()) {
                float valor = entries.get(i).getValue();
                String texto = mChart.isUsePercentValuesEnabled()
                        ? String.format(Locale.getDefault(), "%.1f %%", valor / total * 100f)
                        : String.format(Locale.getDefault(), "%.2f", valor);
                // The value is drawn one text size below the label's baseline.
                c.drawText(texto, x, y + mValuePaint.getTextSize(), mValuePaint);
            }
            angulo += barrido;
        }
    }

    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        // A null label draws nothing, but the value below it is still drawn.
        if (label != null) {
            c.drawText(label, x, y, mEntryLabelsPaint);
        }
    }
}
