/*
 * Shows the code of each Repartos in a plain text row and reuses rows through a ViewHolder kept in
 * the view tag. A long press on a row offers to remove that envío. When the list has more than two
 * items, a confirmation dialog calls eliminaEnvioDeLaLista with the row position on the hosting
 * FirmaAgrupadaActivity or EntregaMasivaActivity, and that activity does the removal itself. With
 * two or fewer items only an information dialog appears.
 */
package com.bravodex.dinapaqreparto.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.EntregaMasivaActivity;
import com.bravodex.dinapaqreparto.FirmaAgrupadaActivity;
import com.bravodex.dinapaqreparto.entidades.Repartos;

import java.util.List;

public class SeleccionListAdapter extends BaseAdapter{
    
	private LayoutInflater inflater;
	private List<Repartos> list;
	
	// Constructor
    public SeleccionListAdapter(Activity activity, List<Repartos> listRepartos) {
        this.list = listRepartos;
        // The inflater keeps the activity as its context, which getView later uses to build the
        // dialogs and to find the hosting activity.
        inflater = LayoutInflater.from(activity);
    }

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
        
		View view = convertView;
		// This is the activity given to the constructor, which lets the confirmation below call
		// back into it.
		final Context context  = inflater.getContext();
		
        ViewHolder holder;        
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_string, null);
            
            holder = new ViewHolder();
            holder.tv_texto = (TextView) view.findViewById(R.id.tv_texto);
            view.setTag(holder); 
            
        }else{
        	holder = (ViewHolder) view.getTag();
        }

        holder.tv_texto.setText(list.get(position).getCodigo());        
        
        // The listener is set again on every bind so that the captured position matches the row
        // now shown in a recycled view.
        holder.tv_texto.setOnLongClickListener(new View.OnLongClickListener() {			
        	public boolean onLongClick(View arg0){

                // Removal needs at least three items so that at least two remain: with 3 items it
                // is allowed, with 2 only the notice is shown.
                if(getCount() > 2){

                    new AlertDialog.Builder(inflater.getContext())
                        .setTitle(context.getResources().getString(R.string.quitar_envio))
                        .setMessage(String.format(context.getResources().getString(R.string.confirma_quitar_envio), list.get(position).getCodigo()))
                        .setPositiveButton(context.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {					    	
                            public void onClick(DialogInterface dialog, int which) {
                                // If the host is neither of these activities, confirming does
                                // nothing.
                                if (context instanceof FirmaAgrupadaActivity){
                                    ((FirmaAgrupadaActivity) context).eliminaEnvioDeLaLista(position);
                                } else if (context instanceof EntregaMasivaActivity){
                                    ((EntregaMasivaActivity) context).eliminaEnvioDeLaLista(position);
                                }
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {					    	
                            // The handler is empty, so choosing no only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                //不做处理		      	
                            }
                        }).setIcon(R.drawable.ic_men_confirmar).show();

				}else{
                    new AlertDialog.Builder(inflater.getContext())
                        .setTitle(context.getResources().getString(R.string.quitar_envio))
                        .setMessage("No se puede eliminar el envio ya que la lista debe contener más de 2 elementos.")
                        .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    //不做处理
                            }
                        }).show();

				}				
				// Returning false reports the long click as not handled.
				return false;
			}
		});
		
		
		return view;
	}
	
	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView tv_texto;
	}

}
