/*
 * Exports the rows of the SincRecogidasRealizadas table as SINC_RECOGIDAS_REALIZADAS XML elements
 * carrying GUID, V_NOM, V_DNI, V_OBS, I_BUL and D_FEC. Each reader loads a row into the inherited
 * uGuid and dFec and into this class's own fields, then calls getFormatXml to render that state.
 * abstractGetSincro concatenates the elements into one string, and abstractGetNodos keeps them as
 * separate list entries. Both readers open the adapter for the duration of the call and close it
 * before returning.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import android.database.Cursor;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroRecogidasRealizadas extends TipoSincro
{
    public static final String NODE ="SINC_RECOGIDAS_REALIZADAS";

    /**
     * Provides the table and field list for the queries; assigned only in the constructor.
     */
    private SincRecogidasRealizadas entidad;

    private String vNom;
    private String vDni;
    private String vObs;
    /**
     * Read with Cursor.getInt and rendered through string concatenation, so a stored 3 appears as
     * I_BUL='3'.
     */
    private int iBul;

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public String getvDni() {
        return vDni;
    }

    public void setvDni(String vDni) {
        this.vDni = vDni;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public int getiBul() {
        return iBul;
    }

    public void setiBul(int iBul) {
        this.iBul = iBul;
    }

    public SincroRecogidasRealizadas(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasRealizadas();
    }

    @Override
    protected String abstractGetSincro() {
        // Opened per call and closed at the end, so the adapter is not left open between syncs.
        dbAdapter.openForThread(false);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

        String cadena = "";

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasRealizadas.U_GUID)));
                // The three free-text columns pass through Funciones.reemplazarCaracteresXML
                // before being stored; D_FEC and the GUID are stored as read.
                setvDni(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_NOM"))));
                setvObs(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                setiBul(cursor.getInt(cursor.getColumnIndex("I_BUL")));

                // Appended with no separator; with no rows the method returns "".
                cadena+=getFormatXml();

                // siguiente
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();

        return cadena;
    }

    @Override
    protected String abstractGetXml() {
        // The GUID has its '{' and '}' regex matches replaced by empty text; all values, including
        // the integer, are quoted with single quotes.
        return "<"+NODE+" "+SincRecogidasRealizadas.U_GUID+"='"+Funciones.reemplazarCadenas(new String[]{"\\{","\\}"},"",getuGuid())+"' "
                +"V_NOM='"+getvNom()+"' "
                +"V_DNI='"+getvDni()+"' "
                +"V_OBS='"+getvObs()+"' "
                +"I_BUL='"+getiBul()+"' "
                +"D_FEC='"+getdFec()+"' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listaNodos = new ArrayList<String>();

        dbAdapter.openForThread(false);

        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);


        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasRealizadas.U_GUID)));
                setvDni(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_NOM"))));
                setvObs(Funciones.reemplazarCaracteresXML(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                setiBul(cursor.getInt(cursor.getColumnIndex("I_BUL")));

                // Same row loading as abstractGetSincro; each row becomes its own entry, and an
                // empty table gives an empty list.
                listaNodos.add(getFormatXml());

                // siguiente
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();

        return listaNodos;
    }
}
