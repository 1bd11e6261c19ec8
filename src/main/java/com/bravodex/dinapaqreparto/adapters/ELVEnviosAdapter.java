/*
 * Feeds an ExpandableListView from two collections held by reference, not copied: grupos fixes the
 * order and text of the group headers, and campos maps each header text to its row strings. Every
 * count, item and view is found by looking up the position in grupos first, then that text in
 * campos. Each getXView call inflates a layout only when no view is offered for reuse, then just
 * resets the text of the one TextView found by its id.
 */
package com.bravodex.dinapaqreparto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of the extended detail: one group per title in grupos, its rows ("label: value")
 * in campos under the same title. A title missing from campos has no rows.
 */
public class ELVEnviosAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<String> grupos;
	private HashMap<String, List<String>> campos;
	/**
	 * Layout and TextView ids, fixed in the constructor and used by getGroupView and getChildView.
	 */
	private int layoutGrupo, idGrupo, layoutCampo, idCampo;

	public ELVEnviosAdapter(Context ctx, List<String> grupos, HashMap<String, List<String>> campos) {
		// Defaults to the shipment-detail layouts; DetalleRecogidaAmpliado passes its own through
		// the seven-argument constructor.
		this(ctx, grupos, campos, R.layout.detalle_envio_ampliado_grupos, R.id.elv_envios_grupos,
				R.layout.detalle_envio_ampliado_campos, R.id.elv_envios_campo);
	}

	/**
	 * Same list over other layouts: the group and row layouts, each with the TextView to fill.
	 */
	public ELVEnviosAdapter(Context ctx, List<String> grupos, HashMap<String, List<String>> campos,
							int layoutGrupo, int idGrupo, int layoutCampo, int idCampo) {
		// Only the inflater is kept, not the Context.
		this.inflater = LayoutInflater.from(ctx);
		this.grupos = grupos;
		this.campos = campos;
		this.layoutGrupo = layoutGrupo;
		this.idGrupo = idGrupo;
		this.layoutCampo = layoutCampo;
		this.idCampo = idCampo;
	}

	@Override
	public int getGroupCount() {
		return grupos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rows are keyed by header text, so two equal titles in grupos share one row list.
		List<String> lista = campos.get(grupos.get(groupPosition));
		return (lista == null) ? 0 : lista.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return grupos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Relies on getChildrenCount having reported more than childPosition rows for this group.
		return campos.get(grupos.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within a group, so row 0 of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions that do not follow an item when the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The layout is inflated with parent, false so parent's layout params apply while the list
		// view does the attaching.
		if (convertView == null)
			convertView = inflater.inflate(layoutGrupo, parent, false);
		((TextView) convertView.findViewById(idGrupo)).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layoutCampo, parent, false);
		((TextView) convertView.findViewById(idCampo)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows only display text and cannot be selected.
		return false;
	}
}
