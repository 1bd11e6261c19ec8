/*
 * Maps a TIPO_ESTADOS row (a code, a description and a GUID) onto the persistence hooks of
 * Entidad, and offers a static lookup of a description by code. The four overrides supply the
 * column values, the column list, a where clause matching the GUID and the table name.
 * getDescripcion opens the shared database adapter, runs one query and reads the first row. It
 * then closes the cursor and the adapter in finally, returning an empty string when anything
 * throws.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.LogManager;

public class TipoEstados extends Entidad {

    public static final String TABLE = "TIPO_ESTADOS";
    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";

    private String vCod;
    private String vDes;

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

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractValues()
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(V_COD, getvCod());
        initialValues.put(V_DES, getvDes());
        initialValues.put(Entidad.U_GUID, getuGuid());
        return initialValues;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractFields()
     */
    @Override
    protected String[] getAbstractFields() {
        String[] fields = {V_COD,V_DES,U_GUID};
        return fields;
    }

    /* (non-Javadoc)
     * @see com.bravodex.dinapaqreparto.entidades.Entidad#getAbstractWhere()
     */
    @Override
    protected String getAbstractWhere() {
        // Rows are picked by GUID using LIKE with no wildcards added, so this acts as an equality
        // test unless the GUID itself holds % or _.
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
     * Devuelve la descripcion del tipo de estado con el codigo dado, o "" si no existe.
     */
    public static String getDescripcion(String vCod, Context ctx){
        LogManager.getInstance().logInfo("Obteniendo la descripcion del tipo de estado");
        String descripcion = "";
        Cursor cursor = null;
        try{
            // The adapter is opened here before the query, and the finally block closes it again
            // whether or not the query succeeded.
            PDACliente.getInstanceDBAdapter(ctx).open(false);

            // Se duplican las comillas simples para que el codigo no rompa la consulta
            String codigo = vCod == null ? null : vCod.replace("'", "''");
            // A null code becomes the literal text 'null' in the query. Because the match uses
            // LIKE, any % or _ inside the code still act as wildcards.
            String sql = "Select V_DES from TIPO_ESTADOS where V_COD like '"+codigo+"'";
            cursor = PDACliente.getInstanceDBAdapter(ctx).query(sql);
            if(cursor != null && cursor.getCount()>0){
                // Only the first matching row is read; any further matches are ignored.
                cursor.moveToFirst();
                descripcion = cursor.getString(cursor.getColumnIndex("V_DES"));
            }else{
                descripcion = "";
            }

        }catch(Exception ex){
            LogManager.getInstance().logError("No se ha podido obtener la descripcion del tipo de estado", ex);
        }finally{
            try{
                if(cursor != null){
                    cursor.close();
                }
                PDACliente.getInstanceDBAdapter(ctx).close();
            }catch(Exception ex1){
                // A failure while closing is only logged, so the description found so far is still
                // returned.
                LogManager.getInstance().logError("", ex1);
            }
        }
        return descripcion;
    }
}
