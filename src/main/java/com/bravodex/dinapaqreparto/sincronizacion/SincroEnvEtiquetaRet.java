/*
 * Emits one SINC_ENV_ETIQUETA_RET XML node per row of the return-label table, carrying guid,
 * charge agency, origin agency, delivery note and return label. Each reader copies a row's five
 * columns into this object's fields and then calls the inherited getFormatXml, so the node always
 * reflects the row just read. abstractGetSincro concatenates the nodes into one string, and
 * abstractGetNodos returns a list with one entry per row. An empty table gives empty output, and
 * the cursor and adapter are closed afterwards.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincEnvEtiquetaRet;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnvEtiquetaRet extends TipoSincro {

    public static final String NODE = "SINC_ENV_ETIQUETA_RET";

    /**
     * Values of the current cursor row. Each loop step overwrites all four before formatting.
     */
    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private String vEtiqRet;

    private SincEnvEtiquetaRet entidad;

    /**
     * Constructor
     * @param dbAdapter
     */
    public SincroEnvEtiquetaRet(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincEnvEtiquetaRet();
    }

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public String getvEtiqRet() {
        return vEtiqRet;
    }

    public void setvEtiqRet(String vEtiqRet) {
        this.vEtiqRet = vEtiqRet;
    }

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);

        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        String retorno = "";
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                // Columns are copied as read, without the XML character processing that the
                // delivery sync applies to its text fields.
                setuGuid(c.getString(c.getColumnIndex(SincEnvEtiquetaRet.U_GUID)));
                setvCodAgeCargo(c.getString(c.getColumnIndex("V_COD_AGE_CARGO")));
                setvCodAgeOri(c.getString(c.getColumnIndex("V_COD_AGE_ORI")));
                setvAlbaran(c.getString(c.getColumnIndex("V_ALBARAN")));
                setvEtiqRet(c.getString(c.getColumnIndex("V_ETIQ_RET")));
                retorno += getFormatXml();
            }
        }

        c.close();
        dbAdapter.close();

        return retorno;
    }


    @Override
    protected List<String> abstractGetNodos() {
        List<String> retorno = new ArrayList<>();

        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                // The mapping matches abstractGetSincro column for column. Both must change
                // together.
                setuGuid(c.getString(c.getColumnIndex(SincEnvEtiquetaRet.U_GUID)));
                setvCodAgeCargo(c.getString(c.getColumnIndex("V_COD_AGE_CARGO")));
                setvCodAgeOri(c.getString(c.getColumnIndex("V_COD_AGE_ORI")));
                setvAlbaran(c.getString(c.getColumnIndex("V_ALBARAN")));
                setvEtiqRet(c.getString(c.getColumnIndex("V_ETIQ_RET")));

                retorno.add(getFormatXml());

            }
        }
        c.close();
        dbAdapter.close();

        return retorno;
    }


    @Override
    protected String abstractGetXml() {
        // Every row yields a node because there is no guid check. Guid g2, agencies 01 and 02,
        // note A9 and label L4 render as SINC_ENV_ETIQUETA_RET with V_COD_AGE_CARGO='01'
        // V_COD_AGE_ORI='02' V_ALBARAN='A9' V_ETIQ_RET='L4'. The guid is first passed through
        // reemplazarCadenas with the brace patterns and an empty replacement.
        return "<" + NODE + " "
                + SincEnvEtiquetaRet.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "' "
                + "V_COD_AGE_CARGO='" + getvCodAgeCargo() + "' "
                + "V_COD_AGE_ORI='" + getvCodAgeOri() + "' "
                + "V_ALBARAN='" + getvAlbaran() + "' "
                + "V_ETIQ_RET='" + getvEtiqRet() + "' "
                + "/>";
    }

}
