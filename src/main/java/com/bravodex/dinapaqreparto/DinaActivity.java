/*
 * A base activity for the app's screens. Each instance stores itself in a static field when
 * created, and helpers such as actualizaListado and getDirExternal act on that stored instance
 * rather than on this. It wraps setContentView to pad the content view by the system-bar insets
 * and paint its background. It also launches the bulk delivery and grouped signature screens with
 * a list of Repartos, and logs each runtime permission result. The configuration and a
 * list-activity name are held per instance through plain getters and setters.
 */
package com.bravodex.dinapaqreparto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.Repartos;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.Constantes;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class DinaActivity extends AppCompatActivity
{
    private Configuracion config;
    private String strListActivity;
    /**
     * The shared reference that getActivity returns; whichever instance last called setActivity
     * owns it, and nothing in this class clears it.
     */
    public static DinaActivity dinaActivity;

    public Configuracion getConfiguracion() {
        return config;
    }

    public void setConfiguracion(Configuracion configGlobal) {
        this.config = configGlobal;
    }

    public static DinaActivity getActivity() {
        return dinaActivity;
    }

    /**
     * An instance method that writes a static field, so any instance can redirect the reference
     * seen by every static caller.
     */
    public void setActivity(DinaActivity act) {
        DinaActivity.dinaActivity = act;
    }

    public String getListActivity() {
        return strListActivity;
    }

    public void setListActivity(String listActivity) {
        this.strListActivity = listActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only onCreate updates the reference, so resuming an earlier instance without recreating
        // it leaves the reference on whichever activity was created last.
        setActivity(this);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);

        // android.R.id.content is the frame that holds the inflated layout; the null check skips
        // the inset handling if it is absent.
        final View mainView = findViewById(android.R.id.content);

        if (mainView != null) {
            // On each insets dispatch the content view is padded by the system-bar insets, for
            // example a 24px status bar and 48px navigation bar give top padding 24 and bottom 48.
            // The background colour then shows behind the bars. The insets are returned unconsumed
            // so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (view, insets) -> {
                view.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

                // Asignar el color de fondo
                view.setBackgroundColor(getResources().getColor(R.color.primary));

                return insets;
            });
        }
    }

    public void abrirEntregaMasiva(List<Repartos> listRepartos) {
        // The list is sent as a Serializable extra, so the List implementation passed in must be
        // serializable or the cast fails at run time. The outcome reaches onActivityResult under
        // RESULT_ENTREGA_MASIVA.
        final Intent intent = new Intent(this.getBaseContext(), EntregaMasivaActivity.class);

        intent.putExtra("verInformeIncidencias", false);
        intent.putExtra("listRepartos", (Serializable) listRepartos);
        startActivityForResult(intent, Constantes.RESULT_ENTREGA_MASIVA);
    }

    public void abrirFirmaAgrupada(List<Repartos> listRepartos) {
        // Same extras as abrirEntregaMasiva, but the result is tagged RESULT_FIRMA_AGRUPADA so the
        // two flows can be told apart on return.
        final Intent intent = new Intent(this.getBaseContext(), FirmaAgrupadaActivity.class);

        intent.putExtra("verInformeIncidencias", false);
        intent.putExtra("listRepartos", (Serializable) listRepartos);
        startActivityForResult(intent, Constantes.RESULT_FIRMA_AGRUPADA);
    }

    /**
     * Dispatches on the runtime type of the registered activity, not of this instance. Any other
     * type, or a null reference, falls through every instanceof test and refreshes nothing.
     */
    public void actualizaListado() {
        //Actualizo el listado de la activity actual
        if (DinaActivity.getActivity() instanceof ListadoActivity) {
            ((ListadoActivity) DinaActivity.getActivity()).actualizaListReparto();
        } else if (DinaActivity.getActivity() instanceof MensajesActivity) {
            ((MensajesActivity) DinaActivity.getActivity()).actualizaListMensajes();
        } else if (DinaActivity.getActivity() instanceof IncidenciasActivity) {
            ((IncidenciasActivity) DinaActivity.getActivity()).actualizaListTipoIncidencias();
        }
    }

    /**
     * Static helper that relies on getActivity; it throws NullPointerException if no instance has
     * been registered yet. getExternalFilesDir can itself return null when external storage is
     * unavailable.
     */
    public static File getDirExternal(String type){
        return DinaActivity.getActivity().getExternalFilesDir(type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every branch only logs the outcome. An empty grantResults, which the platform gives when
        // the request is interrupted, is logged as denied. Only the first result is checked, which
        // matches requests made for a single permission.
        switch (requestCode) {
            case Constantes.REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_WRITE_EXTERNAL_STORAGE permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_WRITE_EXTERNAL_STORAGE permiso denegado");
                }
                break;
            case Constantes.REQUEST_READ_EXTERNAL_STORAGE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_READ_EXTERNAL_STORAGE permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_READ_EXTERNAL_STORAGE permiso denegado");
                }
                break;
            }
            case Constantes.REQUEST_CALL_PHONE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_CALL_PHONE permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_CALL_PHONE permiso denegado");
                }
                break;
            }
            case Constantes.REQUEST_ACCESS_FINE_LOCATION:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_ACCESS_FINE_LOCATION permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_ACCESS_FINE_LOCATION permiso denegado");
                }
                break;
            }
            case Constantes.REQUEST_CAMERA:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_CAMERA permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_CAMERA permiso denegado");
                }
                break;
            }
            case Constantes.REQUEST_ACCESS_COARSE_LOCATION:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_ACCESS_COARSE_LOCATION permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_ACCESS_COARSE_LOCATION permiso denegado");
                }
                break;
            }
            // The final case needs no break because control leaves the switch after it anyway.
            case Constantes.REQUEST_RECEIVE_BOOT_COMPLETED:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //si el permiso fue concedido!!
                    LogManager.getInstance().logInfo("REQUEST_RECEIVE_BOOT_COMPLETED permiso concedido");
                } else {
                    LogManager.getInstance().logInfo("REQUEST_RECEIVE_BOOT_COMPLETED permiso denegado");
                }
            }
        }
    }
}
