/*
 * Shows delivery messages from the local REP_MENSAJES table in a ListView, either today's messages
 * or the older history, as chosen by flags held in the ActionBar. onResume, and any RESULT_OK
 * return from a launched activity, call actualizaListMensajes. That method picks a query builder,
 * loads the rows into RepMensajes objects through the shared DBAdapter, and binds a new adapter to
 * the list. onCreate must run first, since the list view and action bar it wires up are used by
 * every later step. Back presses close the options menu first, then the sort panel, and only then
 * the activity.
 */
package com.bravodex.dinapaqreparto;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.adapters.RepMensajesAdapter;
import com.bravodex.dinapaqreparto.entidades.RepMensajes;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.rtspinner.RTSpinner;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MensajesActivity extends DinaActivity {	
	private ListView				lv_mensajes;
	/**
	 * Today's messages, rebuilt from scratch on every load.
	 */
	private List<RepMensajes>		mensajes;
	/**
	 * Messages dated before today, also rebuilt from scratch on every load.
	 */
	private List<RepMensajes>		mensajesHistorial;
	private ActionBar				actionBar;	

	// ///////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////// Métodos de la actividad ///////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onBackPressed() {			
		//Si el layout del menu está mostrado...
		if (actionBar.getRlNavOpciones().getVisibility() == View.VISIBLE) {
			//Cerramos el menu.	
			actionBar.getRlNavOpciones().setVisibility(View.GONE);			
		} else if (actionBar.getLl_orden().getVisibility() == View.VISIBLE) {	
			//Quitamos layout de ordenar
			actionBar.getLl_orden().setVisibility(View.GONE);
		} else {		
			//En otro caso cerramos la actividad.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mensajes);

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with LIST_ACTIVITY, because getExtras() returns null when
		// there are none. The value is later passed to setNavOpciones.
		setListActivity((String)extras.get("LIST_ACTIVITY"));
		
		setConfiguracion(new Configuracion(this));
		lv_mensajes = (ListView) findViewById(R.id.lv_mensajes);			
		
		actionBar = (ActionBar) findViewById(R.id.actionbar_mensajes);
		// setActivity is called on the class, so the shared reference is reset here and again in
		// onResume to whichever screen is in front.
		ActionBar.setActivity(this);
		actionBar.inicializaVariable();
		// Only the starting sort direction is set here; the sort column comes from
		// getStrCampoOrderBy when the queries are built.
		actionBar.setStrDireccionOrderBy("ASC");
		actionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, this));
		actionBar.mostrarBtnVolver();
		actionBar.setAccionOpciones(new ActionBar.OptionsAction(R.drawable.ic_ab_opciones, this));
		actionBar.mostrarBtnOpciones();
		actionBar.setLl_orden((LinearLayout) findViewById(R.id.ll_orden));
		actionBar.setRtspinner_orden((RTSpinner) findViewById(R.id.rtspinner_ordenacion));
		actionBar.setIv_ordenacion((ImageView) findViewById(R.id.iv_ordenacion));
		actionBar.setLl_opciones((LinearLayout) findViewById(R.id.ll_rejilla_body));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only an OK result reloads the list; other results leave the current rows on screen.
	    if (resultCode == RESULT_OK) {
	    	actualizaListMensajes();
	    }
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Métodos de la clase //////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Actualiza el listado de mensajes.
	 */
	public void actualizaListMensajes() {
		//Si vamos a ver solo no leidos o no leidos y leidos...
		if (!actionBar.isBoVerHistorial()) {
			// The query builder also sets the empty-list text, so by the next check
			// tv_sin_mensajes already shows the right message.
			cargaMensajes();
			
			if (mensajes == null || mensajes.size() == 0) {				
				findViewById(R.id.tv_sin_mensajes).setVisibility(View.VISIBLE);
			} else {				
				findViewById(R.id.tv_sin_mensajes).setVisibility(View.GONE);
			}
			((TextView)findViewById(R.id.tv_title_mensajes)).setText(getResources().getString(R.string.mensajes_hoy));		
			RepMensajesAdapter listMensajesAdapter = new RepMensajesAdapter(this, mensajes);
			lv_mensajes.setAdapter(listMensajesAdapter);
			// Moves to the last row so the end of the sorted list is visible.
			lv_mensajes.setSelection(listMensajesAdapter.getCount() - 1);
		//Si solo vamos a ver historial...
		} else {			
			cargaHistorico();
			
			if (mensajesHistorial == null || mensajesHistorial.size() == 0) {				
				findViewById(R.id.tv_sin_mensajes).setVisibility(View.VISIBLE);
			} else {				
				findViewById(R.id.tv_sin_mensajes).setVisibility(View.GONE);
			}
			((TextView)findViewById(R.id.tv_title_mensajes)).setText(getResources().getString(R.string.historico_mensajes));
			RepMensajesAdapter listMensajesAdapter = new RepMensajesAdapter(this, mensajesHistorial);
			lv_mensajes.setAdapter(listMensajesAdapter);
			lv_mensajes.setSelection(listMensajesAdapter.getCount() - 1);
		}
		
		// The navigation options are rebuilt after every reload, using the list-activity name
		// taken from the intent in onCreate.
		actionBar.setNavOpciones(((RelativeLayout)findViewById(R.id.rl_nav_opciones)), ((NavigationView)findViewById(R.id.nav_opciones)), getListActivity());
	}
	
	protected void cargaMensajes() {
		mensajes = new ArrayList<RepMensajes>();
		
		// The adapter is the single instance shared through PDACliente. It is opened here and
		// closed only after the cursor has been closed, because reading rows needs an open
		// database.
		PDACliente.getInstanceDBAdapter(getBaseContext()).open(false);		
		Cursor cursor = PDACliente.getInstanceDBAdapter(getBaseContext()).query(getQueryMensajes());
		
		// On an empty result moveToFirst leaves isAfterLast true, so the loop does not run and
		// mensajes stays an empty list, not null.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {								
			// The creation time is stored as MM/dd/yyyy HH:mm:ss text. It is parsed and shown as
			// dd/MM/yyyy HH:mm, so the seconds are dropped.
			mensajes.add(new RepMensajes(
					cursor.getString(cursor.getColumnIndex(RepMensajes.U_GUID)),
					cursor.getString(cursor.getColumnIndex("V_MENSAJE")),					
					Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LEIDO"))),
					Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm"),					
					cursor.getString(cursor.getColumnIndex("V_COD_USU_ALTA")),
					cursor.getString(cursor.getColumnIndex("V_NOM_USU_ALTA"))));
			cursor.moveToNext();
		}
		
		cursor.close();
		
		PDACliente.getInstanceDBAdapter(getBaseContext()).close();
	}
	
	protected void cargaHistorico() {
		mensajesHistorial = new ArrayList<RepMensajes>();
		
		PDACliente.getInstanceDBAdapter(getBaseContext()).open(false);	
		Cursor cursor = PDACliente.getInstanceDBAdapter(getBaseContext()).query(getQueryHistorial());
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {	
			// Same column mapping as cargaMensajes, but here B_LEIDO is the stored value and not a
			// constant set by the query.
			mensajesHistorial.add(new RepMensajes(
					cursor.getString(cursor.getColumnIndex(RepMensajes.U_GUID)),
					cursor.getString(cursor.getColumnIndex("V_MENSAJE")),					
					Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LEIDO"))),
					Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm"),					
					cursor.getString(cursor.getColumnIndex("V_COD_USU_ALTA")),
					cursor.getString(cursor.getColumnIndex("V_NOM_USU_ALTA"))));	
			cursor.moveToNext();
		}
		
		cursor.close();
		
		PDACliente.getInstanceDBAdapter(getBaseContext()).close();
	}
	
	/**
	 * Obtien la query que listara los mensajes.	 
	 */
	private String getQueryMensajes() {		
		// Built from up to two SELECTs, one for read and one for unread messages, joined by UNION
		// when both flags are on. A single ORDER BY follows at the end.
		String strSQL = "";		
		
		((TextView)findViewById(R.id.tv_sin_mensajes)).setText(getResources().getString(R.string.no_hay_mensajes_sin_leer));
		
		//Si se ven los leidos
		if (actionBar.isBoVerLeidos()) {
			((TextView)findViewById(R.id.tv_sin_mensajes)).setText(getResources().getString(R.string.no_hay_mensajes_leidos));
			// Read messages are those flagged 1 in REP_MENSAJES or with a matching U_GUID row in
			// SINC_MENSAJES_LEIDOS. Either way they are returned with a constant B_LEIDO of 1.
			strSQL = "Select " + RepMensajes.U_GUID + ", V_MENSAJE, 1 as B_LEIDO, D_FEC_HORA_ALTA, V_COD_USU_ALTA, V_NOM_USU_ALTA" 
							 + " from REP_MENSAJES R ";
			// The stored MM/dd/yyyy text is rearranged as yyyyMMdd and compared with today's date.
			strSQL += "where " + RepMensajes.getFechaAltaOrdenable("R.") + " >= '" + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "'"
							 + " and (R.B_LEIDO = 1 or exists (Select " + SincMensajesLeidos.U_GUID + " from SINC_MENSAJES_LEIDOS S"
							 					                             + " where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajes.U_GUID + ")) ";
		}
		// Si se ven los leidos y los no leidos...
		if (actionBar.isBoVerLeidos() && actionBar.isBoVerNoLeidos()) {
			((TextView)findViewById(R.id.tv_sin_mensajes)).setText(getResources().getString(R.string.no_hay_mensajes));
			// The two WHERE clauses exclude each other (read: flag 1 or a SINC row; unread: flag 0
			// and no SINC row), so no message can appear in both halves.
			strSQL += "union ";
		}
		
		// Si se ven los no leídos
		if (actionBar.isBoVerNoLeidos()) {
			// Unread messages need both B_LEIDO = 0 and no SINC_MENSAJES_LEIDOS row, so a message
			// recorded there counts as read even while its own flag is still 0.
			strSQL +=  "Select " + RepMensajes.U_GUID + ", V_MENSAJE, 0 as B_LEIDO, D_FEC_HORA_ALTA, V_COD_USU_ALTA, V_NOM_USU_ALTA" 
							  + " from REP_MENSAJES R ";
			strSQL += "where " + RepMensajes.getFechaAltaOrdenable("R.") + " >= '" + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "'"
							 + "  and (R.B_LEIDO = 0 and not exists (Select " + SincMensajesLeidos.U_GUID + " from SINC_MENSAJES_LEIDOS S"
												                + " where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajes.U_GUID + ")) ";
			
		}		
		
		//Ordenamos las consultas.		 
		strSQL += "ORDER BY " + actionBar.getStrCampoOrderBy() + " " + actionBar.getStrDireccionOrderBy();
		
		// The ORDER BY sorts the whole union, using the column and direction held by the action
		// bar, with ASC set at creation.
		return strSQL;
	}
	
	/**
	 * Query que obtendrá el historial de mensajes
	 */
	private String getQueryHistorial() {	
		((TextView)findViewById(R.id.tv_sin_mensajes)).setText(getResources().getString(R.string.no_hay_mensajes));	
		// The history shows the stored read flag as it is, without checking SINC_MENSAJES_LEIDOS.
		String strSQL = "Select " + RepMensajes.U_GUID + ", V_MENSAJE, B_LEIDO, D_FEC_HORA_ALTA, V_COD_USU_ALTA, V_NOM_USU_ALTA" 
						 + " from REP_MENSAJES HM ";
		
		// Strictly before today, the opposite of the >= filter in getQueryMensajes, so a message
		// dated today never appears in the history.
		strSQL += "where " + RepMensajes.getFechaAltaOrdenable("HM.") + " < '" + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "' ";
		
		//Ordenamos las consultas.		 
		strSQL += "ORDER BY " + actionBar.getStrCampoOrderBy() + " " + actionBar.getStrDireccionOrderBy();
		return strSQL;		
	}
	
		
	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////////// Métodos heredados de DinaActivity/////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every return to the screen, so it picks up rows changed by other
		// screens.
		actualizaListMensajes();
		// Takes the shared action-bar activity reference back from any screen that set it while
		// this one was hidden.
		ActionBar.setActivity(this);
		ActionBar.mostrarIconos();		
	}
}
