/*
 * Wraps six image-related sync sections into one SINC_IMAGENES block, in a fixed order:
 * signatures, pickup signatures, delivery incidences, pickup incidences, document captures and
 * pickup document captures. The constructor builds all six children on the same dbAdapter.
 * getSincro output concatenates each child's getSincro inside one wrapper element.
 * abstractGetNodos concatenates each child's node list in the same order. Any wrapping of single
 * nodes is left to the children.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class SincroImagenes extends TipoSincro {

    /**
     * Each child is replaced only through its setter; the next abstractGetSincro or
     * abstractGetNodos call uses the replacement, which need not share this object's dbAdapter.
     */
    private SincroFirmas firmas;
    private SincroFirmasRec firmasRec;
    private SincroEnvIncidencia incidenciasEnvios;
    private SincroRecIncidencia incidenciasRecogidas;
    private SincroDocCap docCaps;
    private SincroDocCapRec docCapsRec;

    public SincroImagenes(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        firmas = new SincroFirmas(dbAdapter);
        firmasRec = new SincroFirmasRec(dbAdapter);
        incidenciasEnvios = new SincroEnvIncidencia(dbAdapter);
        incidenciasRecogidas = new SincroRecIncidencia(dbAdapter);
        docCaps = new SincroDocCap(dbAdapter);
        docCapsRec = new SincroDocCapRec(dbAdapter);

    }

    public SincroFirmas getFirmas() {
        return firmas;
    }

    public void setFirmas(SincroFirmas firmas) {
        this.firmas = firmas;
    }

    public SincroFirmasRec getFirmasRec() {
        return firmasRec;
    }

    public void setFirmasRec(SincroFirmasRec firmasRec) {
        this.firmasRec = firmasRec;
    }

    public SincroEnvIncidencia getIncidenciasEnvios() {
        return incidenciasEnvios;
    }

    public void setIncidenciasEnvios(SincroEnvIncidencia incidenciasEnvios) {
        this.incidenciasEnvios = incidenciasEnvios;
    }

    public SincroRecIncidencia getIncidenciasRecogidas() {
        return incidenciasRecogidas;
    }

    public void setIncidenciasRecogidas(SincroRecIncidencia incidenciasRecogidas) {
        this.incidenciasRecogidas = incidenciasRecogidas;
    }

    public SincroDocCap getDocCaps() {
        return docCaps;
    }

    public void setDocCaps(SincroDocCap docCaps) {
        this.docCaps = docCaps;
    }

    public SincroDocCapRec getDocCapsRec() {
        return docCapsRec;
    }

    public void setDocCapsRec(SincroDocCapRec docCapsRec) {
        this.docCapsRec = docCapsRec;
    }

    @Override
    protected String abstractGetSincro() {
        // The children are appended in the fixed order above, so reordering these lines changes
        // the order of sections inside the wrapper.
        String xml = "<SINC_IMAGENES>";
        xml += firmas.getSincro();
        xml += firmasRec.getSincro();
        xml += incidenciasEnvios.getSincro();
        xml += incidenciasRecogidas.getSincro();
        xml += docCaps.getSincro();
        xml+=docCapsRec.getSincro();
        xml += "</SINC_IMAGENES>";
        return xml;
    }

    @Override
    protected String abstractGetXml() {
        // The children produce all the XML, so this class has no element of its own to render.
        return "";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Nodes are not wrapped here; SincroRecIncidencia, for example, already wraps each of its
        // own nodes in SINC_IMAGENES.
        List<String> nodes = new ArrayList<String>();
        nodes.addAll(firmas.getNodos());
        nodes.addAll(firmasRec.getNodos());
        nodes.addAll(incidenciasEnvios.getNodos());
        nodes.addAll(incidenciasRecogidas.getNodos());
        nodes.addAll(docCaps.getNodos());
        nodes.addAll(docCapsRec.getNodos());
        return nodes;
    }
}
