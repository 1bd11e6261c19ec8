package com.bravodex.dinapaqreparto.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DetalleRecogidaActivity;
import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.adapters.ELVEnviosAdapter;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a pickup's fields in four expandable groups. Which fields appear, and their labels, come
 * from VAR_GEN_DET_AMPL_RECOGIDAS rows with B_VISIBLE = 'True'. Twin of DetalleEnvioAmpliado.
 */
public class DetalleRecogidaAmpliado extends Fragment {
    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapter;
    private List<String> grupos, datosRecogida, datosOrigen, datosDestino, datosEconomicos;
    private HashMap<String, List<String>> campos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sin contenedor no hay vista que crear
        if (container == null) {
            return null;
        }

        return inflater.inflate(
                R.layout.detalle_recogida_ampliado, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        expListView = (ExpandableListView) getActivity().findViewById(R.id.elv_recogidas);

        grupos = new ArrayList<String>();
        campos = new HashMap<String, List<String>>();
        datosRecogida = new ArrayList<String>();
        datosOrigen = new ArrayList<String>();
        datosDestino = new ArrayList<String>();
        datosEconomicos = new ArrayList<String>();

        // Index 0..3 holds types 1..4 from getTipoCampo.
        grupos.add("RECOGIDA");
        grupos.add("ORIGEN");
        grupos.add("DESTINO");
        grupos.add("ECONOMICOS");
        campos.put(grupos.get(0), datosRecogida);
        campos.put(grupos.get(1), datosOrigen);
        campos.put(grupos.get(2), datosDestino);
        campos.put(grupos.get(3), datosEconomicos);

        Recogidas recogida = DetalleRecogidaActivity.getRecogida();

        // With no pickup, nothing is queried and the groups stay empty.
        if (recogida != null) {

            PDACliente.getInstanceDBAdapter(getActivity()).open(false);

            Cursor cursor = PDACliente.getInstanceDBAdapter(getActivity()).query("SELECT V_CAMPO, V_DES FROM VAR_GEN_DET_AMPL_RECOGIDAS WHERE B_VISIBLE = 'True'");

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String campo = cursor.getString(cursor.getColumnIndex("V_CAMPO"));
                AddCampo(cursor.getString(cursor.getColumnIndex("V_DES")), recogida.getValorCampo(campo), getTipoCampo(campo));

                cursor.moveToNext();
            }

            cursor.close();

            PDACliente.getInstanceDBAdapter(getActivity()).close();
        }

        listAdapter = new ELVEnviosAdapter(getActivity(), grupos, campos,
                R.layout.detalle_recogida_ampliado_grupos, R.id.elv_recogidas_grupos,
                R.layout.detalle_recogida_ampliado_campos, R.id.elv_recogidas_campo);

        expListView.setAdapter(listAdapter);
        expListView.expandGroup(0);
        expListView.expandGroup(1);
        expListView.expandGroup(2);
        expListView.expandGroup(3);
    }

    // Grupo del campo: 1 recogida, 2 origen, 3 destino, 4 económicos.
    // Flags, amounts (except the weight), packages and notes are economic; the pickup happens at the
    // origin, so its hours, contact person and reference go there. Any other field is the pickup's own.
    private int getTipoCampo(String nombreCampo) {
        if (nombreCampo.startsWith("B_") || (nombreCampo.startsWith("F_") && !nombreCampo.equals(Recogidas.F_PESO))
                || nombreCampo.equals(Recogidas.I_BUL) || nombreCampo.equals(Recogidas.V_OBS))
            return 4;
        if (nombreCampo.endsWith("_ORI") || nombreCampo.startsWith("SD_HORA_REC")
                || nombreCampo.equals(Recogidas.V_PERS_CONTACTO) || nombreCampo.equals(Recogidas.V_REF))
            return 2;
        // V_DES_* are descriptions, not destination fields.
        if (nombreCampo.endsWith("_DES") && !nombreCampo.startsWith("V_DES_"))
            return 3;
        return 1;
    }

    // Example: title "Peso", value "2.5" gives "Peso: 2.5".
    private void AddCampo(String titulo, String valor, int tipo) {
        List<String> datos = (tipo == 2) ? datosOrigen : (tipo == 3) ? datosDestino : (tipo == 4) ? datosEconomicos : datosRecogida;
        datos.add(titulo + ": " + Funciones.isNull(valor, ""));
    }
}
