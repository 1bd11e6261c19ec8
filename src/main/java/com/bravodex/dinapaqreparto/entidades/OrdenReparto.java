/*
 * Holds one delivery-order row, made of a guid, an order number, a date string and a shipment
 * code, and converts it two ways. The Parcel methods and CREATOR let Android pass the object
 * between components. The overridden Entidad methods supply the table name, the column list, the
 * column values and a guid filter for storage. getWhereDelete builds a filter for rows dated
 * before today.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.bravodex.dinapaqreparto.utils.Funciones;

public class OrdenReparto extends Entidad implements Parcelable {
	
	private int iOrden;
	private String dFecha;
    private String vCodEnvio;
	
	public static final String TABLE = "ORDEN_REPARTO";
	
	public static final String I_ORDEN = "I_ORDEN";
    public static final String D_FECHA = "D_FECHA";
    public static final String V_COD_ENVIO = "V_COD_ENVIO";

	public OrdenReparto(String uGuid, int iOrden, String dFecha, String vCodEnvio) {
		super();
		this.uGuid = uGuid;
		this.iOrden = iOrden;
		this.dFecha = dFecha;
        this.vCodEnvio = vCodEnvio;
	}

	/**
	 * Starts with empty strings and zero instead of nulls, so getAbstractValues puts "" rather
	 * than null for a fresh object.
	 */
	public OrdenReparto() {
		uGuid = "";
		iOrden = 0;
		dFecha = "";
        vCodEnvio = "";
	}

	public int getiOrden() {
		return iOrden;
	}

	public void setiOrden(int iOrden) {
		this.iOrden = iOrden;
	}

	public String getdFecha() {
		return dFecha;
	}

	public void setdFecha(String dFecha) {
		this.dFecha = dFecha;
	}

    /**
     * The read order of int, guid, date, code must match writeToParcel exactly; reordering either
     * side shifts every field read after the change.
     */
    public void readFromParcel(Parcel in) {
        iOrden = in.readInt();
        uGuid = in.readString();
        dFecha = in.readString();
        vCodEnvio = in.readString();
    }

    public OrdenReparto(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iOrden);
        dest.writeString(uGuid);
        dest.writeString(dFecha);
        dest.writeString(vCodEnvio);
	}

    public static final Parcelable.Creator<OrdenReparto> CREATOR = new Parcelable.Creator<OrdenReparto>() {

        public OrdenReparto createFromParcel(Parcel in) {
            return new OrdenReparto(in);
        }

        public OrdenReparto[] newArray(int size) {
            return new OrdenReparto[size];
        }
    };

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues cValues = new ContentValues();
        cValues.put(I_ORDEN, getiOrden());
        cValues.put(U_GUID, getuGuid());
        cValues.put(D_FECHA, getdFecha());
        cValues.put(V_COD_ENVIO, getvCodEnvio());
        
        
		return cValues;
	}

	@Override
	protected String[] getAbstractFields() {
		// Names the same four columns that getAbstractValues fills.
		String[] fields = {I_ORDEN, U_GUID, D_FECHA, V_COD_ENVIO};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		 
		// Quotes the guid inside a LIKE, so guid abc gives U_GUID like 'abc'. SQLite LIKE ignores
		// ASCII case, and any % or _ in the guid acts as a wildcard.
		return U_GUID+" like '"+ this.getuGuid() + "'" ; 
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
		
    /**
     * Builds the purge condition: rows whose D_FECHA (stored as dd/MM/yyyy) falls before today,
     * compared as yyyyMMdd so the order is chronological.
     */
    public static String getWhereDelete(){
        // substr is 1-based: characters 7-10 give the year, 4-5 the month and 1-2 the day. Both
        // sides are eight zero-padded digits, so a text comparison orders them by date. The strict
        // < keeps rows dated today.
        return "substr(" + D_FECHA + ",7,4)||substr(" + D_FECHA + ",4,2)||substr(" + D_FECHA + ",1,2) < '"
                + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd")+"'";
    }

    public String getvCodEnvio() {
        return vCodEnvio;
    }

    public void setvCodEnvio(String vCodEnvio) {
        this.vCodEnvio = vCodEnvio;
    }
}
