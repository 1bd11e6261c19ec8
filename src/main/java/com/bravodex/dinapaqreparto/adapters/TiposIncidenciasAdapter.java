package com.bravodex.dinapaqreparto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.TipoIncidencias;

import java.util.ArrayList;

/**Clase para construir el layout del listado de tipos de incidencias */

public class TiposIncidenciasAdapter extends BaseAdapter{

	/**Declaracion del inflater*/
	private LayoutInflater inflater;
	/**Declaracion array con tipos de incidencias */
	private ArrayList<TipoIncidencias> tiposIncidenciasList;
    private Context context;
	
	public TiposIncidenciasAdapter(Context context, ArrayList<TipoIncidencias> tiposIncidenciasArrayList){
	    // Each adapter keeps its own list.
	    this.tiposIncidenciasList = tiposIncidenciasArrayList;
		inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
	public int getCount() {
		return tiposIncidenciasList.size();
	}
	
	public Object getItem(int position) {
		return tiposIncidenciasList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**Obtiene el layout de la vista de los tipos de incidencias listados*/
	public View getView(int position, View convertView, ViewGroup parent) {
        
		View view = convertView;
		
        ViewHolder holder;        
        if (view == null) {
            // Inflating with a null parent ignores the layout_ attributes on the item's root.
            view = inflater.inflate(R.layout.tipos_incidencias, null);
            /**obtiene las vistas del objeto*/
            holder = new ViewHolder();
            holder.tv_cod_incidencia = (TextView) view.findViewById(R.id.tv_cod_incidencia);
            holder.tv_des_incidencia = (TextView) view.findViewById(R.id.tv_des_incidencia);
            holder.tv_b_requiere_foto = (TextView) view.findViewById(R.id.tv_b_requiere_foto);
            view.setTag(holder);                       
        }else{
        	holder = (ViewHolder) view.getTag();
        }

		// Colour and size are set again on each bind, including for recycled views.
		holder.tv_cod_incidencia.setTextColor(context.getResources().getColor(R.color.primary));
		holder.tv_cod_incidencia.setTextSize(16);        
        holder.tv_des_incidencia.setTextColor(context.getResources().getColor(R.color.primary));
		holder.tv_des_incidencia.setTextSize(16);
		holder.tv_cod_incidencia.setText(tiposIncidenciasList.get(position).getvCod());
		holder.tv_des_incidencia.setText((tiposIncidenciasList.get(position).getvDes()));
        // The boolean is shown as the text true or false.
        holder.tv_b_requiere_foto.setText(String.valueOf(tiposIncidenciasList.get(position).isbRequiereFoto()));
				
		return view;
	}
	
	/**clase que cargará en el objeto de view las vistas del layout del listado*/
	static class ViewHolder{
		TextView tv_cod_incidencia;
		TextView tv_des_incidencia;
		TextView tv_b_requiere_foto;
	}
}
