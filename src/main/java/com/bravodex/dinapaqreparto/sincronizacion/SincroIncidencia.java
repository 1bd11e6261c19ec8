/*
 * Holds the file name, observation and encoded image shared by incidence sync types, and trims the
 * name and observation as they are read.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import java.util.List;

public class SincroIncidencia extends TipoSincro {
    public static final String T_IMAGEN = "T_IMAGEN";
    private String vNomFic;
    private String vObs;
    private String tImagen;

    public String getvNomFic() {
        // The trim writes back to the field, so it persists; a 40-character name comes back as its
        // first 29 characters, while a 30-character name is kept whole.
        if (vNomFic != null && !vNomFic.isEmpty() &&
                vNomFic.length() > 30) {
            vNomFic = vNomFic.substring(0, 29);
        }
        return vNomFic;
    }

    public void setvNomFic(String vNomFic) {
        this.vNomFic = vNomFic;
    }

    public String getvObs() {
        if (vObs != null && !vObs.isEmpty() &&
                vObs.length() > 250) {
            vObs = vObs.substring(0, 249);
        }
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    @Override
    protected List<String> abstractGetNodos() {
        return null;
    }

    @Override
    protected String abstractGetSincro() {
        return null;
    }

    @Override
    protected String abstractGetXml() {
        return null;
    }


}
