/*
 * Repartos is a serializable value object for one stop, either a delivery (envio) or a pickup
 * (recogida), and its column-name constants serve as SQL aliases so rows from ENVIOS and RECOGIDAS
 * can be read in one shape. The static methods build raw SQL and run it through the shared adapter
 * from PDACliente to count completed, incident, total and pending stops, and to sum the amounts
 * collected. Their state filters look up a state code by name in VAR_GEN. A row also counts as
 * being in that state when its GUID appears in the matching SINC_* table. getTotalRealizados,
 * getTotalIncidencias and getTotal log any error and return 0.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.Context;
import android.database.Cursor;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.io.File;
import java.io.Serializable;

/**
 * Clase Repartos usada para representar información común entre Recogidas y Envios
 */

public class Repartos implements Serializable {
	
	// Columnas
	public static final String I_ORDEN_REPARTO 		= "I_ORDEN_REPARTO";
	/**
	 * Holds TIPO_ENVIO (0) or TIPO_RECOGIDA (1). contadorRepartos writes these as the literals 1
	 * and 0 in its SELECTs.
	 */
	public static final String I_TIPO 				= "I_TIPO";
	/**
	 * contadorRepartos fills this from V_COD for recogidas and from V_ALBARAN for envios.
	 */
	public static final String V_COD_SERVICIO 		= "V_COD_SERVICIO";
	public static final String V_COD_TIPO_SERV 		= "V_COD_TIPO_SERV";
	public static final String V_DES_TIPO_SERV 		= "V_DES_TIPO_SERV";
    /**
     * In contadorRepartos, V_NOMBRE and the address columns come from the origin fields for
     * recogidas and the destination fields for envios. V_REMITENTE gets the other party's name.
     */
    public static final String V_NOMBRE 			= "V_NOMBRE";
	public static final String V_DIRECCION 			= "V_DIRECCION";
	public static final String V_POBLACION 			= "V_POBLACION";
	public static final String V_C_POSTAL 			= "V_C_POSTAL";
	public static final String V_REMITENTE 			= "V_REMITENTE";
	public static final String I_BULTOS 			= "I_BULTOS";
	public static final String V_HORARIO 			= "V_HORARIO";
	public static final String U_GUID 				= "U_GUID";
	/**
	 * Only envios fill this, from D_FEC_HORA_ASIG_REP. Recogidas select an empty string so both
	 * branches of the union have the same columns.
	 */
	public static final String D_FECHA_HORA_ASIG 	= "D_FECHA_HORA_ASIG";
	public static final String V_TIPO_TRANS			= "V_TIPO_TRANS";
	public static final String V_TLF				= "V_TLF";
	public static final String V_OBS				= "V_OBS";
	
	
	/**
	 * CONSTANTES
	 */
    // Tipos de reparto
	public static final int TIPO_ENVIO = 0; 
	/**
	 * Matches the literal 1 that contadorRepartos selects as I_TIPO for RECOGIDAS rows.
	 */
	public static final int TIPO_RECOGIDA  = 1;
	 
	/**
	 *	ATRIBUTOS
	 */
	private int tipo;
	/**
	 * Service code shown for the stop. For envios it comes from V_ALBARAN, not V_COD.
	 */
	private String codigo;			
	private String codTipoServicio;
	private String desTipoServicio;
	private String nombre;
	private String direccion;
	private String poblacion;
	private String cPostal;
	private String remitente;
	private int bultos;
	private String fechaHoraAsig;
	private String horario;
	/**
	 * The full constructor sets this to false. It is exposed as a boxed Boolean through
	 * getSeleccionado and setSeleccionado.
	 */
	private boolean bSeleccionado;
	private String uGuid;
	private int ordenReparto;
	/**
	 * The full constructor never sets ordenLocalidad through firmaAgrupada and imagen. They keep
	 * their defaults (0, false or null) until their setters are called.
	 */
	private int ordenLocalidad;
	private int ordenDireccion;
	private int posicion;	
	private boolean completadoPob;
	private boolean completadoDir;
	private String guidPob;
	private String guidDir;
	private String tipoTransito;
	private String tlfDes;
	private String obs;
	private String firmaAgrupada;
	/**
	 * java.io.File is Serializable, so the image reference travels with the object when it is
	 * serialized.
	 */
	private File imagen;
	
	/**
	 * CONSTRUCTORES
	 */
	
	

	public Repartos(){
		super();
	}
	
	/**
	 * Constructor no nulo de la clase Repartos
	 * @param tipo
	 * @param codigo
	 * @param codTipoServicio
	 * @param desTipoServicio
	 * @param remitente
	 * @param nombre
	 * @param direccion
	 * @param poblacion
	 * @param cPostal
	 * @param bultos
	 * @param fechaHoraAsig
	 * @param horario
	 * @param uGuid
	 * @param ordenReparto
	 * @param tipoTransito
	 */
	public Repartos(int tipo, String codigo, String codTipoServicio,
			String desTipoServicio, String remitente, String nombre, String direccion, String poblacion,
			String cPostal, int bultos, String fechaHoraAsig, String horario, 
			String uGuid, int ordenReparto, String tipoTransito, String tlfDes, String obs) {
		// Note the parameter order: remitente comes before nombre, which differs from the field
		// order. Swapping the two arguments compiles without error and crosses the names.
		super();
		this.tipo = tipo;
		this.codigo = codigo;
		this.codTipoServicio = codTipoServicio;
		this.desTipoServicio = desTipoServicio;
		this.nombre = nombre;
		this.direccion = direccion;
		this.poblacion = poblacion;
		this.cPostal = cPostal;
		this.remitente = remitente;
		this.bultos = bultos;
		this.fechaHoraAsig = fechaHoraAsig;
		this.horario = horario;
		// A new stop always starts unselected, whatever the caller passes.
		bSeleccionado = false;
		this.uGuid = uGuid;
		this.ordenReparto = ordenReparto;
		this.tipoTransito = tipoTransito;
		this.tlfDes = tlfDes;
		this.obs = obs;
	}
	
	/**
	 * MÉTODOS
	 */

	public int getOrdenReparto() {
		return ordenReparto;
	}

	public void setOrdenReparto(int ordenReparto) {
		this.ordenReparto = ordenReparto;
	}	
	
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getCodTipoServicio() {
		return codTipoServicio;
	}
	public void setCodTipoServicio(String codTipoServicio) {
		this.codTipoServicio = codTipoServicio;
	}
	public String getDesTipoServicio() {
		return desTipoServicio;
	}
	public void setDesTipoServicio(String desTipoServicio) {
		this.desTipoServicio = desTipoServicio;
	}
	public Boolean getSeleccionado() {
		return bSeleccionado;
	}
	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setSeleccionado(Boolean bSeleccionado) {
		this.bSeleccionado = bSeleccionado;
	}

	public String getRemitente() {
		return remitente;
	}

	public void setRemitente(String remitente) {
		this.remitente = remitente;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getPoblacion() {
		return poblacion;
	}
	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	public String getcPostal() {
		return cPostal;
	}
	public void setcPostal(String cPostal) {
		this.cPostal = cPostal;
	}
	
	public int getBultos() {
		return bultos;
	}

	public void setBultos(int bultos) {
		this.bultos = bultos;
	}

	public String getFechaHoraAsig() {
		return fechaHoraAsig;
	}
	public void setFechaHoraAsig(String fechaHoraAsig) {
		this.fechaHoraAsig = fechaHoraAsig;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}

	public String getuGuid() {
		return uGuid;
	}

	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}

	public int getOrdenLocalidad() {
		return ordenLocalidad;
	}

	public void setOrdenLocalidad(int ordenLocalidad) {
		this.ordenLocalidad = ordenLocalidad;
	}

	public int getOrdenDireccion() {
		return ordenDireccion;
	}

	public void setOrdenDireccion(int ordenDireccion) {
		this.ordenDireccion = ordenDireccion;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public boolean isCompletadoPob() {
		return completadoPob;
	}

	public void setCompletadoPob(boolean completadoPob) {
		this.completadoPob = completadoPob;
	}

	public boolean isCompletadoDir() {
		return completadoDir;
	}

	public void setCompletadoDir(boolean completadoDir) {
		this.completadoDir = completadoDir;
	}

	public String getGuidPob() {
		return guidPob;
	}
	
	public void setGuidPob(String guidPob) {
		this.guidPob = guidPob;
	}
	public String getGuidDir() {
		return guidDir;
	}
	public void setGuidDir(String guidDir) {
		this.guidDir = guidDir;
	}
	public String getTipoTransito() {
		return tipoTransito;
	}

	public void setTipoTransito(String tipoTransito) {
		this.tipoTransito = tipoTransito;
	}

	public String getTlfDes() {
		return tlfDes;
	}

	public void setTlfDes(String tlfDes) {
		this.tlfDes = tlfDes;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}
	
	public String getFirmaAgrupada() {
		return firmaAgrupada;
	}

	public void setFirmaAgrupada(String firmaAgrupada) {
		this.firmaAgrupada = firmaAgrupada;
	}

	public File getImagen() {
		return imagen;
	}

	public void setImagen(File imagen) {
		this.imagen = imagen;
	}
	
	/**
	 * Obtiene el numero de envios de la entrega realizadas para el repartidor
	 * @param context
	 * @return int
	 */
	public static int getTotalRealizados(Context context) {
		// Collects envio GUIDs in a delivered or partial-delivery state, or with a pending sync
		// entry in SINC_ENTREGA_ENVIOS, plus recogida GUIDs done or queued in
		// SINC_RECOGIDAS_REALIZADAS. UNION drops duplicate GUIDs, so a GUID present in both tables
		// counts once.
		String sql = "Select E.U_GUID ";
		// If VAR_GEN has no row for a name, the scalar subquery yields NULL and that equality
		// matches nothing. Only the sync-table test can then select the row.
		sql += "from ENVIOS E where (E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep') or E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrParcial') or exists(select SEE." + SincEntregaEnvios.U_GUID;
		sql += " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)) ";
		sql += "union ";
		sql += "select R." + Recogidas.U_GUID + " ";
		sql += "from RECOGIDAS R where (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep')  or ";
		sql += "exists(select SRR." + SincRecogidasRealizadas.U_GUID + " from ";
		sql += "SINC_RECOGIDAS_REALIZADAS SRR where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID +"))";
		Cursor c= null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			c = PDACliente.getInstanceDBAdapter(context).query(sql);
			// The row count is the result. The finally block still closes the cursor after this
			// return value is computed.
			return c.getCount();
		} catch (Exception e) {
			LogManager.getInstance().logError(
					"No se ha podido obtener el total de reparto realizado", e);
		} finally {
			if (c != null) c.close();
		}
		// Reached only when the query throws, so 0 here means failure, not an empty route.
		return 0;
	}
	
	/**
	 * Obtiene el numero de envios de la entrega con incidencia para el repartidor
	 * @param context
	 * @return int
	 */
	public static int getTotalIncidencias(Context context) {
		// Counts envios with an incident, by state or by SINC_ENVIOS_INCIDENCIA, but excludes any
		// already in SINC_ENTREGA_ENVIOS, so a stop is not counted as both delivered and failed.
		// The recogida branch has no such exclusion against SINC_RECOGIDAS_REALIZADAS.
		String sql = "Select E.U_GUID ";
		sql += "from ENVIOS E where ((E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') or exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID))) and not exists(select SEE." + SincEntregaEnvios.U_GUID;
		sql += " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)";
		sql += "union ";
		sql += "select R." + Recogidas.U_GUID + " ";
		sql += "from RECOGIDAS R where (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR')  or ";
		sql += "exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI where SRI.U_GUID_REC =  R." + Recogidas.U_GUID + "))";
		Cursor c= null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			c = PDACliente.getInstanceDBAdapter(context).query(sql);
			return c.getCount();
		} catch (Exception e) {
			LogManager.getInstance().logError(
					"No se ha podido obtener el total de reparto realizado", e);
		} finally {
			if (c != null) c.close();
		}
		return 0;
	}
	
	/**
	 * Obtiene el numero total de envios y recogidas del repartidor
	 * @param context
	 * @return int
	 */
	public static int getTotal(Context context) {
		// Every GUID in ENVIOS and RECOGIDAS, with no state filter. UNION removes duplicates, so
		// the result counts distinct GUIDs rather than rows.
		String sql = "Select E.U_GUID ";
		sql += "from ENVIOS E ";
		sql += "union ";
		sql += "select R." + Recogidas.U_GUID + " ";
		sql += "from RECOGIDAS R ";
		Cursor c= null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			c = PDACliente.getInstanceDBAdapter(context).query(sql);
			return c.getCount();
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener el total de reparto", e);
		} finally {
			if (c != null) c.close();
		}
		return 0;
	}
	
	/**
	 * Obtiene el total cobrado por el repartidor
	 * @param context
	 * @return TotalCobrado
	 */
	public static TotalCobrado getTotalCobrado(Context context) {
		TotalCobrado fromatted = new TotalCobrado();
		// Uses the same delivered filter as getTotalRealizados, but without the 'EstEntrParcial'
		// state. Partially delivered envios are only summed if they appear in SINC_ENTREGA_ENVIOS.
		String sql = "Select E.* ";
		sql += "from ENVIOS E where (E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstEntrRep') or exists(select SEE." + SincEntregaEnvios.U_GUID;
		sql += " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID)) ";
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(context).query(sql);
			// With no rows, isAfterLast is already true, the loop is skipped and the new
			// TotalCobrado is returned unchanged.
			c.moveToFirst();
			// All reading operations must be called after moveToFirst()
			while (!c.isAfterLast()) {
				// Each of the three totals is a running sum over the rows. For example, F_COB_CLI
				// values of 10.5 and 4.5 leave fCobClientes at 15.0.
				fromatted.setfCobClientes(fromatted.getfCobClientes() + c.getFloat(c.getColumnIndex("F_COB_CLI")));
				fromatted.setfPortesDebidos(fromatted.getfPortesDebidos() + c.getFloat(c.getColumnIndex("F_PORTE_DEB")));
				fromatted.setfReembolsos(fromatted.getfReembolsos() + c.getFloat(c.getColumnIndex("F_REEMBOLSO")));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener el total de reparto realizado", e);
		}
		return fromatted;
	}
	
	/**
	 * Cuenta los repartos
	 * @param context
	 * @return int
	 */
	public static int contadorRepartos(Context context) {
		// First branch: recogidas that are read, by state 'EstLeidoRep' or by
		// SINC_RECOGIDAS_LEIDAS, but not yet realized or reported as incidents. Their name and
		// address columns are taken from the origin side.
		String sql = "Select I_ORDEN_REPARTO AS " + Repartos.I_ORDEN_REPARTO + ", 1 AS " + Repartos.I_TIPO + ", '' AS V_COD_AGE_CARGO, '' AS V_COD_AGE_ORI, " +
				"V_COD AS " + Repartos.V_COD_SERVICIO + ", " +
				"V_COD_TIPO_SERV AS " + Repartos.V_COD_TIPO_SERV + ", " +
				"V_DES_TIPO_SERV AS " + Repartos.V_DES_TIPO_SERV + ", " +
				"V_NOM_DES AS " + Repartos.V_REMITENTE + ", " +
				"V_HORARIO AS " + Repartos.V_HORARIO + ", " +
				"V_NOM_ORI AS " + Repartos.V_NOMBRE + ", " + 
				"V_DIR_ORI AS " + Repartos.V_DIRECCION + ", " +
				"V_POB_ORI AS " + Repartos.V_POBLACION + ", " +
				"V_CP_ORI AS " + Repartos.V_C_POSTAL + ", " +
				"I_BUL AS " + Repartos.I_BULTOS + ", " + 
				"V_TIPO_TRANS AS " + Repartos.V_TIPO_TRANS + ", " +
				"V_TLF_ORI AS " + Repartos.V_TLF + ", " +
				"V_OBS AS " + Repartos.V_OBS + ", '' AS "  + Repartos.D_FECHA_HORA_ASIG + 
				", R." + Recogidas.U_GUID + " AS " + Repartos.U_GUID;
		// The outer parentheses group the state test with the SINC_RECOGIDAS_LEIDAS test. The two
		// NOT EXISTS clauses then apply to both alternatives.
		sql += " from RECOGIDAS R where (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM in ('EstLeidoRep'))  or exists(select SRL." + SincRecogidasLeidas.U_GUID;
		sql += " from SINC_RECOGIDAS_LEIDAS SRL where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID +"))";
		sql += "and not exists(select SRR." + SincRecogidasRealizadas.U_GUID;
		sql += " from SINC_RECOGIDAS_REALIZADAS SRR where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") ";
		sql += "and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI where SRI.U_GUID_REC = R." + Recogidas.U_GUID +") ";
		// Each branch must select the same number of columns in the same order. The recogida
		// branch pads the agency codes and the assignment date with empty strings to match the
		// envio branches.
		sql += "union all "; 
		sql += "Select I_ORDEN_REPARTO AS " + Repartos.I_ORDEN_REPARTO + ", 0 AS " + Repartos.I_TIPO + ", V_COD_AGE_CARGO, V_COD_AGE_ORI, " +
				"V_ALBARAN AS " + Repartos.V_COD_SERVICIO + ", " +
				"V_COD_TIPO_SERV AS " + Repartos.V_COD_TIPO_SERV + ", " +
				"V_DES_TIPO_SERV AS " + Repartos.V_DES_TIPO_SERV + ", " +
				"V_NOM_ORI AS " + Repartos.V_REMITENTE + ", " +
				"V_HORARIO AS " + Repartos.V_HORARIO + ", " +
				"V_NOM_DES AS " + Repartos.V_NOMBRE + ", " + 
				"V_DIR_DES AS " + Repartos.V_DIRECCION + ", " +
				"V_POB_DES AS " + Repartos.V_POBLACION + ", " +
				"V_CP_DES AS " + Repartos.V_C_POSTAL + ", " +
				"I_BUL AS " + Repartos.I_BULTOS + ", " + 
				"V_TIPO_TRANS AS " + Repartos.V_TIPO_TRANS + ", " +
				"V_TLF_DES AS " + Repartos.V_TLF + ", " +
				"V_OBS AS " + Repartos.V_OBS + ", " +
				"D_FEC_HORA_ASIG_REP AS "  + Repartos.D_FECHA_HORA_ASIG + 
				", E.U_GUID AS " + Repartos.U_GUID;
		// Envios assigned to the driver ('EstAsigRep') that have neither a delivery nor an
		// incident waiting to sync.
		sql += " from ENVIOS E where E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRep')) ";
		sql += "and not exists(select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID) "; 
		sql += "and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID) ";
		// Compound operators are applied left to right, so this UNION removes duplicates from the
		// whole combined result. For example, 3 recogidas UNION ALL 5 envios gives 8 rows. A UNION
		// with the same 5 envios still yields 8 distinct rows, so each pending stop counts once.
		sql += "union ";
		sql += "Select I_ORDEN_REPARTO AS " + Repartos.I_ORDEN_REPARTO + ", 0 AS " + Repartos.I_TIPO + ", V_COD_AGE_CARGO, V_COD_AGE_ORI, " +
				"V_ALBARAN AS " + Repartos.V_COD_SERVICIO + ", " +
				"V_COD_TIPO_SERV AS " + Repartos.V_COD_TIPO_SERV + ", " +
				"V_DES_TIPO_SERV AS " + Repartos.V_DES_TIPO_SERV + ", " +
				"V_NOM_ORI AS " + Repartos.V_REMITENTE + ", " +
				"V_HORARIO AS " + Repartos.V_HORARIO + ", " +
				"V_NOM_DES AS " + Repartos.V_NOMBRE + ", " + 
				"V_DIR_DES AS " + Repartos.V_DIRECCION + ", " +
				"V_POB_DES AS " + Repartos.V_POBLACION + ", " +
				"V_CP_DES AS " + Repartos.V_C_POSTAL + ", " +
				"I_BUL AS " + Repartos.I_BULTOS + ", " + 
				"V_TIPO_TRANS AS " + Repartos.V_TIPO_TRANS + ", " +
				"V_TLF_DES AS " + Repartos.V_TLF + ", " +
				"V_OBS AS " + Repartos.V_OBS + ", " +
				"D_FEC_HORA_ASIG_REP AS "  + Repartos.D_FECHA_HORA_ASIG + 
				", E.U_GUID AS " + Repartos.U_GUID;
		sql += " from ENVIOS E where E.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRep')) ";
		sql += "and not exists(select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE where SEE." + SincEntregaEnvios.U_GUID + " = E.U_GUID) "; 
		sql += "and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI where SEI.U_GUID_ENV = E.U_GUID) ";
		int count = 0;
		Cursor c = null;
		// Unlike the other counters, this method opens with openForThread and closes the adapter
		// itself. It has no try/catch, so a query error propagates to the caller instead of
		// returning 0.
		PDACliente.getInstanceDBAdapter(context).openForThread(false);
		c = PDACliente.getInstanceDBAdapter(context).query(sql);
		// If the adapter returns a null cursor, count stays 0.
		if (c != null){
			c.moveToFirst();
				// Steps through every row. The total equals the cursor's row count.
				while (!c.isAfterLast()) {
					count++;
					c.moveToNext();
				}
			c.close();	
		}
		// The adapter is closed after counting, so callers must reopen it before further queries.
		PDACliente.getInstanceDBAdapter(context).close();
		return count;
	}
}
