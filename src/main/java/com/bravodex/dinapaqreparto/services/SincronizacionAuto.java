/*
 * Runs one automatic synchronisation in the background and then shows any pending notices.
 * onPreExecute shows the syncing indicator. doInBackground checks the cancel conditions, runs the
 * sync client with the service address in params[0], and stores the last-sync time when the sync
 * succeeds. onPostExecute hides the indicator again. If the run was not cancelled, it asks
 * Services to show notices and, when asked to, plays a sound and raises each category of pending
 * notification. The cancelado flag is shared by the two later stages.
 */
package com.bravodex.dinapaqreparto.services;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.notificaciones.Notificaciones;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.DinaException;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.Date;

public class SincronizacionAuto extends AsyncTask<String, Void, Void> {
    private Activity activity;
    private Context context;
    private Configuracion cfg;
    /**
     * Set to true only in finalize. It is checked together with isCancelled and isFinishing, both
     * before the sync and before the notices.
     */
    private boolean cancelado = false;

    public SincronizacionAuto(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.cfg = new Configuracion(this.context);
    }

    @Override
    protected void onPreExecute() {
        LogManager.getInstance().logInfo("Mostrando la imagen de sincronizando");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ActionBar.mostrarSincronizando(true);
            }
        });
    }

    @Override
    protected Void doInBackground(String... params) {
        // The three guards are tested in this order, and only the first that matches is logged. If
        // any of them holds, nothing is synced and the finally block below is never reached, so
        // only onPostExecute hides the indicator.
        if (isCancelled()) {
            LogManager.getInstance().logInfo("Se ha cancelado la sincronizacion automatica. ");
        } else if (activity.isFinishing()) {
            LogManager.getInstance().logInfo("Esta finalizando la actividad ");
        } else if (cancelado) {
            LogManager.getInstance().logInfo("Se ha cancelado la sincronizacion automatica manualmente. ");
        } else {
            LogManager.getInstance().logInfo(cfg.getSessionId() + " sincronizando automaticamente. ");
            try {
                // The last-sync time is written only when execute returns true. A false result
                // leaves the stored date unchanged but still hides the indicator in finally.
                if (PDACliente.getInstanceSincronizacionAutomatica(context,activity).execute(params[0])) {
                    // The device clock is shifted by the app/server time difference. For example,
                    // a difference of 60000 ms stores a time one minute ahead of the device,
                    // formatted as dd/MM/yyyy HH:mm:ss.
                    cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                }
            } catch (final DinaException ex) {
                // The message must match this exact text. On a match the session is only
                // reconnected, and the sync is not retried in this run. Any other message is
                // logged and shown to the user.
                if (ex.getMessage().equals("La sesion ha expirado")) {
                    try {
                        //Intentamos relogin
                        Services.getInstance().reConectar();
                    } catch (DinaException ex1) {
                        // doInBackground runs off the UI thread, so the toast must be posted
                        // through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                //Error al conectar.
                                Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido realizar la reconexion. " + ex1.getMessage());
                            }
                        });
                    }
                } else {
                    LogManager.getInstance().logError("Se ha producido el siguiente error al sincronizar automaticamente: ", ex);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido sincronizar los datos. " + ex.getMessage());
                        }
                    });
                }
            } finally {
                // Runs whether the sync returned true, returned false or threw, so the indicator
                // is always hidden once a sync was attempted.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ActionBar.mostrarSincronizando(false);
                    }
                });
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        LogManager.getInstance().logInfo("Terminamos la sincronizacion automatica mostrando los avisos que hayan. Cancelado = " + cancelado);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ActionBar.mostrarSincronizando(false);
            }
        });
        // These are the same guards as in doInBackground. If any of them holds, no notices are
        // shown, but the indicator is still hidden above.
        if (!isCancelled() && !activity.isFinishing() && !cancelado) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // mostrarAvisos is called on every run that reaches here. The sound and
                    // notifications follow only when it returns true and ES_PRIMERA_NOTIFICACION
                    // is false.
                    if (Services.getInstance().mostrarAvisos(PDACliente.getInstanceSincronizacionAutomatica(context,activity), true) && !Constantes.ES_PRIMERA_NOTIFICACION) {
                        MediaPlayer mp = MediaPlayer.create(context, R.raw.notification);
                        // The player is released once playback ends.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                        // Each category is checked on its own, in this fixed order. An exception
                        // from one notifier skips every check after it and is only logged.
                        try {
                            if (ActionBar.hayRecogidasPendientes()) {
                                Notificaciones.notificarRecogidas(context, activity);
                            }
                            if (ActionBar.hayMensajesPendientes()) {
                                Notificaciones.notificarMensajes(context, activity);
                            }
                            if (ActionBar.hayDireccionesCorregidas()) {
                                Notificaciones.notificarDireccionesIncorrectasCorregidas(context, activity, ActionBar.getListaDireccionesCorregidas());
                            }
                            if (ActionBar.hayEnviosNotificar()) {
                                Notificaciones.notificarEnviosSinc(context, activity, ActionBar.getListEnviosNotificar());
                            }
                            if (ActionBar.hayRecogidasNotificar()) {
                                Notificaciones.notificarRecogidasSinc(context, activity, ActionBar.getListRecogidasNotificar());
                            }
                        } catch (Exception e) {
                            LogManager.getInstance().logError("Error ejecutando las notificaciones", e);
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void finalize() throws Throwable {
        LogManager.getInstance().logInfo("Finalizamos y cancelamos la sincronizacion automatica manualmente.");
        super.finalize();
        // The flag is set after super.finalize returns. It only affects stages that run after this
        // point.
        cancelado = true;
    }
}
