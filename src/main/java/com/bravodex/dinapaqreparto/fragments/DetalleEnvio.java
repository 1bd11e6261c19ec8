/*
 * Builds the shipment summary page in two steps once the activity exists: getCampos binds and
 * configures every widget, then setValuesCampos fills them or, with no shipment, blanks them all.
 * Money fields go through importe as a number plus the euro symbol, and the total is computed here
 * rather than read. The shipment code view doubles as a copy button whose listener reads the text
 * on screen at tap time.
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
import com.bravodex.dinapaqreparto.DetalleEnvioActivity;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.TipoEstados;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.Locale;

/**
 * Read-only detail of the current shipment, taken from DetalleEnvioActivity.getEnvio(). Twin of
 * DetalleRecogida.
 */
public class DetalleEnvio extends Fragment {

    /**
     * Bound in getCampos; null until onActivityCreated runs.
     */
    private CheckBox cb_acuse, cb_gest_destino, cb_retorno, cb_sabado;
    private TextView tv_envio, tv_destinatario, tv_estado, tv_horario, tv_tipo_serv, tv_pcontacto, tv_observaciones, tv_kilos, tv_valor, tv_anticipo, tv_reembolso, tv_portes_debidos, tv_cobro_cuenta_cli, tv_total, tv_bultos, tv_transito;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sin contenedor no hay vista que crear
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(
                R.layout.detalle_envio, container, false);
    }

    /**
     * getCampos must run before setValuesCampos, which dereferences every field getCampos binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtenemos los campos
        getCampos();

        // Rellenamos los campos
        setValuesCampos();
    }

    /**
     * Views are found through the activity, so this needs the fragment view attached.
     */
    private void getCampos() {

        // findViewById searches the whole activity, so these ids must not also appear in another
        // layout shown in the same activity.
        cb_acuse = (CheckBox) getActivity().findViewById(R.id.cb_detalle_envio_acuse);
        cb_gest_destino = (CheckBox) getActivity().findViewById(R.id.cb_detalle_envio_gest_destino);
        cb_retorno = (CheckBox) getActivity().findViewById(R.id.cb_detalle_envio_retorno);
        cb_sabado = (CheckBox) getActivity().findViewById(R.id.cb_detalle_envio_sabado);

        // The checkboxes only display flags.
        cb_acuse.setClickable(false);
        cb_gest_destino.setClickable(false);
        cb_retorno.setClickable(false);
        cb_sabado.setClickable(false);

        tv_envio = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_envio);
        tv_destinatario = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_destinatario);
        tv_estado = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_estado);
        tv_horario = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_horario);
        tv_tipo_serv = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_tipo_servicio);
        tv_pcontacto = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_pcontacto);
        tv_observaciones = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_observaciones);
        tv_kilos = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_kilos);
        tv_valor = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_valor);
        tv_anticipo = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_anticipo);
        tv_reembolso = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_reembolso);
        tv_portes_debidos = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_portes_debidos);
        tv_cobro_cuenta_cli = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_cobro_cuenta_cli);
        tv_total = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_total);
        tv_bultos = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_bultos);
        tv_transito = (TextView) getActivity().findViewById(R.id.tv_detalle_envio_transito);

        // Tapping the shipment code copies it.
        tv_envio.setOnClickListener(copiaCodEnvioToClipBoard());
    }

    /**
     * Formats as FloatToStr text, a space, then the simbolo_euro string; used for the five amounts
     * and the total.
     */
    private String importe(float valor) {
        return Funciones.FloatToStr(valor).concat(" ").concat(getResources().getString(R.string.simbolo_euro));
    }

    private void setValuesCampos() {

        // Read through a static method of the activity, not from this fragment's arguments.
        Envios envio = DetalleEnvioActivity.getEnvio();

        if (envio != null) {
            cb_acuse.setChecked(envio.isbAcuse());
            cb_gest_destino.setChecked(envio.isbGestDes());
            cb_retorno.setChecked(envio.isbRetorno());
            cb_sabado.setChecked(envio.isbSabado());

            // Five amounts go through importe. The total below adds four of them and leaves out
            // fValor: reembolso 10, anticipo 5, cobro cliente 2 and portes 3 give 20 whatever
            // fValor is.
            this.tv_valor.setText(importe(envio.getfValor()));
            this.tv_anticipo.setText(importe(envio.getfAnticipo()));
            this.tv_reembolso.setText(importe(envio.getfReembolso()));
            this.tv_portes_debidos.setText(importe(envio.getfPorteDeb()));
            this.tv_cobro_cuenta_cli.setText(importe(envio.getfCobCli()));
            // The same sum DetalleEnvioActivity passes on as "cantidad".
            this.tv_total.setText(importe(envio.getfReembolso() + envio.getfAnticipo() + envio.getfCobCli() + envio.getfPorteDeb()));
            // Only a positive advance is highlighted.
            if (envio.getfAnticipo() > 0)
                this.tv_anticipo.setTextColor(getResources().getColor(R.color.rojo_oscuro));

            // The clipboard listener copies whatever this view shows when tapped, so it copies
            // this code.
            this.tv_envio.setText(envio.getCodEnvio());
            this.tv_destinatario.setText(envio.getDireccionDestinatario());
            // The state code is turned into its description by TipoEstados, with the activity as
            // context.
            this.tv_estado.setText(TipoEstados.getDescripcion(envio.getvCodTipoEst(), getActivity()));
            // Weight uses FloatToStr plus the simbolo_kg string, the same shape as importe.
            this.tv_kilos.setText(
                    Funciones.FloatToStr(envio.getfPeso())
                            .concat(" ").concat(getResources().getString(R.string.simbolo_kg)));
            this.tv_observaciones.setText(envio.getvObs());
            this.tv_horario.setText(envio.getvHorario());
            this.tv_tipo_serv.setText(envio.getvDesTipoServ());
            this.tv_pcontacto.setText(envio.getvPersContacto());
            // Converted to text because setText with an int would treat it as a string resource
            // id.
            this.tv_bultos.setText(Integer.toString(envio.getiBul()));

            // Only "N" shows NACIONAL; any other value shows LOCAL.
            if ("N".equals(envio.getvTipoTrans()))
                this.tv_transito.setText("NACIONAL");
            else
                this.tv_transito.setText("LOCAL");
        } else {
            // Each widget the other branch fills is unchecked or given empty text here, so the
            // page shows no values.
            cb_acuse.setChecked(false);
            cb_gest_destino.setChecked(false);
            cb_retorno.setChecked(false);
            cb_sabado.setChecked(false);
            this.tv_envio.setText("");
            this.tv_destinatario.setText("");
            this.tv_estado.setText("");
            this.tv_horario.setText("");
            this.tv_tipo_serv.setText("");
            this.tv_pcontacto.setText("");
            this.tv_observaciones.setText("");
            this.tv_kilos.setText("");
            this.tv_valor.setText("");
            this.tv_anticipo.setText("");
            this.tv_reembolso.setText("");
            this.tv_portes_debidos.setText("");
            this.tv_cobro_cuenta_cli.setText("");
            this.tv_total.setText("");
            this.tv_bultos.setText("");
            this.tv_transito.setText("");
        }
    }

    /**
     * Copies the code shown, an empty string when there is no shipment.
     */
    private View.OnClickListener copiaCodEnvioToClipBoard() {
        // A new listener per call that reads tv_envio only when tapped, not when created.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is called at tap time, so the fragment must still be attached.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the envio string resource; the copied text is the code on
                // screen.
                ClipData clip = ClipData.newPlainText(getActivity().getResources().getString(R.string.envio), tv_envio.getText().toString());
                clipboard.setPrimaryClip(clip);
                // toClipBoardCodigo is a format string filled with the copied code, formatted in
                // the default locale.
                Toast.makeText(getActivity(), String.format(Locale.getDefault(), getResources().getString(R.string.toClipBoardCodigo), tv_envio.getText().toString()), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
