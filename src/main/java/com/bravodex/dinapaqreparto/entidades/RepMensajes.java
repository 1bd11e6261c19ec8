package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.Funciones;

/**
 * One row of REP_MENSAJES, found by uGuid.
 */
public class RepMensajes extends Entidad {

    private String vMensaje;
	private boolean bLeido;
	private String dFecHoraAlta;
    public String vCodUsuAlta;
    public String vNomUsuAlta;
	
	public static final String TABLE = "REP_MENSAJES";
	
    public static final String V_MENSAJE = "V_MENSAJE";
    public static final String B_LEIDO = "B_LEIDO";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public static final String V_COD_USU_ALTA = "V_COD_USU_ALTA";
    public static final String V_NOM_USU_ALTA = "V_NOM_USU_ALTA";

    /**
     * dFecHoraAlta is left null here, unlike the other text fields.
     */
    public RepMensajes(){
        this.vMensaje = "";
        this.bLeido = false;
        this.vCodUsuAlta = "";
        this.vNomUsuAlta = "";
    }

	public RepMensajes(String uGuid, String vMensaje, boolean bLeido,
			String dFecHoraAlta,String vCodUsuAlta,String vNomUsuAlta) {
		super();
        this.vMensaje = vMensaje;
		this.bLeido = bLeido;
		this.dFecHoraAlta = dFecHoraAlta;
        this.vCodUsuAlta = vCodUsuAlta;
        this.vNomUsuAlta = vNomUsuAlta;
		this.uGuid = uGuid;
	}

    public String getvMensaje() {
        return vMensaje;
    }

    public void setvMensaje(String vMensaje) {
        this.vMensaje = vMensaje;
    }

    public boolean isbLeido() {
		return bLeido;
	}

	public void setbLeido(boolean bLeido) {
		this.bLeido = bLeido;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

    public String getvCodUsuAlta() {
        return vCodUsuAlta;
    }

    public void setvCodUsuAlta(String vCodUsuAlta) {
        this.vCodUsuAlta = vCodUsuAlta;
    }

    public String getvNomUsuAlta() {
        return vNomUsuAlta;
    }

    public void setvNomUsuAlta(String vNomUsuAlta) {
        this.vNomUsuAlta = vNomUsuAlta;
    }

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues cValues = new ContentValues();
        cValues.put(V_MENSAJE, getvMensaje());
        // The boolean is stored as 1 or 0, which contadorMensajesSinLeer tests with B_LEIDO = 0.
        cValues.put(B_LEIDO, isbLeido());
        cValues.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
        cValues.put(V_COD_USU_ALTA, getvCodUsuAlta());
        cValues.put(V_NOM_USU_ALTA, getvNomUsuAlta());
        cValues.put(U_GUID, getuGuid());

		return cValues;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] fields = {V_MENSAJE, B_LEIDO, D_FEC_HORA_ALTA, V_COD_USU_ALTA, V_NOM_USU_ALTA, U_GUID};
		return fields;
	}
	
	@Override
	protected String getAbstractWhere() {
		 
		return U_GUID+" like '"+ this.getuGuid() + "'" ; 
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

    /**
     * D_FEC_HORA_ALTA is stored as MM/dd/yyyy text. This rearranges it as yyyyMMdd, so that it
     * compares in date order with a date written that way. prefijo is the table alias with its
     * dot, or "".
     */
    public static String getFechaAltaOrdenable(String prefijo){
        String columna = prefijo + D_FEC_HORA_ALTA;
        return "substr(" + columna + ",7,4)||substr(" + columna + ",1,2)||substr(" + columna + ",4,2)";
    }

    /**
     * The cutoff compares in date order. The <= also removes messages exactly eight days old.
     */
    public static String getWhereDelete(){
        // Messages older than 8 days
        return getFechaAltaOrdenable("") + " <= '"
                + Funciones.dateToString(Funciones.restarDiasFecha(Funciones.getFechaHoy(),8), "yyyyMMdd")+"'";
    }

    /**
     * Opens the shared adapter and always closes it before returning, so callers must not expect
     * it to stay open. Returns 0 when the query yields no cursor.
     */
    public static int contadorMensajesSinLeer(Context context){

        // Unread messages from today that have not yet been marked as read for sync
        String sql = "" ;
        sql += "Select " + U_GUID + " from " + TABLE + " R ";
        String fechaContador =  Funciones.dateToString(Funciones.getFechaHoy(),"yyyyMMdd");
        // The stored MM/dd/yyyy text is rearranged as yyyyMMdd and compared with today's date.
        sql += "where " + getFechaAltaOrdenable("R.") + " >= '" + fechaContador + "' and ";
        sql += "(R."+B_LEIDO+" = 0 and ";
        sql += "not exists (Select "+ SincMensajesLeidos.U_GUID +" from SINC_MENSAJES_LEIDOS S where S."+SincMensajesLeidos.U_GUID+" = R." + U_GUID + ")) ";
        int num = 0;
        PDACliente.getInstanceDBAdapter(context).openForThread(false);
        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and the count stays 0.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                num++;
                cursor.moveToNext();
            }
            cursor.close();
        }
        PDACliente.getInstanceDBAdapter(context).close();

        return num;
    }

}
