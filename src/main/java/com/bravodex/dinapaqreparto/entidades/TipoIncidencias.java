/*
 * Maps a TIPO_INCIDENCIAS row for Entidad: a code and a description, three boolean flags, an
 * applicability string and the GUID. getAbstractValues and getAbstractFields list the same seven
 * columns in the same order. getAbstractWhere selects the row by GUID, and getAbstractTable names
 * the table. The class performs no queries itself.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;

public class TipoIncidencias extends Entidad {

    public static final String TABLE = "TIPO_INCIDENCIAS";
    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";
    public static final String B_ACTIVA = "B_ACTIVA";
    public static final String V_APLICABLE = "V_APLICABLE";
    public static final String B_REQUIERE_FOTO = "B_REQUIERE_FOTO";
    public static final String B_ASIG_REP = "B_ASIG_REP";

    /**
     * Single-letter codes E, R and A offered to callers. Nothing in this class compares vAplicable
     * or any other field with them, and setvAplicable accepts any string.
     */
    public static final String TIPO_ENVIOS = "E";
    public static final String TIPO_RECOGIDAS = "R";
    public static final String TIPO_AMBOS = "A";

    private String vCod;
    private String vDes;
    /**
     * The boolean fields default to false, so an instance that was never given a flag persists
     * false for it.
     */
    private boolean bActiva;
    private String vAplicable;
    private boolean bRequiereFoto;
    private boolean bAsigRep;

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvDes() {
        return vDes;
    }

    public void setvDes(String vDes) {
        this.vDes = vDes;
    }

    public boolean isbActiva() {
        return bActiva;
    }

    public void setbActiva(boolean bActiva) {
        this.bActiva = bActiva;
    }

    public String getvAplicable() {
        return vAplicable;
    }

    public void setvAplicable(String vAplicable) {
        this.vAplicable = vAplicable;
    }

    public boolean isbRequiereFoto() {
        return bRequiereFoto;
    }

    public void setbRequiereFoto(boolean bRequiereFoto) {
        this.bRequiereFoto = bRequiereFoto;
    }

    public boolean isbAsigRep() {
        return bAsigRep;
    }

    public void setbAsigRep(boolean bAsigRep) {
        this.bAsigRep = bAsigRep;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(V_COD, getvCod());
        initialValues.put(V_DES, getvDes());
        // Booleans go into ContentValues as Boolean objects; how they are stored in the column is
        // left to the database layer.
        initialValues.put(B_ACTIVA, isbActiva());
        initialValues.put(V_APLICABLE, getvAplicable());
        initialValues.put(B_REQUIERE_FOTO, isbRequiereFoto());
        initialValues.put(B_ASIG_REP, isbAsigRep());
        initialValues.put(Entidad.U_GUID, getuGuid());
        return initialValues;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractFields()
     */
    @Override
    protected String[] getAbstractFields() {
        // When a column is added, this list and getAbstractValues must be extended together so
        // both keep naming the same fields.
        String[] fields = {V_COD,V_DES,B_ACTIVA,V_APLICABLE,B_REQUIERE_FOTO,B_ASIG_REP,U_GUID};
        return fields;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractWhere()
     */
    @Override
    protected String getAbstractWhere() {
        // The GUID alone identifies the row; V_COD plays no part in the match.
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
