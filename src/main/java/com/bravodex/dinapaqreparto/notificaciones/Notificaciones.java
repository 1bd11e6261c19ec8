/*
 * Posts the app's status-bar notifications for pending messages, pending pickups, corrected
 * addresses and synchronised shipments and pickups. The IntentService handles no intents; all the
 * work is in static methods that receive a context and the activity used to build each tap intent.
 * Every method posts on the "dipua_channel" channel, creating it first on Android 8.0 and later.
 * The two pending-work methods reuse fixed negative IDs, so a new post replaces the old one. The
 * list methods take a fresh ID per item from the Configuracion counter, so each item stays visible
 * on its own.
 */
package com.bravodex.dinapaqreparto.notificaciones;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DetalleEnvioActivity;
import com.bravodex.dinapaqreparto.DetalleRecogidaActivity;
import com.bravodex.dinapaqreparto.ListadoActivity;
import com.bravodex.dinapaqreparto.MensajesActivity;
import com.bravodex.dinapaqreparto.entidades.DireccionesCorregidas;
import com.bravodex.dinapaqreparto.entidades.EnviosNotificar;
import com.bravodex.dinapaqreparto.entidades.RecogidasNotificar;
import com.bravodex.dinapaqreparto.layouts.ActionBar;
import com.bravodex.dinapaqreparto.utils.Configuracion;

import java.util.ArrayList;
import java.util.List;

public class Notificaciones extends IntentService {

    /**
     * The platform creates services through a public no-argument constructor; the empty string
     * becomes the name IntentService gives its worker thread.
     */
    public Notificaciones(){
        super("");
    }

    public Notificaciones(String name) {
        super(name);
    }

    /**
     * Empty, so starting this service has no effect; callers use the static methods instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Opens MensajesActivity on tap. The fixed ID -2 means repeated calls update a single
     * notification instead of stacking copies.
     */
    public static void notificarMensajes(Context context, Activity act){
        Intent intent = new Intent(act, MensajesActivity.class);
        intent.putExtra("LIST_ACTIVITY", "NAV_MENSAJES_ACTIVITY");
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
        // activity and code, so only the newest tap intent stays live.
        PendingIntent pendIntent = PendingIntent.getActivity(act, 0, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = null;
        int NOTIFICATION_ID = -2;
        // The compat builder is tried first. If it throws, the platform builder without a channel
        // is the fallback; if that also throws, n stays null and nothing is posted.
        try{
            n  = new NotificationCompat.Builder(context.getApplicationContext(), "dipua_channel")
                        .setContentTitle("Mensajes pendientes")
                        .setContentText("Tiene mensajes pendientes de leer")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .build();

        }catch(Exception e){
            try{
                n = new Notification.Builder(context)
                        .setContentTitle("Mensajes pendientes")
                        .setContentText("Tiene mensajes pendientes de leer")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).build();
            }catch(Exception ex){}
        }

        if (n!=null){
            // Vibration, sound and lights use the system defaults. On Android 8.0 and later the
            // channel's settings govern these instead of the notification's fields.
            n.defaults |= Notification.DEFAULT_VIBRATE;
            n.defaults |= Notification.DEFAULT_SOUND;
            n.defaults |= Notification.DEFAULT_LIGHTS;
            // Assignment replaces all flags, so the notification ends up with just auto-cancel
            // (dismissed on tap) plus the lights flag added below.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            try{
                // Opaque green LED blinking 300 ms on and 1000 ms off.
                n.ledARGB = 0xff00ff00;
                n.ledOnMS = 300;
                n.ledOffMS = 1000;
                n.flags |= Notification.FLAG_SHOW_LIGHTS;
            }catch(Exception e){}

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Se crea el canal de notificacion
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                // Creating a channel whose ID already exists does not duplicate it, so it is safe
                // to repeat before every post. Without it, Android 8.0 and later would not show
                // notifications on "dipua_channel".
                NotificationChannel mChannel2 = new NotificationChannel("dipua_channel", "Canal dipua",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel2);
            }
            //Se lanza la notificacion
            if(n!=null) {
                notificationManager.notify(NOTIFICATION_ID, n);
            }
        }
    }

    /**
     * Same pattern as notificarMensajes, but it opens ListadoActivity on the pickups list. The
     * fixed ID -1 makes each call replace the previous pickups notification.
     */
    public static void notificarRecogidas(Context context, Activity act){
        Intent intent = new Intent(act, ListadoActivity.class);
        intent.putExtra("LIST_ACTIVITY", "NAV_RECOGIDAS_LIST_ACTIVITY");
        // Each tap intent has its notification's id as request code: with FLAG_CANCEL_CURRENT a shared code cancels the earlier ones.
        PendingIntent pendIntent = PendingIntent.getActivity(act, -1, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = null;
        int NOTIFICATION_ID = -1;
        try{
            n  = new NotificationCompat.Builder(context.getApplicationContext(), "dipua_channel")
                    .setContentTitle("Recogidas pendientes")
                    .setContentText("Tiene recogidas pendientes de leer")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .build();

        }catch(Exception e){
            try{
                n = new Notification.Builder(context)
                        .setContentTitle("Recogidas pendientes")
                        .setContentText("Tiene recogidas pendientes de leer")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).build();
            }catch(Exception ex){}
        }

        // Same default and LED settings as notificarMensajes.
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags = Notification.FLAG_AUTO_CANCEL;
        try{
            n.ledARGB = 0xff00ff00;
            n.ledOnMS = 300;
            n.ledOffMS = 1000;
            n.flags |= Notification.FLAG_SHOW_LIGHTS;
        }catch(Exception e){}
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Se crea el canal de notificacion
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
            NotificationChannel mChannel2 = new NotificationChannel("dipua_channel", "Canal dipua",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel2);
        }
        //Se lanza la notificacion
        if (n != null) {
            notificationManager.notify(NOTIFICATION_ID, n);
        }
    }

    /**
     * Posts one notification per corrected address, each under a new ID from Configuracion, and
     * removes each posted entry from ActionBar's corrected-address list.
     */
    public static void notificarDireccionesIncorrectasCorregidas(final Context context, final Activity act, List<DireccionesCorregidas> listaNotificar){
        int NOTIFICATION_ID_ultimaDireccionCorregida;
        NotificationCompat.BigTextStyle bigStyle;
        // not is never posted itself. It only collects the default and LED values that setDefaults
        // and setLights copy into the shared builder before each build.
        Notification not = new Notification();
        int not_DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;
        int not_DEFAULT_SOUND = Notification.DEFAULT_SOUND;
        int not_DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;
        // One builder serves the whole loop, so every setting persists into later items unless
        // overwritten; build() produces a separate notification each time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "dipua_channel");
        Configuracion configuracion = new Configuracion(context);

        // Iterating over a copy keeps the loop valid when the caller passes ActionBar's own list,
        // from which each entry is removed below. Removing from the list being iterated would
        // throw ConcurrentModificationException.
        for (DireccionesCorregidas linea: new ArrayList<DireccionesCorregidas>(listaNotificar)) {
            Intent notifIntent = new Intent(act, ListadoActivity.class);
            // A 22-character code marks a shipment and opens the deliveries list; any other code,
            // or null, opens the pickups list.
            if(linea.getStrCodigo() != null && linea.getStrCodigo().length() == 22) {
                notifIntent.putExtra("LIST_ACTIVITY", "NAV_REPARTOS_LIST_ACTIVITY");
            }else{
                notifIntent.putExtra("LIST_ACTIVITY", "NAV_RECOGIDAS_LIST_ACTIVITY");
            }
            // The request code is the ID this notification will get, so the tap intents of
            // different items do not cancel one another. For example, a counter at 7 gives request
            // code 7 and notification ID 7.
            builder.setContentIntent(PendingIntent.getActivity(act, configuracion.getIdNotificacion(), notifIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_CANCEL_CURRENT));
            try{
                // Title and text are set only for 22-character (shipment) or 10-character (pickup)
                // codes. BigTextStyle repeats the code and address in the expanded view.
                if (linea.getStrCodigo() != null && linea.getStrCodigo().length() == 22) {
                    builder.setAutoCancel(true)
                            .setContentTitle("Envio con nueva direccion")
                            .setContentText(linea.getStrCodigo()  + " - " + linea.getStrDireccion())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    bigStyle = new NotificationCompat.BigTextStyle();
                    bigStyle.bigText(linea.getStrCodigo() + " - " + linea.getStrDireccion());
                    bigStyle.setBigContentTitle("Envio con nueva dirección");
                    builder.setStyle(bigStyle);
                }else if (linea.getStrCodigo() != null && linea.getStrCodigo().length() == 10) {
                    builder.setAutoCancel(true)
                            .setContentTitle("Recogida con nueva dirección")
                            .setContentText(linea.getStrCodigo()  + " - " + linea.getStrDireccion())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    bigStyle = new NotificationCompat.BigTextStyle();
                    bigStyle.bigText(linea.getStrCodigo() + " - " + linea.getStrDireccion());
                    bigStyle.setBigContentTitle("Recogida con nueva con nueva direccion");
                    builder.setStyle(bigStyle);
                }
            }catch(Exception e){}
            not.defaults |= not_DEFAULT_VIBRATE;
            not.defaults |= not_DEFAULT_SOUND;
            not.defaults |= not_DEFAULT_LIGHTS;
            not.flags = Notification.FLAG_AUTO_CANCEL;
            try{
                not.ledARGB = 0xff00ff00;
                not.ledOnMS = 300;
                not.ledOffMS = 1000;
                not.flags |= Notification.FLAG_SHOW_LIGHTS;
            }catch(Exception e){}
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Se crea el canal de notificacion
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                NotificationChannel mChannel2 = new NotificationChannel("dipua_channel", "Canal dipua",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel2);
            }
            builder.setDefaults(not.defaults).setLights(not.ledARGB, not.ledOnMS, not.ledOffMS);
            //Se lanza la notificacion con un ID generado dinamicamente
            notificationManager.notify(configuracion.getIdNotificacion(), builder.build());
            // Each entry leaves ActionBar's list as soon as its notification is posted.
            ActionBar.getListaDireccionesCorregidas().remove(linea);
            // The counter is advanced only after notify. Starting at 7, three items post IDs 7, 8
            // and 9 and leave 10 stored for the next call.
            NOTIFICATION_ID_ultimaDireccionCorregida = configuracion.getIdNotificacion();
            configuracion.setIdNotificacion(NOTIFICATION_ID_ultimaDireccionCorregida + 1);
        }
    }

    /**
     * Posts one notification per synchronised shipment, titled "Envios sincronizados". Its text
     * says whether the shipment was added to, changed in or removed from the round, and each item
     * takes the next Configuracion ID.
     */
    public static void notificarEnviosSinc(Context context, Activity act, List<EnviosNotificar> listaNotificar){
        int NOTIFICATION_ID_enviosSinc;
        int not_DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;
        int not_DEFAULT_SOUND = Notification.DEFAULT_SOUND;
        int not_DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;
        Notification not = new Notification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "dipua_channel");
        NotificationCompat.BigTextStyle bigStyle;
        Configuracion configuracion = new Configuracion(context);

        String sms="";
        for (EnviosNotificar linea: listaNotificar) {
            // The extras carry the shipment code under "envio" plus verBtn booleans, all true
            // except verBtnVerFotosIncidencias.
            Intent notifIntent = new Intent(act, DetalleEnvioActivity.class);
            notifIntent.putExtra("LIST_ACTIVITY", "NAV_DETALLE_ENVIO");
            notifIntent.putExtra("envio", linea.getvCodEnvio());
            notifIntent.putExtra("verBtnEntregar", true);
            notifIntent.putExtra("verBtnDetalleAmp", true);
            notifIntent.putExtra("verBtnIncidentar", true);
            notifIntent.putExtra("verBtnCapturarSello", true);
            notifIntent.putExtra("verBtnVerFotosIncidencias", false);
            notifIntent.putExtra("verBtnFirmar", true);
            // The request code equals this item's notification ID, because the counter is not
            // advanced until after notify.
            PendingIntent pendIntent = PendingIntent.getActivity(act, configuracion.getIdNotificacion(), notifIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_CANCEL_CURRENT);

            // Insert is checked first, then update, then delete. String.format fills the chosen
            // template's %s with the shipment code.
            if (linea.getBoInsert()){
                sms = "El envio %s se ha añadido al reparto";
            }else if (linea.getBoUpdate()){
                sms = "El envio %s en reparto se ha modificado";
            }else if (linea.getBoDelete()){
                sms = "El envio %s se ha eliminado del reparto";
            }

            try{
                builder.setAutoCancel(true)
                        .setContentTitle("Envios sincronizados")
                        .setContentText(String.format(sms, linea.getvCodEnvio()))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(String.format(sms, linea.getvCodEnvio()));
                bigStyle.setBigContentTitle("Envios sincronizados");
                builder.setStyle(bigStyle);
            }catch(Exception e){}
            not.defaults |= not_DEFAULT_VIBRATE;
            not.defaults |= not_DEFAULT_SOUND;
            not.defaults |= not_DEFAULT_LIGHTS;
            not.flags = Notification.FLAG_AUTO_CANCEL;
            try{
                not.ledARGB = 0xff00ff00;
                not.ledOnMS = 300;
                not.ledOffMS = 1000;
                not.flags |= Notification.FLAG_SHOW_LIGHTS;
            }catch(Exception e){}
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Se crea el canal de notificacion
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                NotificationChannel mChannel2 = new NotificationChannel("dipua_channel", "Canal dipua",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel2);
            }
            //Si es borrado, no se asigna el contentIntent
            if(!linea.getBoDelete()) {
                builder.setContentIntent(pendIntent);
            }else{
                // Because the builder is shared, the tap intent must be cleared explicitly for
                // deletions. Otherwise the previous item's intent would carry over and a tap would
                // open a removed shipment.
                builder.setContentIntent(null);
            }
            builder.setDefaults(not.defaults).setLights(not.ledARGB, not.ledOnMS, not.ledOffMS);
            // For example, a counter at 12 with two shipments posts IDs 12 and 13 and stores 14.
            NOTIFICATION_ID_enviosSinc = configuracion.getIdNotificacion();
            notificationManager.notify(NOTIFICATION_ID_enviosSinc, builder.build());
            configuracion.setIdNotificacion(NOTIFICATION_ID_enviosSinc+1);
        }
    }

    /**
     * Mirror of notificarEnviosSinc for pickups. Taps open DetalleRecogidaActivity with the pickup
     * code under "recogida", deletions get no tap target, and each item takes the next counter ID.
     */
    public static void notificarRecogidasSinc(Context context, Activity act, List<RecogidasNotificar> listaNotificar){
        int NOTIFICATION_ID_recogidasSinc;
        int not_DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;
        int not_DEFAULT_SOUND = Notification.DEFAULT_SOUND;
        int not_DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;
        Notification not = new Notification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "dipua_channel");
        NotificationCompat.BigTextStyle bigStyle;
        Configuracion configuracion = new Configuracion(context);

        String sms="";
        for (RecogidasNotificar linea: listaNotificar) {
            // All verBtn extras are true except verBtnLeer and verBtnVerFotosIncidencias.
            Intent notifIntent = new Intent(act, DetalleRecogidaActivity.class);
            notifIntent.putExtra("LIST_ACTIVITY", "NAV_DETALLE_RECOGIDA");
            notifIntent.putExtra("recogida", linea.getvCodRec());
            notifIntent.putExtra("verBtnRecoger", true);
            notifIntent.putExtra("verBtnIncidentar", true);
            notifIntent.putExtra("verBtnDetalleAmp", true);
            notifIntent.putExtra("verBtnLeer", false);
            notifIntent.putExtra("verBtnVerFotosIncidencias", false);
            notifIntent.putExtra("verBtnFirmar", true);
            notifIntent.putExtra("verBtnCapturarSello", true);
            PendingIntent pendIntent = PendingIntent.getActivity(act, configuracion.getIdNotificacion(), notifIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_CANCEL_CURRENT);

            // Same insert, update, delete precedence; %s becomes the pickup code.
            if (linea.getBoInsert()){
                sms = "La recogida %s se ha añadido al reparto";
            }else if (linea.getBoUpdate()){
                sms = "La recogida %s en reparto se ha modificado";
            }else if (linea.getBoDelete()){
                sms = "La recogida %s se ha eliminado del reparto";
            }

            try{
                builder.setAutoCancel(true)
                        .setContentTitle("Recogidas sincronizadas")
                        .setContentText(String.format(sms, linea.getvCodRec()))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(String.format(sms, linea.getvCodRec()));
                bigStyle.setBigContentTitle("Recogidas sincronizadas");
                builder.setStyle(bigStyle);
            }catch(Exception e){}
            not.defaults |= not_DEFAULT_VIBRATE;
            not.defaults |= not_DEFAULT_SOUND;
            not.defaults |= not_DEFAULT_LIGHTS;
            not.flags = Notification.FLAG_AUTO_CANCEL;
            try{
                not.ledARGB = 0xff00ff00;
                not.ledOnMS = 300;
                not.ledOffMS = 1000;
                not.flags |= Notification.FLAG_SHOW_LIGHTS;
            }catch(Exception e){}
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Se crea el canal de notificacion
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                NotificationChannel mChannel2 = new NotificationChannel("dipua_channel", "Canal dipua",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel2);
            }
            //Si es borrado, no se asigna el contentIntent
            if(!linea.getBoDelete()) {
                builder.setContentIntent(pendIntent);
            }else{
                // Clearing is needed because the shared builder still holds the previous item's
                // tap intent.
                builder.setContentIntent(null);
            }
            builder.setDefaults(not.defaults).setLights(not.ledARGB, not.ledOnMS, not.ledOffMS);
            NOTIFICATION_ID_recogidasSinc = configuracion.getIdNotificacion();
            notificationManager.notify(NOTIFICATION_ID_recogidasSinc, builder.build());
            // Advancing only after notify gives every item in the list its own ID and matching
            // request code.
            configuracion.setIdNotificacion(NOTIFICATION_ID_recogidasSinc+1);
        }
    }
}
