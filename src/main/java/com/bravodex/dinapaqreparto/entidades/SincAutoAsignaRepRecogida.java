/*
 * Lets a courier claim a scanned pickup code that is not yet assigned, and maps the
 * SINC_AUTO_ASIGNA_REP_RECOGIDA row for the Entidad base class. autoAsignacionRecogida always
 * shows the confirmation dialog first. The code is validated only when the user confirms: it must
 * be non-null and exactly 10 characters. A valid code is stored whole with a new random GUID,
 * after which synchronisation is flagged as pending and a sync starts. Unlike the shipment flow,
 * no trace row is written. The getAbstract overrides supply the table, the columns, the values and
 * a U_GUID filter.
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

public class SincAutoAsignaRepRecogida extends Entidad {

    public static final String TABLE = "SINC_AUTO_ASIGNA_REP_RECOGIDA";
    public static final String V_COD_REC = "V_COD_REC";
    /**
     * Error column and node names; neither is among the columns listed by getAbstractFields.
     */
    public static final String V_DES_ERROR="V_DES_ERROR";
    public static final String NODO_ERROR="SINC_AUTO_ASIGNA_REP_RECOGIDA_ERROR";

    private String strCodRec;
    /**
     * Carried with the entity but not written by getAbstractValues.
     */
    private String strError;

    public String getStrCodRec() {
        return strCodRec;
    }

    public void setStrCodRec(String strCodRec) {
        this.strCodRec = strCodRec;
    }

    public String getStrError() {
        return strError;
    }

    public void setStrError(String strError) {
        this.strError = strError;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues valReturn = new ContentValues();
        // Only the pickup code and the GUID go into the row.
        valReturn.put(V_COD_REC, this.getStrCodRec());
        valReturn.put(U_GUID, this.getuGuid());
        return valReturn;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{
                V_COD_REC, U_GUID
        };
    }

    @Override
    protected String getAbstractWhere() {
        // LIKE with wildcards on both sides matches any U_GUID that contains this GUID as a
        // substring.
        return U_GUID + " like '%"+this.getuGuid()+"%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * strCodRec may be null here. It is checked only inside the confirm handler, so the dialog
     * appears for any input.
     */
    public static void autoAsignacionRecogida(final Activity activity, final String strCodRec){
        LogManager.getInstance().logInfo("Recogida no encontrada. Se pedira asignacion ");
        final Context context = activity.getBaseContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(context.getResources().getString(R.string.recogida_no_asignada));
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_men_aviso);
        builder.setMessage(context.getResources().getString(R.string.asignar_recogida));
        builder.setPositiveButton(context.getResources().getString(R.string.si),new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
               // A null code shows the invalid-pickup message instead of throwing.
               if (strCodRec != null){
                   // Exactly 10 characters are required. A code of 9 or 11 characters is rejected
                   // and nothing is cut, unlike the 25-character prefix used for shipments.
                   if (strCodRec.length()==10){
                       // Grabar en tabla
                       String strUnico = Funciones.isNull(UUID.randomUUID().toString(),"");

                       // The empty fallback from isNull takes the logged-error branch, so no row
                       // is written without a GUID.
                       if (!strUnico.isEmpty())
                       {

                           try {
                               // The database is opened just for this insert and closed right
                               // after it, before any message or sync.
                               PDACliente.getInstanceDBAdapter(context).open(true);
                               ContentValues contentValues = new ContentValues();
                               contentValues.put(SincAutoAsignaRepRecogida.U_GUID,strUnico);
                               contentValues.put(SincAutoAsignaRepRecogida.V_COD_REC,strCodRec);

                               long code = PDACliente.getInstanceDBAdapter(context).insert(SincAutoAsignaRepRecogida.TABLE,null,
                                       contentValues);
                               PDACliente.getInstanceDBAdapter(context).close();


                               // A result of -1 counts as a failed insert, and no sync is
                               // requested.
                               if (code == -1) {
                                   Funciones.mostrarMensajeError(activity.getLayoutInflater(),new Toast(activity), context.getResources().getString(R.string.error_asignar_recogida));
                               }else{

                                   // Reached only after a successful insert. Pending
                                   // synchronisation is flagged first, then a sync is requested.
                                   PDACliente.getInstanceSincronizacion(context,activity).setHaySincronizacionesPendientes(true);
                                   Services.getInstance().sincronizar();
                               }

                           }catch (Exception ex){
                               // Any exception while opening, inserting or syncing shows the same
                               // message as a failed insert.
                               Funciones.mostrarMensajeError(activity.getLayoutInflater(),new Toast(activity), context.getResources().getString(R.string.error_asignar_recogida));
                           }
                       }else{
                           LogManager.getInstance().logError("Error autoasignación, guid nulo. Recogida: "+strCodRec,null);
                           Funciones.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), context.getResources().getString(R.string.error_asignar_recogida));
                       }
                   }else{
                       Funciones.mostrarMensajeError(activity.getLayoutInflater(),new Toast(activity), context.getResources().getString(R.string.recogida_incorrecta));
                   }
               }else{
                   Funciones.mostrarMensajeError(activity.getLayoutInflater(),new Toast(activity),context.getResources().getString(R.string.recogida_incorrecta));
               }
               // The dialog is dismissed on every path, valid or not.
               dialog.dismiss();

            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only goes back to scanning when the host activity is MainActivity.
                if (activity instanceof MainActivity){
                    ((MainActivity)activity).abrirScaner();
                }
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Static filter that selects rows whose U_GUID is null or empty.
     */
    public static String getWhereDelete(){
        return "ifNull(" + U_GUID + ",'') = ''";
    }
}
