/*
 * Shows one of two settings screens, chosen by whether Configuracion holds a non-empty identified
 * user code. With a user, three switches are loaded from and saved back to Configuracion, and a
 * pop-up sends the log file for a chosen date by email, at most once every ten minutes after a
 * successful send. Without a user, only the connection URL can be edited. On both screens the save
 * icon writes to Configuracion and closes the activity.
 */
package com.bravodex.dinapaqreparto;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.Vibrate;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ConfigActivity extends DinaActivity {

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.getInstance().logInfo("Abriendo la actividad de configuracion.");
		setListActivity((String) getIntent().getExtras().get("LIST_ACTIVITY"));
		setConfiguracion(new Configuracion(this));

		// The same non-empty user-code test is repeated in onResume, so both methods agree on
		// which layout and action bar are in use.
		if(getConfiguracion().getCodUsuarioIdentificado() != null && !getConfiguracion().getCodUsuarioIdentificado().equals("")){
			setContentView(R.layout.activity_configuracion);
			ActionBar pActionBar=(ActionBar)findViewById(R.id.actionbar_configuracion);
			ActionBar.setActivity(this);
			// The action bar gets a back action, an options action and the navigation panel, which
			// receives the list-activity name read from the intent extras above.
			pActionBar.setAccionVolver(new ActionBar.CloseAction(this, R.drawable.ic_atras, ConfigActivity.this));
			pActionBar.mostrarBtnVolver();
			pActionBar.setAccionOpciones(new ActionBar.OptionsAction(R.drawable.ic_ab_opciones,ConfigActivity.this));
			pActionBar.mostrarBtnOpciones();
			pActionBar.setNavOpciones((RelativeLayout)findViewById(R.id.rl_nav_opciones),(NavigationView)findViewById(R.id.nav_opciones),getListActivity());
			((SwitchCompat) findViewById(R.id.sb_recordar_codigo)).setChecked(getConfiguracion().isRecordarCodigo());
			((SwitchCompat) findViewById(R.id.sb_recordar_clave)).setChecked(getConfiguracion().isRecordarClave());
			((SwitchCompat) findViewById(R.id.sb_usa_lector)).setChecked(getConfiguracion().isUsaLector());
			findViewById(R.id.ll_enviar_log).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Vibrate.execute();
					// A stored time of zero means no log has been sent yet, so the pop-up opens
					// straight away.
					if(getConfiguracion().getFechaUltimoEnvioLog() == 0){
						show();
					}else{
						long segundos = (System.currentTimeMillis() - getConfiguracion().getFechaUltimoEnvioLog()) / 1000;
						// Inside the ten-minute window, the minutes left are 10 minus the whole
						// minutes elapsed. For example, 150 seconds gives 150/60 = 2, so the
						// message says 8 minutes. A negative gap, such as after the clock moves
						// back, skips the wait.
						if(segundos > 0 && segundos <= 600){ //menos de 10 min
							Funciones.mostrarMensajeAviso(getLayoutInflater(), new Toast(getBaseContext()), "Debe pasar " + (10 - (segundos / 60)) + " minutos para un nuevo envio de log.");
						}else{
							show();
						}
					}
				}

				// Builds a fresh pop-up on each call. Its date field starts at today and is edited
				// only through a date picker whose initial date is also today.
				private void show() {
					final Dialog popUpDialog = new Dialog(getActivity(), R.style.MyDialogTheme);
		            popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            popUpDialog.setContentView(R.layout.pop_up_envio_log);
		            final EditText et_fecha_log;
		            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		            Calendar newCalendar = Calendar.getInstance();
		            et_fecha_log = (EditText) popUpDialog.findViewById(R.id.et_fecha_log);
		            et_fecha_log.setText(dateFormatter.format(newCalendar.getTime()));
		            final DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			                    Calendar newDate = Calendar.getInstance();
			                    // DatePicker and Calendar both use zero-based months, so
			                    // monthOfYear is passed through unchanged.
			                    newDate.set(year, monthOfYear, dayOfMonth);
			                    et_fecha_log.setText(dateFormatter.format(newDate.getTime()));
			                }
			            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		            et_fecha_log.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dpd.show();
						}
					});
		            et_fecha_log.setOnFocusChangeListener(new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							// Setting TYPE_NULL on any focus change keeps the soft keyboard from
							// opening, so the date can only be changed through the picker.
							et_fecha_log.setInputType(InputType.TYPE_NULL);
							if(!hasFocus){
								dpd.hide();
							}
						}
					});
		            popUpDialog.findViewById(R.id.tv_enviar_log).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The reason text is read when "enviar" is tapped, so edits made while
							// the confirmation dialog is open are not picked up.
							final String motivo = ((EditText) popUpDialog.findViewById(R.id.et_motivo_log)).getText().toString();
							File logFolder = LogManager.getInstance().getLogFolder();
							// The file name is the chosen date with its slashes replaced by
							// underscores, followed by a fixed suffix, and it is looked up in
							// LogManager's log folder.
							final File logFile = new File(logFolder, Funciones.reemplazarCadenas(new String[] { "/" }, "_", et_fecha_log.getText().toString()) + "_DinapaqImpReparto.log");
							new AlertDialog.Builder(getActivity()).setCancelable(false).setIcon(R.drawable.ic_men_confirmar).setTitle(getResources().getString(R.string.enviar_log)).setMessage(String.format(Locale.getDefault(), getResources().getString(R.string.enviar_log_mensaje), logFile.getName())).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Vibrate.execute();
									try {
										// The reason is rejected if it has only spaces or has 10
										// characters or fewer, so at least 11 characters are
										// needed.
										if(motivo.replaceAll(" ", "").isEmpty() || motivo.length() <= 10){
											Funciones.mostrarMensajeAviso(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.error_motivo_envio_log));
										}else{
											// The email send runs on a background thread, and the
											// pop-up is dismissed without waiting for the result.
											new Thread(new Runnable() {
												public void run() {
													if(Funciones.enviarLogsEmail(getActivity(),logFile,motivo,false,null,true)){
														// The timestamp is stored only when the send reports
														// success, so a failed send does not start the
														// ten-minute wait.
														getConfiguracion().setFechaUltimoEnvioLog(System.currentTimeMillis());
													}
												}
											}).start();
											popUpDialog.dismiss();
										}
									} catch (Exception e) {
										LogManager.getInstance().logError(getString(R.string.error_envio_log),e,true);
									}
								}
							}).setNegativeButton(getResources().getString(R.string.no), null).show();
						}
					});
		            popUpDialog.show();
				}
			});
			findViewById(R.id.iv_guardar_conf).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Vibrate.execute();
					LogManager.getInstance().logInfo("Guardando configuracion.");
					try {
						// The three switch states are written in order. If one setter throws, the
						// error is logged and the activity stays open, and any values already
						// written are kept.
						getConfiguracion().setRecordarCodigo(((SwitchCompat) findViewById(R.id.sb_recordar_codigo)).isChecked());
						getConfiguracion().setRecordarClave(((SwitchCompat) findViewById(R.id.sb_recordar_clave)).isChecked());
						getConfiguracion().setUsaLector(((SwitchCompat) findViewById(R.id.sb_usa_lector)).isChecked());
						LogManager.getInstance().logInfo(getResources().getString(R.string.datos_guardados), true);
						finish();
					} catch (Exception e) {
						LogManager.getInstance().logError(getResources().getString(R.string.datos_no_guardados),e,true);
					}
				}
			});
		}else{
			setContentView(R.layout.activity_config_url);
			final EditText et_url_conexion = (EditText) findViewById(R.id.et_url_conexion);
			// The field is filled with the stored URL. Whatever the user types is saved as-is,
			// with no check, when the save icon is tapped.
			et_url_conexion.setText(getConfiguracion().getUrlConexion());
			((TextView) findViewById(R.id.tv_version)).setText("v ".concat("0.00.01"));
			findViewById(R.id.iv_guardar_conf).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Vibrate.execute();
					try {
						getConfiguracion().setUrlConexion(et_url_conexion.getText().toString());
						// Saving a URL from this screen always sets the default-URL flag to false
						// in Configuracion.
						getConfiguracion().setURLDefecto(false);
						LogManager.getInstance().logInfo(getResources().getString(R.string.datos_guardados), true);
						finish();
					} catch (Exception e) {
						LogManager.getInstance().logError(getResources().getString(R.string.datos_no_guardados),e,true);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ActionBar's activity is set through a static method, so this activity is set again
		// whenever it returns to the front. This only happens when the user-code branch built the
		// action bar.
		if(getConfiguracion().getCodUsuarioIdentificado() != null && !getConfiguracion().getCodUsuarioIdentificado().equals("")){
			ActionBar.setActivity(this);
			ActionBar.mostrarIconos();
		}	
	}
}
