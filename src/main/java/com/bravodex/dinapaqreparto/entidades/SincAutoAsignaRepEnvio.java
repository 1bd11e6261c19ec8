/*
 * Lets a courier claim a scanned shipment code that is not yet assigned, and maps the
 * SINC_AUTO_ASIGNA_REP_ENVIO row for the Entidad base class. autoAsignacionEnvio checks that the
 * code has at least 25 characters and then asks the user in a dialog. If the user confirms, it
 * inserts a row with a new random GUID and the first 25 characters of the code. It then writes a
 * trace row through SincEnvTrazRep, marks synchronisation as pending and starts a sync. If the
 * user cancels, it reopens the scanner when the host is MainActivity. The getAbstract overrides
 * supply the table, the columns, the values and a U_GUID filter.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.MainActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.services.Services;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.util.UUID;

public class SincAutoAsignaRepEnvio extends Entidad {

    public static final String TABLE = "SINC_AUTO_ASIGNA_REP_ENVIO";
    public static final String V_COD_ENV = "V_COD_ENV";
    /**
     * Error column and node names; neither is among the columns listed by getAbstractFields.
     */
    public static final String V_DES_ERROR="V_DES_ERROR";
    public static final String NODO_ERROR="SINC_AUTO_ASIGNA_REP_ENVIO_ERROR";

    private String strCodEnv;
    /**
     * Carried with the entity but not written by getAbstractValues, so it is never persisted
     * through the base class.
     */
    private String strError;

    public String getStrError() {
        return strError;
    }

    public void setStrError(String strError) {
        this.strError = strError;
    }





    public String getStrCodEnv() {
        return strCodEnv;
    }

    public void setStrCodEnv(String strCodEnv) {
        this.strCodEnv = strCodEnv;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        // Only the code and the GUID go into the row; strError is left out.
        valReturn.put(V_COD_ENV, this.getStrCodEnv());
        valReturn.put(U_GUID, this.getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                V_COD_ENV, U_GUID
        };
    }

    @Override
    protected String getAbstractWhere() {
        // LIKE with wildcards on both sides matches any U_GUID that contains this GUID, for
        // example "abc" also matches "xabcx".
        return U_GUID + " like '%"+this.getuGuid()+"%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }


    /**
     * strEnvio must be non-null because its length is read straight away. The activity hosts the
     * dialog and the error views, while its base context provides strings and the database
     * adapter.
     */
    public static void autoAsignacionEnvio(final Activity activity,final String strEnvio){
        LogManager.getInstance().logInfo("Envio no encontrado. Se pedira asignacion ");
        final Context context = activity.getBaseContext();

        // Codes shorter than 25 characters get an immediate error and no dialog. Longer codes are
        // accepted and cut to 25 later, so a 30-character code stores only its first 25
        // characters.
        if (strEnvio.length()>=25) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(context.getResources().getString(R.string.envio_no_asignado));
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_men_aviso);
            builder.setMessage(context.getResources().getString(R.string.asignar_envio));
            builder.setPositiveButton(context.getResources().getString(R.string.si),new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // grabar en tabla
                    String strUnico = Funciones.isNull(UUID.randomUUID().toString(), "");

                    // The empty fallback from isNull takes the logged-error branch, so no row is
                    // written without a GUID.
                    if (!strUnico.isEmpty()) {

                        try {
                            // The database is opened just for this insert and closed right after
                            // it, before any message is shown or any sync starts.
                            PDACliente.getInstanceDBAdapter(context).open(true);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(SincAutoAsignaRepEnvio.U_GUID, strUnico);
                            contentValues.put(SincAutoAsignaRepEnvio.V_COD_ENV, strEnvio.substring(0, 25));

                            // The same 25-character prefix that was checked earlier is the value
                            // stored.
                            long code = PDACliente.getInstanceDBAdapter(context).insert(SincAutoAsignaRepEnvio.TABLE, null,
                                    contentValues);
                            PDACliente.getInstanceDBAdapter(context).close();


                            // A result of -1 counts as a failed insert. In that case no trace row
                            // is written and no sync is started.
                            if (code == -1) {
                                Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), context.getResources().getString(R.string.error_asignar_envio));
                            }else{
                                //Grabamos traza

                                SincEnvTrazRep.grabaEnvTrazRep(context,strEnvio.substring(0, 25));


                                // Reached only after a successful insert and its trace row. The
                                // flag is set first, then a sync is requested.
                                PDACliente.getInstanceSincronizacion(context,activity).setHaySincronizacionesPendientes(true);
                                Services.getInstance().sincronizar();
                            }
                        }catch (Exception ex){
                            // Any exception while opening, inserting or syncing shows the same
                            // message as a failed insert.
                            Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), context.getResources().getString(R.string.error_asignar_envio));
                        }
                    }else{
                        LogManager.getInstance().logError("Error autoasignación, guid nulo. Envio: "+strEnvio,null);
                        Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), context.getResources().getString(R.string.error_asignar_envio));
                    }
                    // The dialog is dismissed on every path of the confirm handler.
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only goes back to scanning when the host activity is
                    // MainActivity. Any other host just closes the dialog.
                    if (activity instanceof MainActivity){
                        ((MainActivity)activity).abrirScaner();
                    }
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }else{
            // This overload takes an extra argument, unlike the three-argument calls used
            // elsewhere in this method.
            Funciones.mostrarMensajeError(activity.getLayoutInflater(),new Toast(activity),
                    context.getResources().getString(R.string.auto_asig_codigo_25digitos),1);
        }
    }


    /**
     * Static filter that selects rows whose U_GUID is null or empty. It needs no instance GUID.
     */
    public static String getWhereDelete(){
        return "ifNull(" + U_GUID + ",'') = ''";
    }

}
