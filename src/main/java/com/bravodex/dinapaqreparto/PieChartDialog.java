/*
 * Shows a modal pie chart of three collection amounts, with their sum written in the hole, inside
 * a dialog sized to a square as wide as the screen. `show` builds the chart, fills one entry per
 * amount and displays the dialog. It installs `StyledMultiLineRenderer` as the chart's renderer,
 * so every entry label is drawn by that class. The renderer styles a label's title like the centre
 * text and any sub-lines like the entry labels, splitting the text on "|".
 */
package com.bravodex.dinapaqreparto;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.MPChart.animation.ChartAnimator;
import com.bravodex.dinapaqreparto.utils.MPChart.animation.Easing;
import com.bravodex.dinapaqreparto.utils.MPChart.charts.PieChart;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieData;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieDataSet;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieEntry;
import com.bravodex.dinapaqreparto.utils.MPChart.formatter.MoneyFormatter;
import com.bravodex.dinapaqreparto.utils.MPChart.renderer.PieChartRenderer;
import com.bravodex.dinapaqreparto.utils.MPChart.utils.ColorTemplate;
import com.bravodex.dinapaqreparto.utils.MPChart.utils.ViewPortHandler;

import java.util.ArrayList;

public class PieChartDialog {

    /**
     * Builds everything on each call and keeps no state, so it must run on the UI thread. The
     * centre total is the float sum of the three amounts, for example 10.5 + 4 + 0 gives 14.5.
     */
    public static void show(
            Context context,
            float reembolso,
            float cobroCuenta,
            float portesDebidos) {

        Dialog dialog = new Dialog(context);
        // `requestWindowFeature` has to come before `setContentView` further down, or the window
        // refuses the feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout container = new FrameLayout(context);
        // Converts 16 dp to pixels, for example 32 px on a density-2 screen, and pads all four
        // sides by that amount.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);

        // The renderer is replaced straight after construction and before any data is set, so that
        // every entry label is drawn through `StyledMultiLineRenderer.drawEntryLabel`.
        PieChart chart = new PieChart(context);
        Typeface typeface;

        // ===============================
        // RENDERER
        // ===============================
        chart.setRenderer(new StyledMultiLineRenderer(
                chart,
                chart.getAnimator(),
                chart.getViewPortHandler()
        ));

        chart.getLegend().setEnabled(false);
        // The chart is only for display, with no touch input, rotation or legend.
        chart.setTouchEnabled(false);
        chart.setUsePercentValues(false);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawHoleEnabled(true);

        // Center text
        typeface = ResourcesCompat.getFont(context, R.font.livvic_bold_700);
        chart.setCenterTextTypeface(typeface);

        // The centre text is the "total" string, a line break, and then the sum formatted through
        // `resumen_total`.
        String total = context.getString(R.string.total);
        total += "\n";
        total += String.format(
                context.getString(R.string.resumen_total),
                Funciones.FloatToStr(reembolso + cobroCuenta + portesDebidos)
        );

        SpannableString centerText = new SpannableString(total);
        chart.setCenterText(centerText);

        chart.setHoleColor(Color.TRANSPARENT);
        chart.setCenterTextColor(Color.WHITE);
        chart.setCenterTextSize(22f);

        chart.setTransparentCircleColor(
                context.getResources().getColor(R.color.primary)
        );
        // The translucent ring uses the primary colour at alpha 110 of 255 and sits between hole
        // radius 58 and circle radius 61, which leaves a thin band around the hole.
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);
        chart.setDrawCenterText(true);

        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true);

        // ===============================
        // LABELS
        // ===============================
        chart.setEntryLabelColor(Color.WHITE);

        chart.setEntryLabelTypeface(
                ResourcesCompat.getFont(context, R.font.livvic_regular_400)
        );

        chart.setEntryLabelTextSize(16f);

        // ==========================
        // DATOS
        // ==========================
        ArrayList<PieEntry> values = new ArrayList<>();

        // Each label is the amount formatted through `resumen_total` followed by a suffix string.
        // Entries are added in the order portes, reembolso, cobro, and an amount of 0 still adds
        // an entry that takes no angle.
        String finalString = String.format(
                context.getString(R.string.resumen_total),
                Funciones.FloatToStr(portesDebidos)
        );
        finalString += context.getString(R.string.portes_debidos_grafica);
        values.add(new PieEntry(portesDebidos, finalString));

        finalString = String.format(
                context.getString(R.string.resumen_total),
                Funciones.FloatToStr(reembolso)
        );
        finalString += context.getString(R.string.reembolso_grafica);
        values.add(new PieEntry(reembolso, finalString));

        finalString = String.format(
                context.getString(R.string.resumen_total),
                Funciones.FloatToStr(cobroCuenta)
        );
        finalString += context.getString(R.string.cobro_cuenta_cli_grafica);
        values.add(new PieEntry(cobroCuenta, finalString));

        // The data set label is empty because the legend is disabled.
        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        // Slice values are not drawn, so the amounts appear only in the entry labels.
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MoneyFormatter());
        data.setValueTextSize(18f);

        typeface = ResourcesCompat.getFont(context, R.font.livvic_bold_700);
        chart.setCenterTextTypeface(typeface);
        data.setValueTextColor(Color.WHITE);

        // Data is set before the 1400 ms vertical animation so that the animation has slices to
        // grow.
        chart.setData(data);
        chart.invalidate();
        chart.animateY(1400, Easing.EaseInOutQuad);

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        lp.gravity = Gravity.CENTER;

        container.addView(chart, lp);
        dialog.setContentView(container);

        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display size so the dialog window can be made square, with both sides
        // equal to the screen width in pixels.
        Display display = wm.getDefaultDisplay();

        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int screenWidth = size.x;

        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(screenWidth, screenWidth);
            // The transparent window background lets the transparent chart and hole show whatever
            // is behind the dialog.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    /**
     * Overrides only how entry labels are drawn; slices, hole and centre text are still drawn by
     * `PieChartRenderer`.
     */
    public static class StyledMultiLineRenderer extends PieChartRenderer {

        /**
         * Both paints are reused for every label and restyled on each call, so no allocation
         * happens while drawing.
         */
        private final Paint mainLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public StyledMultiLineRenderer(
                PieChart chart,
                ChartAnimator animator,
                ViewPortHandler viewPortHandler) {

            super(chart, animator, viewPortHandler);

            // Centre alignment makes each x coordinate the horizontal midpoint of its text line.
            mainLabelPaint.setTextAlign(Paint.Align.CENTER);
            subLabelPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void drawEntryLabel(
                Canvas c,
                String text,
                float x,
                float y) {

            // A null label draws nothing.
            if (text == null) return;

            Paint centerPaint = getPaintCenterText();

            // Configurar línea principal
            mainLabelPaint.setColor(centerPaint.getColor());
            mainLabelPaint.setTypeface(centerPaint.getTypeface());
            mainLabelPaint.setTextSize(centerPaint.getTextSize());

            // Here the chart's renderer is this same instance, so this reads the entry-label paint
            // set up through the chart's entry-label colour, typeface and size.
            Paint entryPaint = ((PieChartRenderer) mChart.getRenderer()).getPaintEntryLabels();

            // Configurar submensajes
            subLabelPaint.setColor(entryPaint.getColor());
            subLabelPaint.setTypeface(entryPaint.getTypeface());
            subLabelPaint.setTextSize(entryPaint.getTextSize());

            // A label without "|" gives one part and is drawn as a single centre-styled line with
            // its baseline at y. Otherwise part 0 is the title and part 1 is split on line breaks
            // into sub-lines; any further parts are ignored.
            String[] parts = text.split("\\|");

            if (parts.length == 1) {
                c.drawText(parts[0], x, y, mainLabelPaint);
                return;
            }

            String title = parts[0];
            String[] subLines = parts[1].split("\n");

            float mainTextHeight = mainLabelPaint.getTextSize();
            float subTextHeight = subLabelPaint.getTextSize();
            float spacing = mainTextHeight * 0.30f;

            // The block height counts the title, every sub-line and one spacing per sub-line. For
            // example, with title size 20, sub size 16 and two sub-lines: spacing is 6, total is
            // 20 + 32 + 12 = 64, and startY is y − 32.
            float totalHeight =
                    mainTextHeight
                            + (subLines.length * subTextHeight)
                            + (subLines.length * spacing);

            float startY = y - totalHeight / 2f;
            float titleOffset = spacing / 2f;

            // Continuing the example, the title baseline lands at y − 12, and the first sub-line
            // baseline at y − 32 + 3 + 20 = y − 9.
            float titleY = startY + mainTextHeight;

            c.drawText(title, x, titleY, mainLabelPaint);

            float subStartY =
                    startY
                            + titleOffset
                            + mainTextHeight;

            // Sub-lines are stacked one sub text size apart, so in the example the second baseline
            // is at y + 7.
            for (int i = 0; i < subLines.length; i++) {
                c.drawText(
                        subLines[i],
                        x,
                        subStartY + (i * subTextHeight),
                        subLabelPaint
                );
            }
        }
    }
}
