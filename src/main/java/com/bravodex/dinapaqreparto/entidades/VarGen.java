/*
 * Maps a VAR_GEN name/value row for Entidad and offers a static lookup of a value by name. The
 * overrides supply the three columns, a GUID-based where clause and the table name.
 * getCodTipoEstado opens the shared adapter, queries V_VALOR for the given name and returns the
 * first match. It closes the cursor and the adapter in finally. It returns an empty string when no
 * row matches or any step throws.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.LogManager;

public class VarGen extends Entidad {

    public static final String TABLE = "VAR_GEN";
    public static final String V_NOM = "V_NOM";
    public static final String V_VALOR = "V_VALOR";

    private String vNom;
    private String vValor;

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public String getvValor() {
        return vValor;
    }

    public void setvValor(String vValor) {
        this.vValor = vValor;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(V_NOM, getvNom());
        initialValues.put(V_VALOR, getvValor());
        initialValues.put(Entidad.U_GUID, getuGuid());
        return initialValues;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractFields()
     */
    @Override
    protected String[] getAbstractFields() {
        String[] fields = {V_NOM,V_VALOR,U_GUID};
        return fields;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractWhere()
     */
    @Override
    protected String getAbstractWhere() {
        return U_GUID+" like '"+getuGuid()+"'";
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractTable()
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Despite its name, this returns V_VALOR for whatever V_NOM is passed. The result stays ""
     * when the query returns no rows, when the cursor is null, or when an exception is caught and
     * logged.
     */
    public static String getCodTipoEstado(String vNom, Context ctx){
        LogManager.getInstance().logInfo("Obteniendo la variable del tipo de estado");
        String valor = "";
        Cursor cursor = null;
        try{
            PDACliente.getInstanceDBAdapter(ctx).open(false);

            // Se duplican las comillas simples para que el nombre no rompa la consulta
            String nombre = vNom == null ? null : vNom.replace("'", "''");
            // The name is matched with LIKE, so % or _ in it act as wildcards, and a null name is
            // searched for as the text 'null'.
            String sql = "Select V_VALOR from VAR_GEN where V_NOM like '"+nombre+"'";
            cursor = PDACliente.getInstanceDBAdapter(ctx).query(sql);
            if(cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();
                valor = cursor.getString(cursor.getColumnIndex("V_VALOR"));
            }

        }catch(Exception ex){
            LogManager.getInstance().logError("No se ha podido obtener la variable del tipo de estado", ex);
        }finally{
            try{
                if(cursor != null){
                    cursor.close();
                }
                // Closing runs after success and failure alike. A failure here is only logged, so
                // the lookup result is still returned.
                PDACliente.getInstanceDBAdapter(ctx).close();
            }catch(Exception ex1){
                LogManager.getInstance().logError("", ex1);
            }
        }
        return valor;
    }
}
