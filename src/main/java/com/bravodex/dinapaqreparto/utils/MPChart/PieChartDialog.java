/*
 * Shows two full-screen summary dialogs built on pie charts. The first is a daily collection
 * summary with one full donut. The second is an activity summary with two half-circle donuts, one
 * for envíos and one for recogidas, filtered by service type. Each dialog fills static entry and
 * colour lists, then passes them to setup, which installs StyledMultiLineRenderer and then styles,
 * fills and animates the chart. The static chart fields hold the charts of the most recently built
 * dialog, and actualizarGraficas redraws whatever they point to, so showResumenTotal must assign
 * both before loading the spinner.
 */
package com.bravodex.dinapaqreparto.utils.MPChart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.entidades.Resumen;
import com.bravodex.dinapaqreparto.entidades.ResumenEnvios;
import com.bravodex.dinapaqreparto.entidades.TipoServicio;
import com.bravodex.dinapaqreparto.entidades.TotalCobrado;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.MPChart.animation.ChartAnimator;
import com.bravodex.dinapaqreparto.utils.MPChart.animation.Easing;
import com.bravodex.dinapaqreparto.utils.MPChart.charts.PieChart;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieData;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieDataSet;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieEntry;
import com.bravodex.dinapaqreparto.utils.MPChart.renderer.PieChartRenderer;
import com.bravodex.dinapaqreparto.utils.MPChart.utils.ColorTemplate;
import com.bravodex.dinapaqreparto.utils.MPChart.utils.ViewPortHandler;
import com.bravodex.dinapaqreparto.utils.rtspinner.RTSpinner;

import java.util.ArrayList;
import java.util.List;

public class PieChartDialog {
    /**
     * Shared across calls: showResumenDia points this at its single chart, and showResumenTotal
     * later repoints it at the envíos chart of its own dialog.
     */
    private static FixedPieChart pieChartEnv;
    private static FixedPieChart pieChartRec;
    /**
     * Entry and colour lists are kept in pairs of equal length, because slice i takes colour i.
     * They are cleared and refilled on every redraw, and the same list objects are handed to setup
     * each time.
     */
    static ArrayList<PieEntry> valuesEnvio = new ArrayList<>();
    static ArrayList<Integer> colorsEnvios = new ArrayList<>();
    static ArrayList<PieEntry> valuesRecogida = new ArrayList<>();
    static ArrayList<Integer> colorsRecogidas = new ArrayList<>();
    /**
     * Backing data for the daily dialog, rebuilt by setUpValores on each call to showResumenDia.
     */
    static ArrayList<PieEntry> values = new ArrayList<>();
    static ArrayList<Integer> colors = new ArrayList<>();

    public static void showResumenDia(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_resumen_dia);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btn_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The three amounts feed the slices, while the overall total is shown only as centre text.
        TotalCobrado total = Repartos.getTotalCobrado(context);
        setUpValores(context, total.getfReembolsos(), total.getfCobClientes(), total.getfPortesDebidos());
        // Also stores the daily chart in pieChartEnv, replacing any envíos chart from an earlier
        // summary dialog.
        FixedPieChart fixedPieChart = pieChartEnv = setup(context, dialog.findViewById(R.id.fpc_resumen), values, colors, false);
        // Centre text is the total label, a newline, then the amount formatted through the
        // resumen_total pattern.
        String resumen_total = context.getString(R.string.total).concat("\n").concat(String.format(context.getString(R.string.resumen_total),Funciones.FloatToStr(total.getfTotal())));
        fixedPieChart.setCenterText(new SpannableString(resumen_total));

        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions. It is set
        // after setContentView and before show.
        window.setLayout(-1, -1);
        window.setBackgroundDrawableResource(R.color.primary_light_tranparent2);
        dialog.show();
    }

    /**
     * Replaces entry-label drawing so one label can show a heading plus several smaller lines. It
     * takes the heading style from the centre-text paint and the sub-line style from the
     * entry-label paint.
     */
    public static class StyledMultiLineRenderer extends PieChartRenderer {

        private final Paint mainLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public StyledMultiLineRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
            mainLabelPaint.setTextAlign(Paint.Align.CENTER);
            subLabelPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void drawEntryLabel(Canvas c, String label, float x, float y) {
            // A null label draws nothing, so that slice appears with no text.
            if (label == null) return;

            // Copied on every call rather than once in the constructor, so later changes to the
            // chart's centre-text size, colour or typeface show up in the labels.
            Paint centerTextPaint = getPaintCenterText();
            mainLabelPaint.setColor(centerTextPaint.getColor());
            mainLabelPaint.setTypeface(centerTextPaint.getTypeface());
            mainLabelPaint.setTextSize(centerTextPaint.getTextSize());

            // Reads the entry-label paint from the chart's current renderer. setup installs this
            // class as that renderer, so the sub-lines follow setEntryLabelColor,
            // setEntryLabelTypeface and setEntryLabelTextSize.
            Paint entryLabelPaint = ((PieChartRenderer) mChart.getRenderer()).getPaintEntryLabels();
            subLabelPaint.setColor(entryLabelPaint.getColor());
            subLabelPaint.setTypeface(entryLabelPaint.getTypeface());
            subLabelPaint.setTextSize(entryLabelPaint.getTextSize());

            // The split uses "|" as the separator. Text with no bar, or with only a trailing bar
            // such as "5|" (trailing empty parts are dropped), yields one part and is drawn as a
            // single line at (x, y). Parts after the second are ignored.
            String[] parts = label.split("\\|");
            if (parts.length == 1) {
                c.drawText(parts[0], x, y, mainLabelPaint);
                return;
            }

            String main = parts[0];
            // Everything after the first bar is split on newlines, and each piece becomes one
            // sub-line drawn with the smaller paint.
            String[] sub = parts[1].split("\n");

            float mainTextSize = mainLabelPaint.getTextSize();
            float subTextSize = subLabelPaint.getTextSize();
            float spacing = mainTextSize * 0.3f;

            // Reserves one spacing per sub-line. Take a heading of 30 and sub-lines of 20, with
            // two sub-lines: spacing = 9, total = 30 + 40 + 18 = 88.
            float totalHeight = mainTextSize +
                    sub.length * subTextSize +
                    spacing * sub.length;

            // Centres the block vertically on the slice's label point. In the example yStart = y −
            // 44, so the heading baseline below lands at y − 14.
            float yStart = y - totalHeight / 2f;

            c.drawText(main, x, yStart + mainTextSize, mainLabelPaint);

            // The first sub-line sits one spacing and one sub text size below the heading baseline;
            // the sub-line baselines are one sub text size apart. In the example they fall at
            // y + 15 and y + 35.
            float subStartY = yStart + mainTextSize + spacing + subTextSize;
            for (int i = 0; i < sub.length; i++) {
                c.drawText(
                        sub[i],
                        x,
                        subStartY + (i * subTextSize),
                        subLabelPaint
                );
            }
        }
    }

    /**
     * Styles a chart and loads the given entries and colours into it. halfCircle picks the
     * 180-degree layout, with a grey placeholder when there are no entries. Returns the same chart
     * instance it receives, so callers can assign the result back to the static fields.
     */
    public static FixedPieChart setup(Context context, FixedPieChart pieChart, ArrayList<PieEntry> valuesDes, ArrayList<Integer> colores, boolean halfCircle) {

        // Installed first, so every styling call below is made after the custom renderer is
        // already in place on the chart.
        pieChart.setRenderer(new StyledMultiLineRenderer(pieChart, pieChart.getAnimator(), pieChart.getViewPortHandler()));

        float transparentHoleRadius = 0;


        pieChart.getLegend().setEnabled(false);
        // Touch is off, so the tap-highlight setting further down has no user-facing effect while
        // this holds.
        pieChart.setTouchEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);

        pieChart.setBackgroundColor(Color.TRANSPARENT);
        pieChart.setHoleColor(Color.TRANSPARENT);

        pieChart.setCenterTextColor(Color.WHITE);

        float centerTextSize = 22;
        float holeRadius = 58;
        pieChart.setCenterTextSize(centerTextSize);
        pieChart.setHoleRadius(holeRadius);
        pieChart.setTransparentCircleRadius(transparentHoleRadius);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        // Moves the centre text up by 20 units. With the half-circle layout this keeps the centre
        // text above the flat edge.
        pieChart.setCenterTextOffset(0, -20);

        pieChart.setEntryLabelColor(Color.WHITE);
        // Entry-label paint settings: StyledMultiLineRenderer reuses them for sub-lines, while
        // headings take the centre-text size 22 and bold typeface.
        pieChart.setEntryLabelTypeface(ResourcesCompat.getFont(context, R.font.livvic_regular_400));
        pieChart.setEntryLabelTextSize(16);

        pieChart.setCenterTextTypeface(ResourcesCompat.getFont(context, R.font.livvic_bold_700));

        PieData pieData = new PieData();

        if (halfCircle) {
            // Draws over only 180 degrees, starting at 180, which gives a semicircle instead of a
            // full ring.
            pieChart.setMaxAngle(180f);
            pieChart.setRotationAngle(180f);

            // With no entries, shows one grey slice of value 1 and an empty label, so the
            // semicircle stays visible instead of the chart being empty.
            if (valuesDes.isEmpty()) {
                ArrayList<PieEntry> entries = new ArrayList<>();
                entries.add(new PieEntry(1f, ""));
                PieDataSet pieDataSet = new PieDataSet(entries, "");
                pieDataSet.setColors(new int[]{
                  ContextCompat.getColor(context, R.color.primary_light_tranparent3),
                });
                pieDataSet.setDrawValues(false);
                pieData = new PieData(pieDataSet);
                pieChart.setData(pieData);
            } else {
                PieDataSet dataSet = getPieDataSet(valuesDes, colores);
                pieData = new PieData(dataSet);
                pieChart.setData(pieData);
            }
        } else {
            // Only the full-circle chart gets the translucent circle colour and alpha. The circle
            // radius was set to 0 above.
            pieChart.setTransparentCircleColor(context.getResources().getColor(R.color.primary));
            pieChart.setTransparentCircleAlpha(110);
            PieDataSet dataSet = getPieDataSet(valuesDes, colores);
            pieData = new PieData(dataSet);
            pieChart.setData(pieData);
        }

        // Value text settings are applied, but getPieDataSet turns value drawing off, so the
        // numbers only show through the entry labels.
        pieData.setValueTextSize(18f);
        pieChart.setCenterTextTypeface(ResourcesCompat.getFont(context, R.font.livvic_bold_700));
        pieData.setValueTextColor(Color.WHITE);

        pieChart.setData(pieData);
        // Asks for at least 40 degrees per slice. In a semicircle, four slices (the most recogidas
        // can add) would take 160 of the 180 degrees.
        pieChart.setMinAngleForSlices(40f);
        pieChart.invalidate();
        // Each call restarts the 1-second reveal animation, so every redraw animates again.
        pieChart.animateY(1000, Easing.EaseInOutQuad);
        return pieChart;
    }

    /**
     * Crea un PieDataSet con los datos de entrada y colores especificados.
     * @param valuesDes Lista de entradas para el gráfico.
     * @param colores Lista de colores para las rebanadas del gráfico.
     * @return PieDataSet configurado con los datos y colores.
     */
    private static PieDataSet getPieDataSet(ArrayList<PieEntry> valuesDes, ArrayList<Integer> colores) {
        PieDataSet dataSet = new PieDataSet(valuesDes, "");
        // Slices are drawn with a gap of 3 between them and shift 5 outward when highlighted.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colores);
        // Values are hidden because each label already starts with the count or amount.
        dataSet.setDrawValues(false);
        return dataSet;
    }

    public static void cargaSpinnerTiposServicios(Context context, RTSpinner spinner_servicios, final ResumenEnvios resumen){
        final List<TipoServicio> tipos_servicio = new ArrayList<>();
        tipos_servicio.add(new TipoServicio("", context.getString(R.string.ver_todos).toUpperCase()));
        for (Resumen tipo_servicio : resumen.getResumenes()) {
            tipos_servicio.add(new TipoServicio(tipo_servicio.getTipoServicio().getvCod(), tipo_servicio.getTipoServicio().getvDes().toUpperCase()));
        }
        if (!tipos_servicio.isEmpty()) {
            spinner_servicios.setVisibility(View.VISIBLE);
            spinner_servicios.attachDataSource(tipos_servicio);
            spinner_servicios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Filters by the upper-cased description. actualizarGraficas compares ignoring
                    // case, so it still matches the stored description.
                    actualizarGraficas(context, resumen, tipos_servicio.get(i).getvDes());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    actualizarGraficas(context, resumen, context.getString(R.string.ver_todos));
                }
            });
        }
        // Draws the unfiltered view straight away, without waiting for a selection event.
        actualizarGraficas(context, resumen, tipos_servicio.get(0).getvDes());
    }

    public static void actualizarGraficas(Context context, ResumenEnvios resumenEnvios, String tipoServicioFiltrado){

        // Defaults to the overall totals. The filtered branch overwrites these only when a
        // summary's description matches.
        String totalEnviosString = Integer.toString(resumenEnvios.getTotalEnvios());
        String totalRecogidasString = Integer.toString(resumenEnvios.getTotalRecogidas());

        valuesEnvio.clear();
        valuesRecogida.clear();
        colorsEnvios.clear();
        colorsRecogidas.clear();

        //Carga los datos en las graficas.
        if(!(tipoServicioFiltrado.equalsIgnoreCase(context.getString(R.string.ver_todos)))) {
            for (Resumen resultadoActTipo : resumenEnvios.getResumenes()) {
                // The filter matches by description in any case (the spinner shows it upper-cased).
                // If no resumen matches, the lists stay empty and the centre keeps the overall totals.
                if (tipoServicioFiltrado.equalsIgnoreCase(resultadoActTipo.getTipoServicio().getvDes())) {
                    // If several summaries share the description, their slices all accumulate, but
                    // the centre totals come from the last one matched.
                    totalEnviosString = Integer.toString(resultadoActTipo.getTotalEnvios());
                    totalRecogidasString =  Integer.toString(resultadoActTipo.getTotalRecogidas());

                    // Envíos pendientes
                    if (resultadoActTipo.getEnviosPendientes() > 0) {
                        String pendientes = Integer.toString(resultadoActTipo.getEnviosPendientes());
                        valuesEnvio.add(new PieEntry(resultadoActTipo.getEnviosPendientes(), pendientes.concat(context.getString(R.string.pen_grafica))));
                        colorsEnvios.add(ContextCompat.getColor(context, R.color.graf_sin_leer));
                    }

                    // Envíos con incidencias
                    if (resultadoActTipo.getEnviosConIncidentas() > 0) {
                        String inc = Integer.toString(resultadoActTipo.getEnviosConIncidentas());
                        valuesEnvio.add(new PieEntry(resultadoActTipo.getEnviosConIncidentas(), inc.concat(context.getString(R.string.inc_grafica))));
                        colorsEnvios.add(ContextCompat.getColor(context, R.color.graf_inc));
                    }

                    // Envíos realizados
                    if (resultadoActTipo.getEnviosRealizados() > 0) {
                        String realizados = Integer.toString(resultadoActTipo.getEnviosRealizados());
                        valuesEnvio.add(new PieEntry(resultadoActTipo.getEnviosRealizados(), realizados.concat(context.getString(R.string.env_rea_grafica))));
                        colorsEnvios.add(ContextCompat.getColor(context, R.color.graf_rea));
                    }

                    // Recogidas pendientes
                    if (resultadoActTipo.getRecogidasPendientes() > 0) {
                        String pendientesRecogida = Integer.toString(resultadoActTipo.getRecogidasPendientes());
                        valuesRecogida.add(new PieEntry(resultadoActTipo.getRecogidasPendientes(), pendientesRecogida.concat(context.getString(R.string.rec_sin_leer_grafica))));
                        colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_pen_y_leidas));
                    }

                    // Recogidas leídas
                    if (resultadoActTipo.getRecogidasLeidas() > 0) {
                        String leidasRecogida = Integer.toString(resultadoActTipo.getRecogidasLeidas());
                        // Picks the singular label suffix only for exactly one leída, otherwise
                        // the plural suffix.
                        if(resultadoActTipo.getRecogidasLeidas() == 1){
                            valuesRecogida.add(new PieEntry(resultadoActTipo.getRecogidasLeidas(), leidasRecogida.concat(context.getString(R.string.lei_grafica))));
                        }else{ valuesRecogida.add(new PieEntry(resultadoActTipo.getRecogidasLeidas(), leidasRecogida.concat(context.getString(R.string.lei_grafica_plural)))); }
                        // Leídas reuse the graf_sin_leer colour that envíos pendientes use.
                        colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_sin_leer));
                    }

                    // Recogidas con incidencias
                    if (resultadoActTipo.getRecogidasConIncidentas() > 0) {
                        String incRecogida = Integer.toString(resultadoActTipo.getRecogidasConIncidentas());
                        valuesRecogida.add(new PieEntry(resultadoActTipo.getRecogidasConIncidentas(), incRecogida.concat(context.getString(R.string.inc_grafica))));
                        colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_inc));
                    }

                    // Recogidas realizadas
                    if (resultadoActTipo.getRecogidasRealizadas() > 0) {
                        String realizadasRecogida = Integer.toString(resultadoActTipo.getRecogidasRealizadas());
                        valuesRecogida.add(new PieEntry(resultadoActTipo.getRecogidasRealizadas(), realizadasRecogida.concat(context.getString(R.string.rec_rea_grafica))));
                        colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_rea));
                    }
                }
            }
        }else{
            // Envíos pendientes
            if (resumenEnvios.getTotalEnviosPendientes() > 0) {
                String pendientes = Integer.toString(resumenEnvios.getTotalEnviosPendientes());
                valuesEnvio.add(new PieEntry(resumenEnvios.getTotalEnviosPendientes(), pendientes.concat(context.getString(R.string.pen_grafica))));
                colorsEnvios.add(ContextCompat.getColor(context, R.color.graf_sin_leer));
            }

            // Envíos con incidencias
            if (resumenEnvios.getTotalEnviosConIncidencias() > 0) {
                String inc = Integer.toString(resumenEnvios.getTotalEnviosConIncidencias());
                valuesEnvio.add(new PieEntry(resumenEnvios.getTotalEnviosConIncidencias(), inc.concat(context.getString(R.string.inc_grafica))));
                colorsEnvios.add(ContextCompat.getColor(context, R.color.graf_inc));
            }

            // Envíos realizados
            if (resumenEnvios.getTotalEnviosRealizados() > 0) {
                String realizados = Integer.toString(resumenEnvios.getTotalEnviosRealizados());
                valuesEnvio.add(new PieEntry(resumenEnvios.getTotalEnviosRealizados(), realizados.concat(context.getString(R.string.env_rea_grafica))));
                colorsEnvios.add(ContextCompat.getColor(context, R.color.graf_rea));
            }

            // Recogidas pendientes
            if (resumenEnvios.getTotalRecogidasPendientes() > 0) {
                String sinLeerRecogida = Integer.toString(resumenEnvios.getTotalRecogidasPendientes());
                valuesRecogida.add(new PieEntry(resumenEnvios.getTotalRecogidasPendientes(), sinLeerRecogida.concat(context.getString(R.string.rec_sin_leer_grafica))));
                colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_pen_y_leidas));
            }

            // Recogidas leídas
            if (resumenEnvios.getTotalRecogidasLeidas() > 0) {
                String leidasRecogida = Integer.toString(resumenEnvios.getTotalRecogidasLeidas());
                 if(resumenEnvios.getTotalRecogidasLeidas() == 1){
                    valuesRecogida.add(new PieEntry(resumenEnvios.getTotalRecogidasLeidas(), leidasRecogida.concat(context.getString(R.string.lei_grafica))));
                 }else{ valuesRecogida.add(new PieEntry(resumenEnvios.getTotalRecogidasLeidas(), leidasRecogida.concat(context.getString(R.string.lei_grafica_plural)))); }
                colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_sin_leer));
            }

            // Recogidas con incidencias
            if (resumenEnvios.getTotalRecogidasConIncidencias() > 0) {
                String incRecogida = Integer.toString(resumenEnvios.getTotalRecogidasConIncidencias());
                valuesRecogida.add(new PieEntry(resumenEnvios.getTotalRecogidasConIncidencias(), incRecogida.concat(context.getString(R.string.inc_grafica))));
                colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_inc));
            }

            // Recogidas realizadas
            if (resumenEnvios.getTotalRecogidasRealizadas() > 0) {
                String realizadasRecogida = Integer.toString(resumenEnvios.getTotalRecogidasRealizadas());
                valuesRecogida.add(new PieEntry(resumenEnvios.getTotalRecogidasRealizadas(), realizadasRecogida.concat(context.getString(R.string.rec_rea_grafica))));
                colorsRecogidas.add(ContextCompat.getColor(context, R.color.graf_rea));
            }
        }

        // Passes the shared lists by reference. An empty list falls through to the grey
        // placeholder in setup.
        pieChartEnv =  setup(context, pieChartEnv, valuesEnvio, colorsEnvios, true);
        pieChartRec =  setup(context, pieChartRec, valuesRecogida, colorsRecogidas, true);

        // Centre text is the section name, a newline, then the total count, such as "envios\n12"
        // when the total is 12.
        String total_envios = context.getString(R.string.envios).concat("\n").concat(totalEnviosString);
        String total_recogidas = context.getString(R.string.recogidas).concat("\n").concat(totalRecogidasString);

        pieChartEnv.setCenterText(new SpannableString(total_envios));
        pieChartRec.setCenterText(new SpannableString(total_recogidas));

        // setup has already started this animation, so calling it here starts it again for both
        // charts.
        pieChartEnv.animateY(1000, Easing.EaseInOutQuad);
        pieChartRec.animateY(1000, Easing.EaseInOutQuad);

        pieChartEnv.invalidate();
        pieChartRec.invalidate();

    }

    /**
     * Loads the activity summary first, then inflates the dialog. It points the static chart
     * fields at this dialog's views before loading the spinner, because loading the spinner
     * triggers the first redraw.
     */
    public static void showResumenTotal(Context context) {
        // cargarDatos fills the new summary from the context before anything reads it.
        ResumenEnvios resumenActividad = new ResumenEnvios();
        resumenActividad.cargarDatos(context);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_resumen_total);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btn_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        pieChartEnv = dialog.findViewById(R.id.fpc_resumen_envios);
        pieChartRec = dialog.findViewById(R.id.fpc_resumen_recogidas);

        RTSpinner rts = (RTSpinner) dialog.findViewById(R.id.rtspinner_tipos_servicios);
        PieChartDialog.cargaSpinnerTiposServicios(context, rts, resumenActividad);

        Window window = dialog.getWindow();
        window.setLayout(-1, -1);
        window.setBackgroundDrawableResource(R.color.primary_light_tranparent2);
        dialog.show();
    }

    /**
     * Fills the daily slices in a fixed order that differs from the parameter order: portes
     * debidos, then reembolsos, then cobro a cuenta de cliente. These take MATERIAL_COLORS entries
     * 0, 1 and 2. Each label is the formatted amount followed by its suffix.
     */
    private static void setUpValores(Context context, float reembolsos, float cuentaCliente, float portesDebidos){
        values.clear();
        colors.clear();

        String resumen_total_portesDebidos = String.format(context.getString(R.string.resumen_total), Funciones.FloatToStr(portesDebidos));
        // Only an exact zero is swapped for 0.0001, so the slice and its label still exist while
        // taking almost no share. A value such as 0.004 keeps its own size.
        if (portesDebidos == 0){
            values.add(new PieEntry(0.0001f, resumen_total_portesDebidos.concat(context.getString(R.string.portes_debidos_grafica))));
        }else{
            values.add(new PieEntry(portesDebidos, resumen_total_portesDebidos.concat(context.getString(R.string.portes_debidos_grafica))));
        }
        // Colours are added right after each entry, keeping the two lists aligned index for index.
        colors.add(ColorTemplate.MATERIAL_COLORS[0]);

        String resumen_total_reembolsos = String.format(context.getString(R.string.resumen_total), Funciones.FloatToStr(reembolsos));
        if (reembolsos == 0){
            values.add(new PieEntry(0.0001f, resumen_total_reembolsos.concat(context.getString(R.string.reembolso_grafica))));
        }else{
            values.add(new PieEntry(reembolsos, resumen_total_reembolsos.concat(context.getString(R.string.reembolso_grafica))));
        }
        colors.add(ColorTemplate.MATERIAL_COLORS[1]);

        String resumen_total_cobroCliente = String.format(context.getString(R.string.resumen_total), Funciones.FloatToStr(cuentaCliente));
        if (cuentaCliente == 0){
            values.add(new PieEntry(0.0001f, resumen_total_cobroCliente.concat(context.getString(R.string.cobro_cuenta_cli_grafica))));
        }else{
            values.add(new PieEntry(cuentaCliente, resumen_total_cobroCliente.concat(context.getString(R.string.cobro_cuenta_cli_grafica))));
        }
        colors.add(ColorTemplate.MATERIAL_COLORS[2]);
    }
}
