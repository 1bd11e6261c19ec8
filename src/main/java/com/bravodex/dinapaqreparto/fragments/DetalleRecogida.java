/*
 * Shows the pickup held statically by DetalleRecogidaActivity in a fixed form of check boxes and
 * text views. onActivityCreated first binds every view through the activity with getCampos and
 * only then fills them with setValuesCampos, since filling uses the bound fields. Amounts get a
 * euro suffix, weight a kilogram suffix, and four time slots are joined into one text; without a
 * pickup every view is cleared. Tapping the pickup code copies it to the clipboard and shows a
 * toast.
 */
package com.bravodex.dinapaqreparto.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DetalleRecogidaActivity;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.TipoEstados;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.Locale;

public class DetalleRecogida extends Fragment {

    private CheckBox cb_sabado, cb_kms, cb_acuse, cb_retorno;
    /**
     * tv_destinos is declared but never bound in getCampos, so it stays null.
     */
    private TextView tv_remitente, tv_recogida, tv_estado, tv_horario, tv_tipo_serv, tv_pcontacto, tv_observaciones, tv_kilos, tv_valor, tv_anticipo, tv_reembolso, tv_destinos,tv_transito;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment

        // Sin contenedor no hay vista que crear
        if (container == null) {
            return null;
        }

        return inflater.inflate(
                R.layout.detalle_recogida, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtenemos los campos
        getCampos();

        // Rellenamos los campos
        setValuesCampos();

    }

    private void getCampos() {

        cb_kms = (CheckBox)getActivity().findViewById(R.id.cb_detalle_recogida_kms);
        cb_sabado = (CheckBox)getActivity().findViewById(R.id.cb_detalle_recogida_sabado);
        cb_acuse = (CheckBox)getActivity().findViewById(R.id.cb_detalle_recogida_acuse);
        cb_retorno = (CheckBox)getActivity().findViewById(R.id.cb_detalle_recogida_retorno);

        // The check boxes only display flags; making them non-clickable stops the user from
        // toggling them.
        cb_sabado.setClickable(false);
        cb_kms.setClickable(false);
        cb_acuse.setClickable(false);
        cb_retorno.setClickable(false);

        tv_remitente = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_remitente);
        tv_recogida = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_recogida);
        tv_estado = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_estado);
        tv_horario = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_horario);
        tv_tipo_serv = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_tipo_servicio);
        tv_pcontacto = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_pcontacto);
        tv_observaciones = (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_observaciones);
        tv_kilos = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_kilos);
        tv_valor = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_valor);
        tv_anticipo = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_anticipo);
        tv_reembolso = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_reembolso);
        tv_transito= (TextView)getActivity().findViewById(R.id.tv_detalle_recogida_transito);

        // The listener reads the text at tap time, so it copies whatever code setValuesCampos last
        // wrote, an empty string when there is no pickup.
        tv_recogida.setOnClickListener(copiaCodRecogidaToClipBoard());
    }

    private void setValuesCampos() {

        DetalleRecogidaActivity detalleRecogidaActivity = (DetalleRecogidaActivity) getActivity();

        // Pickup shared statically by DetalleRecogidaActivity; null leads to the cleared form in
        // the else branch.
        Recogidas recogida = DetalleRecogidaActivity.getRecogida();

        if(recogida != null) {

            cb_sabado.setChecked(recogida.isbSabado());

            cb_kms.setChecked(recogida.isbAutKm());

            cb_acuse.setChecked(recogida.isbAcuse());

            cb_retorno.setChecked(recogida.isbRetorno());

            // Each amount becomes FloatToStr's text, a space and the euro symbol string resource.
            this.tv_anticipo.setText(
                    Funciones.FloatToStr(recogida.getfAnticipo())
                            .concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
            this.tv_valor.setText(
                    Funciones.FloatToStr(recogida.getfValor())
                            .concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
            this.tv_reembolso.setText(
                    Funciones.FloatToStr(recogida.getfReembolso())
                            .concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
            // Only a strictly positive advance turns dark red; zero or negative keeps the layout's
            // color.
            if (recogida.getfAnticipo() > 0)
                this.tv_anticipo.setTextColor(getResources().getColor(R.color.rojo_oscuro));

            this.tv_remitente.setText(recogida.getDireccionRemitente());

            this.tv_recogida.setText(recogida.getvCod());

            this.tv_estado.setText(TipoEstados.getDescripcion(recogida.getvCodTipoEst(), getActivity()));

            this.tv_kilos.setText(
                    Funciones.FloatToStr(recogida.getfPeso())
                            .concat(" ").concat(getResources().getString(R.string.simbolo_kg)));

            this.tv_observaciones.setText(recogida.getvObs());

            // The schedule text is built in four appends, each missing time shown as 00:00. With
            // 08:00, 13:00, 15:00 and 19:00 it reads "08:00 - 13:00  15:00 - 19:00"; with both
            // afternoon times null it reads "08:00 - 13:00 - 00:00 - 00:00".
            if (recogida.getSdHoraRecIni() != null)
                this.tv_horario.setText(recogida.getSdHoraRecIni());
            else
                this.tv_horario.setText("00:00");

            if (recogida.getSdHoraRecFin() != null)
                this.tv_horario.setText(
                        this.tv_horario.getText().toString().concat(" - ").concat(recogida.getSdHoraRecFin()));
            else
                this.tv_horario.setText(
                        this.tv_horario.getText().toString().concat(" - ").concat("00:00"));

            // A present afternoon start is joined with two spaces, but a missing one appends " -
            // 00:00" instead.
            if (recogida.getSdHoraRecIniTarde() != null)
                this.tv_horario.setText(
                        this.tv_horario.getText().toString().concat("  ").concat(recogida.getSdHoraRecIniTarde()));
            else
                this.tv_horario.setText(
                        this.tv_horario.getText().toString().concat(" - ").concat("00:00"));

            if (recogida.getSdHoraRecFinTarde() != null)
                this.tv_horario.setText(
                        this.tv_horario.getText().toString().concat(" - ").concat(recogida.getSdHoraRecFinTarde()));
            else
                this.tv_horario.setText(
                        this.tv_horario.getText().toString().concat(" - ").concat("00:00"));

            // Only the exact code "N" shows NACIONAL; every other value shows LOCAL.
            if (recogida.getvTipoTrans().equals("N")){
                this.tv_transito.setText("NACIONAL");
            }
            else{
                this.tv_transito.setText("LOCAL");
            }

            this.tv_tipo_serv.setText(recogida.getvDesTipoServ());

            this.tv_pcontacto.setText(recogida.getvPersContacto());
        } else {
            // Every bound view is reset to unchecked or empty text.
            cb_sabado.setChecked(false);
            cb_kms.setChecked(false);
            cb_acuse.setChecked(false);
            cb_retorno.setChecked(false);
            this.tv_anticipo.setText("");
            this.tv_remitente.setText("");
            this.tv_recogida.setText("");
            this.tv_estado.setText("");
            this.tv_kilos.setText("");
            this.tv_observaciones.setText("");
            this.tv_horario.setText("");
            this.tv_tipo_serv.setText("");
            this.tv_pcontacto.setText("");
            this.tv_valor.setText("");
            this.tv_reembolso.setText("");
            // tv_destinos no se enlaza con ninguna vista
            if (this.tv_destinos != null)
                this.tv_destinos.setText("");
            this.tv_transito.setText("");

        }
    }
    /**
     * Builds the tap handler for the pickup code: the clip is labelled with the R.string.recogida
     * text, and the toast fills the toClipBoardCodigo format string with the copied code using the
     * default locale.
     */
    private View.OnClickListener copiaCodRecogidaToClipBoard(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getActivity().getResources().getString(R.string.recogida), tv_recogida.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), String.format(Locale.getDefault(), getResources().getString(R.string.toClipBoardCodigo), tv_recogida.getText().toString()), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
