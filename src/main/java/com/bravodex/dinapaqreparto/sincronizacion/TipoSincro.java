/*
 * Base for the sync exporters. Subclasses assign dbAdapter in their constructors and fill uGuid
 * and dFec for each row. The public getSincro, getNodos and getFormatXml delegate directly to the
 * matching abstract methods that each subclass implements.
 */
package com.bravodex.dinapaqreparto.sincronizacion;

import com.bravodex.dinapaqreparto.adapters.DBAdapter;

import java.util.List;

public abstract class TipoSincro
{
    protected DBAdapter dbAdapter;

    /**
     * Shared per-row state that subclass readers write just before getFormatXml renders it.
     */
    private String uGuid;
    private String dFec;

    public String getuGuid() {
        return uGuid;
    }

    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }

    public String getdFec() {
        return dFec;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public String getSincro()
    {
        return abstractGetSincro();
    }

    public List<String> getNodos()
    {
        return  abstractGetNodos();
    }

    public String getFormatXml()
    {
        return  abstractGetXml();
    }

    protected abstract String abstractGetSincro();
    protected abstract List<String> abstractGetNodos();
    protected abstract String abstractGetXml();
}
