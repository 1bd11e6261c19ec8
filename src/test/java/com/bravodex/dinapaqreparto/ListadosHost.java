package com.bravodex.dinapaqreparto;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The way into the lists: login, the dashboard with its start-up sync, then a dashboard entry. */
public abstract class ListadosHost extends AppHost {
	protected ActivityController<MainActivity> panelControl;
	protected MainActivity main;
	protected int codigoPeticion;

	protected MainActivity panel(String usuario, String clave) throws Exception {
		panelControl = abrirPanel(usuario, clave);
		main = panelControl.get();
		return main;
	}

	/** Taps a dashboard entry and opens the list it starts, laid out on screen. */
	protected ListadoActivity abrir(int idMenu) {
		main.findViewById(idMenu).performClick();
		shadowOf(main).getNextStartedActivity();
		ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
		codigoPeticion = pedido.requestCode;
		ListadoActivity lista = Robolectric.buildActivity(ListadoActivity.class, pedido.intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return lista;
	}

	/** Codes of the rows the visible list shows, top to bottom. */
	protected static List<String> codigos(ListadoActivity lista) {
		ListView lv = lista.findViewById(lista.findViewById(R.id.dslv_reordenar).getVisibility() == View.VISIBLE ? R.id.dslv_reordenar : R.id.lv_listado);
		List<String> codigos = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			codigos.add(((Repartos) lv.getAdapter().getItem(i)).getCodigo());
		return codigos;
	}

	/** The row view of the list at this position. */
	protected static View fila(ListadoActivity lista, int id, int posicion) {
		ListView lv = lista.findViewById(id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(posicion - lv.getFirstVisiblePosition());
	}

	/** Opens a field spinner's list and picks the entry at this position. */
	protected void elegir(ListadoActivity lista, int idSpinner, int posicion) {
		lista.findViewById(idSpinner).performClick();
		shadowOf(app).getLatestListPopupWindow().performItemClick(posicion);
		ShadowLooper.idleMainLooper();
	}

	/** Number of rows the query returns in the app's database. */
	protected int filas(String sql) {
		Cursor c = PDACliente.getInstanceDBAdapter(app).open(false).query(sql);
		int filas = c.getCount();
		c.close();
		return filas;
	}

	/** Opens the options panel and taps one of its entries. */
	protected static void opcion(ListadoActivity lista, int idItem) {
		lista.findViewById(R.id.iv_opciones).performClick();
		((NavigationView) lista.findViewById(R.id.nav_opciones)).getMenu().performIdentifierAction(idItem, 0);
		ShadowLooper.idleMainLooper();
	}
}
