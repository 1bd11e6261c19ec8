/*
 * Maps a VAR_GEN_COND_ENTREGA row (an integer id, seven message texts and the GUID) onto the
 * Entidad persistence hooks. getAbstractValues and getAbstractFields name the same nine columns in
 * the same order. getAbstractWhere selects by GUID, and getAbstractTable names the table. Every
 * getter and setter stores or returns its field unchanged; no message is validated or formatted
 * here, and the class runs no queries of its own.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class VarGenCondEntrega extends Entidad {

    public static final String TABLE = "VAR_GEN_COND_ENTREGA";
    public static final String I_ID = "I_ID";
    public static final String V_MENS_GENERAL = "V_MENS_GENERAL";
    public static final String V_MENS_ACUSE = "V_MENS_ACUSE";
    public static final String V_MENS_RETORNO = "V_MENS_RETORNO";
    public static final String V_MENS_ANTICIPO = "V_MENS_ANTICIPO";
    public static final String V_MENS_COB_CLI = "V_MENS_COB_CLI";
    public static final String V_MENS_REEMBOLSO = "V_MENS_REEMBOLSO";
    public static final String V_MENS_PORTE_DEB = "V_MENS_PORTE_DEB";

    /**
     * iId is a primitive int, so an instance whose id was never set holds 0, and getAbstractValues
     * puts 0 into I_ID rather than leaving it null.
     */
    private int iId;
    /**
     * The seven message fields start as null, and ContentValues accepts null, so unset messages
     * are put as null entries.
     */
    private String vMensGeneral;
    private String vMensAcuse;
    private String vMensRetorno;
    private String vMensAnticipo;
    private String vMensCobCli;
    private String vMensReembolso;
    private String vMensPorteDeb;

    public int getiId() {
        return iId;
    }
    public void setiId(int iId) {
        this.iId = iId;
    }
    public String getvMensGeneral() {
        return vMensGeneral;
    }
    public void setvMensGeneral(String vMensGeneral) {
        this.vMensGeneral = vMensGeneral;
    }
    public String getvMensAcuse() {
        return vMensAcuse;
    }
    public void setvMensAcuse(String vMensAcuse) {
        this.vMensAcuse = vMensAcuse;
    }
    public String getvMensRetorno() {
        return vMensRetorno;
    }
    public void setvMensRetorno(String vMensRetorno) {
        this.vMensRetorno = vMensRetorno;
    }
    public String getvMensAnticipo() {
        return vMensAnticipo;
    }
    public void setvMensAnticipo(String vMensAnticipo) {
        this.vMensAnticipo = vMensAnticipo;
    }
    public String getvMensCobCli() {
        return vMensCobCli;
    }
    public void setvMensCobCli(String vMensCobCli) {
        this.vMensCobCli = vMensCobCli;
    }
    public String getvMensReembolso() {
        return vMensReembolso;
    }
    public void setvMensReembolso(String vMensReembolso) {
        this.vMensReembolso = vMensReembolso;
    }
    public String getvMensPorteDeb() {
        return vMensPorteDeb;
    }
    public void setvMensPorteDeb(String vMensPorteDeb) {
        this.vMensPorteDeb = vMensPorteDeb;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues initialValues = new ContentValues();
        // I_ID is stored as an ordinary column value and is not part of the where clause.
        initialValues.put(I_ID, getiId());
        initialValues.put(V_MENS_GENERAL, getvMensGeneral());
        initialValues.put(V_MENS_ACUSE, getvMensAcuse());
        initialValues.put(V_MENS_RETORNO, getvMensRetorno());
        initialValues.put(V_MENS_ANTICIPO, getvMensAnticipo());
        initialValues.put(V_MENS_COB_CLI, getvMensCobCli());
        initialValues.put(V_MENS_REEMBOLSO, getvMensReembolso());
        initialValues.put(V_MENS_PORTE_DEB, getvMensPorteDeb());
        initialValues.put(Entidad.U_GUID, getuGuid());
        return initialValues;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractFields()
     */
    @Override
    protected String[] getAbstractFields() {
        // The order matches getAbstractValues. A new message column needs a constant above, a
        // field, a put in getAbstractValues and an entry here.
        String[] fields = {I_ID, V_MENS_GENERAL, V_MENS_ACUSE, V_MENS_RETORNO,
        				V_MENS_ANTICIPO, V_MENS_COB_CLI, V_MENS_REEMBOLSO, V_MENS_PORTE_DEB,
        				U_GUID};
        return fields;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractWhere()
     */
    @Override
    protected String getAbstractWhere() {
        // Rows are matched on U_GUID with LIKE and no wildcards of its own, so I_ID plays no part
        // in locating the row.
        return U_GUID+" like '"+getuGuid()+"'";
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractTable()
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
