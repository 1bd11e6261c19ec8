/*
 * Robolectric test of the dashboard charts. After panel(), a delivery row is inserted for shipment
 * A2. The cash-summary dialog and the totals dialog are then opened, and grafica flattens their
 * pie charts into strings to compare. The totals are checked unfiltered and then filtered by one
 * service type chosen in the spinner popup.
 */
package com.bravodex.dinapaqreparto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.utils.MPChart.FixedPieChart;
import com.bravodex.dinapaqreparto.utils.MPChart.data.PieEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J21 charts: the day's cash summary and the totals by service type, from the dashboard. */
public class GraficosTest extends PanelHost {

	/** The chart's slices as "value label" and its centre text. */
	private static String grafica(Dialog dialogo, int id) {
		// Builds "value label;" for each slice and appends the centre text in brackets, with
		// newlines turned into "/" so the whole chart compares as one line.
		FixedPieChart grafica = dialogo.findViewById(id);
		String texto = "";
		for (PieEntry porcion : grafica.getData().getDataSet().getEntries())
			texto += porcion.getValue() + " " + porcion.getLabel().replace("\n", "/") + ";";
		return texto + " [" + grafica.getCenterText().toString().replace("\n", "/") + "]";
	}

	@Test
	public void elResumenDelDiaYLosTotalesPorServicioSalenDeLaBaseDeDatos() throws Exception {
		// Logs in to the dashboard, which sets main.
		panel();
		// shipment A2 (cash on delivery 25) delivered, as the delivery screen leaves it
		ContentValues entrega = new ContentValues();
		entrega.put("U_GUID", "{0E1F0000-0000-0000-0000-0000000000A2}");
		entrega.put("D_FEC", "01/01/2025 10:00:00");
		// Only the GUID and date are set; the cash summary picks up A2's cash on delivery from the
		// database.
		PDACliente.getInstanceDBAdapter(main).open(true).insert("SINC_ENTREGA_ENVIOS", null, entrega);
		main.findViewById(R.id.tv_total_cobrado).performClick();
		Dialog dia = ShadowDialog.getLatestDialog();
		// The centre text is stripped here and checked on its own below. Categories with nothing
		// collected hold 1.0E-4 yet read 0.00 €, and only Reembolso carries the 25.
		assertEquals("1.0E-4 0.00 €|Portes/debidos;25.0 25.00 €|Reembolso;1.0E-4 0.00 €|Cobro cuenta/cliente;",
				grafica(dia, R.id.fpc_resumen).replaceAll(" \\[.*", ""));
		assertEquals("Total/25.00 €", ((FixedPieChart) dia.findViewById(R.id.fpc_resumen)).getCenterText().toString().replace("\n", "/"));
		dia.findViewById(R.id.btn_cerrar).performClick();
		main.findViewById(R.id.ll_menu_total).performClick();
		Dialog total = ShadowDialog.getLatestDialog();
		// Three shipments in all: two pending and one delivered, the A2 row inserted above.
		assertEquals("2.0 2|pendientes;1.0 1|entregados; [Envíos/3]", grafica(total, R.id.fpc_resumen_envios));
		TextView servicio = total.findViewById(R.id.rtspinner_tipos_servicios);
		// Opens the service-type popup and picks item 1, 2, … in turn until the spinner reads
		// SERVICIO 10H. The looper is idled so the popup exists before the item click.
		for (int i = 1; !servicio.getText().toString().equals("SERVICIO 10H"); i++) {
			servicio.performClick();
			ShadowLooper.idleMainLooper();
			shadowOf(app).getLatestListPopupWindow().performItemClick(i);
		}
		// Filtered to that service, only one pending shipment remains.
		assertEquals("1.0 1|pendientes; [Envíos/1]", grafica(total, R.id.fpc_resumen_envios));
		// No pickups for the service: a single slice of 1.0 with an empty label, and a centre
		// count of 0.
		assertEquals("1.0 ; [Recogidas/0]", grafica(total, R.id.fpc_resumen_recogidas));
	}
}
