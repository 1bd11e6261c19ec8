/*
 * Shows an extended detail of the shipment held by DetalleEnvioActivity as an expandable list with
 * four fixed groups: ENVIO, ORIGEN, DESTINO and ECONOMICOS. Once the activity exists, it reads
 * from the local database which fields are flagged visible, with each field's display label, and
 * asks the shipment for the value of each one. getTipoCampo maps a field name to a group number
 * from 1 to 4 through the Campos enum, and AddCampo appends a "label: value" line to the matching
 * list. The group titles and the title-to-list map then go to ELVEnviosAdapter, and every group is
 * expanded.
 */
package com.bravodex.dinapaqreparto.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DetalleEnvioActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.adapters.ELVEnviosAdapter;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetalleEnvioAmpliado extends Fragment {
    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapter;
    /**
     * The four detail lists hold the child rows of each group, in the order the query returns
     * them; positions 0 to 3 of grupos match these lists.
     */
    private List<String> grupos, datosEnvio, datosOrigen, datosDestino, datosEconomicos;
    /**
     * Keyed by group title, each key pointing at one of the four detail lists, so rows added to a
     * list later still appear under its group.
     */
    private HashMap<String, List<String>> campos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment

        // Sin contenedor no hay vista que crear
        if (container == null) {
            return null;
        }

        // The cast requires the root of detalle_envio_ampliado to be a LinearLayout, otherwise a
        // ClassCastException is thrown; attachToRoot is false because the fragment manager
        // attaches the view itself.
        return (LinearLayout) inflater.inflate(
                R.layout.detalle_envio_ampliado, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated is called on the main thread, so runOnUiThread runs the Runnable at
        // once instead of posting it, and the list is filled before this method returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Looked up through the activity, not the fragment's own view, so the fragment
                // view must already be attached to the activity's hierarchy.
                expListView = (ExpandableListView) getActivity().findViewById(
                        R.id.elv_envios);

                grupos = new ArrayList<String>();
                campos = new HashMap<String, List<String>>();
                datosEnvio = new ArrayList<String>();
                datosOrigen = new ArrayList<String>();
                datosDestino = new ArrayList<String>();
                datosEconomicos = new ArrayList<String>();

                // This order fixes the group indexes used by AddCampo and by the expandGroup
                // calls: 0 ENVIO, 1 ORIGEN, 2 DESTINO, 3 ECONOMICOS.
                grupos.add("ENVIO");
                grupos.add("ORIGEN");
                grupos.add("DESTINO");
                grupos.add("ECONOMICOS");

                // Shipment shared statically by DetalleEnvioActivity; when it is null no query
                // runs and campos stays an empty map while grupos still holds four titles.
                Envios envio = DetalleEnvioActivity.getEnvio();

                String sqlCad;

                if (envio != null) {

                    PDACliente.getInstanceDBAdapter(getActivity()).open(false);

                    // Each row names one shipment field (V_CAMPO) and its display label (V_DES);
                    // only rows flagged visible come back, so which fields appear is decided by
                    // table data.
                    sqlCad = "SELECT V_CAMPO, V_DES FROM VAR_GEN_DET_AMPL_ENVIOS WHERE B_VISIBLE = 'True'";
                    Cursor cursor = PDACliente.getInstanceDBAdapter(getActivity()).query(sqlCad);

                    // On an empty result moveToFirst fails and isAfterLast is already true, so the
                    // loop body never runs.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        // V_CAMPO is used twice: to fetch the shipment's value through
                        // getValorCampo and to pick the target group through getTipoCampo. Column
                        // indexes are looked up by name on every row.
                        AddCampo(cursor.getString(cursor.getColumnIndex("V_DES")), envio.getValorCampo(cursor.getString(cursor.getColumnIndex("V_CAMPO"))), getTipoCampo(cursor.getString(cursor.getColumnIndex("V_CAMPO"))));

                        cursor.moveToNext();
                    }

                    cursor.close();

                    PDACliente.getInstanceDBAdapter(getActivity()).close();
                }

                listAdapter = new ELVEnviosAdapter(getActivity(), grupos, campos);

                expListView.setAdapter(listAdapter);
                // Indexes 0 to 3 match the four titles in grupos, so every group starts expanded.
                expListView.expandGroup(0);
                expListView.expandGroup(1);
                expListView.expandGroup(2);
                expListView.expandGroup(3);
            }

            // Grupo del campo: 1 envío, 2 origen, 3 destino, 4 económicos.
            // Los campos desconocidos van al grupo de envío.
            private int getTipoCampo(String nombreCampo) {
                // Campos.valueOf throws for null or for any name that is not exactly, case
                // included, an enum constant; the catch swallows that and the method falls through
                // to group 1. For example "V_CP_ORI" returns 2, "V_CP_DES" returns 3 and an
                // unknown name returns 1.
                try {
                    switch (Campos.valueOf(nombreCampo)) {
                        case B_ACUSE:
                        case B_GEST_DES:
                        case B_RETORNO:
                        case B_SABADO:
                            return 4;
                        case D_FEC_ENTR:
                        case D_FECHA:
                            return 1;
                        case F_ANTICIPO:
                        case F_COB_CLI:
                            return 4;
                        case F_PESO:
                            return 1;
                        case F_PORTE_DEB:
                        case F_REEMBOLSO:
                        case I_BUL:
                            return 4;
                        case V_ALBARAN:
                        case V_COD_AGE_CARGO:
                            return 1;
                        case V_COD_AGE_DES:
                            return 3;
                        case V_COD_AGE_ORI:
                            return 2;
                        case V_COD_CLI:
                        case V_COD_CLI_DEP:
                            return 1;
                        case V_COD_SAL_RUTA:
                            return 4;
                        case V_COD_TIPO_EST:
                        case V_COD_TIPO_INC:
                        case V_COD_TIPO_SERV:
                            return 1;
                        case V_CP_DES:
                            return 3;
                        case V_CP_ORI:
                            return 2;
                        case V_DES_SAL_RUTA:
                            return 4;
                        case V_DES_TIPO_EST:
                        case V_DES_TIPO_INC:
                        case V_DES_TIPO_SERV:
                            return 1;
                        case V_DIR_DES:
                            return 3;
                        case V_DIR_ORI:
                            return 2;
                        case V_NOM_CLI:
                        case V_NOM_CLI_DEP:
                            return 1;
                        case V_NOM_DES:
                            return 3;
                        case V_NOM_ORI:
                            return 2;
                        case V_NUM_DES:
                            return 3;
                        case V_NUM_ORI:
                            return 2;
                        case V_OBS:
                            return 4;
                        case V_PERS_CONTACTO:
                        case V_PISO_DES:
                            return 3;
                        case V_PISO_ORI:
                            return 2;
                        case V_POB_DES:
                            return 3;
                        case V_POB_ORI:
                            return 2;
                        case V_TIPO_VIA_DES:
                            return 3;
                        case V_TIPO_VIA_ORI:
                            return 2;
                        case V_TLF_DES:
                            return 3;
                        case V_TLF_ORI:
                            return 2;
                        case SD_HORA_ENTR_INI:
                        case SD_HORA_ENTR_FIN:
                            return 3;
                        case V_REF:
                            return 2;
                        case B_TECLE_DES:
                        case B_GEST_ORI:
                        case F_VALOR:
                        case F_PESO_ORI:
                        case F_ALTO_ORI:
                        case F_ANCHO_ORI:
                        case F_LARGO_ORI:
                        case F_PESO_VOL_ORI:
                        case F_PESO_VOLPES:
                        case F_ALTO_VOLPES:
                        case F_ANCHO_VOLPES:
                        case F_LARGO_VOLPES:
                        case F_PESO_VOL_VOLPES:
                        case I_DOC:
                        case I_PAQ:
                        case F_IMPUESTO:
                        case F_BASE_IMP:
                            return 4;
                        // Constants with no case of their own, such as U_GUID and U_GUID_ENV_INC,
                        // also end up in group 1.
                        default:
                            break;
                    }
                } catch (Exception e) {

                }

                return 1;
            }


            private void AddCampo(String titulo, String valor, int tipo) {
                // Putting the four lists again on every call just replaces each entry with the
                // same list; it also means the map only gets its entries once at least one field
                // is added.
                campos.put(grupos.get(0), datosEnvio);
                campos.put(grupos.get(1), datosOrigen);
                campos.put(grupos.get(2), datosDestino);
                campos.put(grupos.get(3), datosEconomicos);

                // tipo comes from getTipoCampo, which only returns 1 to 4. Each row is the label,
                // a colon and a space, then the value as returned by Funciones.isNull with an
                // empty-string default: label "Peso" with value "12" gives "Peso: 12".
                switch (tipo) {
                    case 1:
                        datosEnvio.add(titulo + ": " + Funciones.isNull(valor,""));
                        break;
                    case 2:
                        datosOrigen.add(titulo + ": " + Funciones.isNull(valor,""));
                        break;
                    case 3:
                        datosDestino.add(titulo + ": " + Funciones.isNull(valor,""));
                        break;
                    case 4:
                        datosEconomicos.add(titulo + ": " + Funciones.isNull(valor,""));
                        break;
                }
            }
        });
    }

    /**
     * Constant names must match the V_CAMPO strings exactly for getTipoCampo to place a field; any
     * field missing here is shown under ENVIO.
     */
    private enum Campos {
        B_ACUSE,
        B_GEST_DES,
        B_RETORNO,
        B_SABADO,
        D_FEC_ENTR,
        D_FECHA,
        F_ANTICIPO,
        F_COB_CLI,
        F_PESO,
        F_PORTE_DEB,
        F_REEMBOLSO,
        I_BUL,
        U_GUID,
        U_GUID_ENV_INC,
        V_ALBARAN,
        V_COD_AGE_CARGO,
        V_COD_AGE_DES,
        V_COD_AGE_ORI,
        V_COD_CLI,
        V_COD_CLI_DEP,
        V_COD_SAL_RUTA,
        V_COD_TIPO_EST,
        V_COD_TIPO_INC,
        V_COD_TIPO_SERV,
        V_CP_DES,
        V_CP_ORI,
        V_DES_SAL_RUTA,
        V_DES_TIPO_EST,
        V_DES_TIPO_INC,
        V_DES_TIPO_SERV,
        V_DIR_DES,
        V_DIR_ORI,
        V_NOM_CLI,
        V_NOM_CLI_DEP,
        V_NOM_DES,
        V_NOM_ORI,
        V_NUM_DES,
        V_NUM_ORI,
        V_OBS,
        V_PERS_CONTACTO,
        V_PISO_DES,
        V_PISO_ORI,
        V_POB_DES,
        V_POB_ORI,
        V_TIPO_VIA_DES,
        V_TIPO_VIA_ORI,
        V_TLF_DES,
        V_TLF_ORI,
        SD_HORA_ENTR_INI,
        SD_HORA_ENTR_FIN,
        V_REF,
        B_TECLE_DES,
        B_GEST_ORI,
        F_VALOR,
        F_PESO_ORI,
        F_ALTO_ORI,
        F_ANCHO_ORI,
        F_LARGO_ORI,
        F_PESO_VOL_ORI,
        F_PESO_VOLPES,
        F_ALTO_VOLPES,
        F_ANCHO_VOLPES,
        F_LARGO_VOLPES,
        F_PESO_VOL_VOLPES,
        I_DOC,
        I_PAQ,
        F_IMPUESTO,
        F_BASE_IMP
    }

}
