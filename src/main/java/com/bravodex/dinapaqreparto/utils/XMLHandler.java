/*
 * Turns a synchronization XML stream into entity objects and sorts them into delete, change and
 * error lists. startElement handles two kinds of tag: section tags set a shared mode, and record
 * tags build a new Entidad subclass from their attributes into the shared entidad field.
 * endElement then files that entity into the list chosen by the current mode and clears the field.
 * The mode persists across closing tags until another section tag or a new document starts. Two
 * tags act directly instead: one raises a flag for deleting delivery orders, and another starts a
 * background thread that emails a log file. Callers read the lists and the flag through the
 * getters once parsing ends.
 */
package com.bravodex.dinapaqreparto.utils;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.entidades.DetalleIncidencias;
import com.bravodex.dinapaqreparto.entidades.Entidad;
import com.bravodex.dinapaqreparto.entidades.Envios;
import com.bravodex.dinapaqreparto.entidades.MsgPred;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.entidades.RepMensajes;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepEnvio;
import com.bravodex.dinapaqreparto.entidades.SincAutoAsignaRepRecogida;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.entidades.SincDocCapRec;
import com.bravodex.dinapaqreparto.entidades.SincEntregaEnvios;
import com.bravodex.dinapaqreparto.entidades.SincEnvEtiquetaRet;
import com.bravodex.dinapaqreparto.entidades.SincEnvTrazRep;
import com.bravodex.dinapaqreparto.entidades.SincEnvioLog;
import com.bravodex.dinapaqreparto.entidades.SincEnviosIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincFirmas;
import com.bravodex.dinapaqreparto.entidades.SincFirmasRec;
import com.bravodex.dinapaqreparto.entidades.SincMensajesLeidos;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasIncidencia;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasLeidas;
import com.bravodex.dinapaqreparto.entidades.SincRecogidasRealizadas;
import com.bravodex.dinapaqreparto.entidades.SisVarAdm;
import com.bravodex.dinapaqreparto.entidades.SisVersion;
import com.bravodex.dinapaqreparto.entidades.SisVersionEnvios;
import com.bravodex.dinapaqreparto.entidades.SisVersionRecogidas;
import com.bravodex.dinapaqreparto.entidades.TipoEstados;
import com.bravodex.dinapaqreparto.entidades.TipoIncidencias;
import com.bravodex.dinapaqreparto.entidades.VarGen;
import com.bravodex.dinapaqreparto.entidades.VarGenCondEntrega;
import com.bravodex.dinapaqreparto.entidades.VarGenDetAmplEnvios;
import com.bravodex.dinapaqreparto.entidades.VarGenDetAmplRecogidas;
import com.bravodex.dinapaqreparto.entidades.VarGenInciAusenteMotivos;
import com.bravodex.dinapaqreparto.entidades.VarGenInciNamMotivos;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler{

	/**
	 * Section modes are set by start tags and read by endElement. MODO_DEFECTO keeps no record;
	 * each of the others picks the delete, change or error list. Only startDocument sets the
	 * default again, so a mode stays in force across closing tags until another section tag
	 * starts.
	 */
	private static final int MODO_DEFECTO = 0;
	private static final int MODO_BORRADO = 1;
	private static final int MODO_ACTUALIZACION = 2;
	private static final int MODO_ERROR = 3;

	// Lista de registros para borrar
	private ArrayList<Entidad> registrosPendientesBorrar;
    // Lista de registros que han sido modificados
	private ArrayList<Entidad> registrosPendientesCambios;
	// Lista registros de error
	private ArrayList<Entidad> registrosPendientesError;
	// Registro actual que estamos procesando
	private Entidad entidad;
	// Tipo de sincronizacion que estamos procesando
	private int modo;
	// Elemento actual
	private Boolean currentElement = false;
	// Indica si se borrar las ordenes de reparto
	private Boolean boBorrarOrdenReparto = false;


	// Gettes y setters

	public ArrayList<Entidad> getRegistrosPendientesBorrar() {
		// Returns the live list, not a copy, so the caller sees records added later. After a
		// SINCRONIZACION start tag the handler fills a new list, and a reference taken earlier
		// stops growing.
		return registrosPendientesBorrar;
	}

	/**
	 * Replaces the list the handler adds to; startElement uses this to begin a fresh list on each
	 * SINCRONIZACION tag. Passing null would make the next addRegBorrar throw a
	 * NullPointerException.
	 */
	public void setRegistrosPendientesBorrar(ArrayList<Entidad> registrosPendientesBorrar) {
		this.registrosPendientesBorrar = registrosPendientesBorrar;
	}

	/**
	 * Live list of the records read while MOD was the last section tag, in document order.
	 */
	public ArrayList<Entidad> getRegistrosPendientesCambios() {
		return registrosPendientesCambios;
	}

	/**
	 * Also swapped for a new list on each SINCRONIZACION tag; a null list would make
	 * addRegModificar fail.
	 */
	public void setRegistrosPendientesCambios(ArrayList<Entidad> registrosPendientesCambios) {
		this.registrosPendientesCambios = registrosPendientesCambios;
	}

	/**
	 * Error list filled while ERROR_AUTO_ASIG_REP was the last section tag. Unlike the other two
	 * lists, SINCRONIZACION does not replace it, so it keeps records from every synchronization
	 * block and every document parsed with this handler.
	 */
	public ArrayList<Entidad> getRegistrosPendientesError() {
		return registrosPendientesError;
	}

	/**
	 * Besides the constructor, this is the only way to start the error list afresh.
	 */
	public void setRegistrosPendientesError(ArrayList<Entidad> registrosPendientesError) {
		this.registrosPendientesError = registrosPendientesError;
	}

	// Constructor por defecto

	public XMLHandler(){

		// The three lists exist from construction, so records filed before any SINCRONIZACION tag
		// still have a list to go to.
		super();
		// Inicializamos las listas
		registrosPendientesBorrar = new ArrayList<Entidad>();
		registrosPendientesCambios = new ArrayList<Entidad>();
		registrosPendientesError = new ArrayList<Entidad>();

	}

    // Metodos especificos

	public void addRegBorrar(Entidad entidad){
		// Called by endElement in MODO_BORRADO. Duplicates are kept as separate entries, in the
		// order their end tags arrive.
		registrosPendientesBorrar.add(entidad);
	}

	public void addRegModificar(Entidad entidad){
		registrosPendientesCambios.add(entidad);
	}

	/**
	 * Called by endElement in MODO_ERROR, with no check for null or repeated entries.
	 */
	public void addRegError(Entidad entidad){
		registrosPendientesError.add(entidad);
	}

	// Sobrecarga de metodos

	@Override
	public void startDocument() throws SAXException {

		// Runs once per parse, before any element. The mode resets to default here, so records
		// seen before a BORRADOS, MOD or ERROR_AUTO_ASIG_REP tag are built but not kept. The lists
		// and the order flag are not reset here.
		LogManager.getInstance().logInfo("Comenzamos a leer el xml.");
        
		// Establecemos el modo por defecto
		modo = MODO_DEFECTO;
        
		super.startDocument();
	}

	/**
	 * Dispatches on the tag name. Section tags change the mode or the lists, record tags build a
	 * new entity from attributes for endElement to file, and unknown tags do nothing. Attribute
	 * names are matched exactly, and getValue returns null for a missing one; those nulls are
	 * stored unchanged in string fields.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,	Attributes attributes) throws SAXException {

		// Matching uses localName. A parser that is not namespace-aware leaves it empty, so
		// qName is used instead. The log line uses qName.
		if (localName.isEmpty()) localName = qName;
		LogManager.getInstance().logInfo("Encontrado el elemento " + qName);

		// Establecemos la marca de etiqueta
		currentElement = true;

		// Segun el elemento procedemos a hacer un parser determinado
		if (localName.equals("SINCRONIZACION")){
			
			// Limpiamos las listas de borrados y cambios
			this.setRegistrosPendientesBorrar(new ArrayList<Entidad>());
			// Only the delete and change lists restart here; the mode, the error list and the
			// order flag carry over from earlier in the document.
			this.setRegistrosPendientesCambios(new ArrayList<Entidad>());

		} else if (localName.equals("BORRADOS")){
			
			// No entity is built for the section tag itself. Records that follow go to the delete
			// list until another section tag appears, because the closing BORRADOS tag does not
			// change the mode.
			modo = MODO_BORRADO;

		} else if (localName.equals("MOD")){
			
			// Records from here on go to the change list until the next section tag.
			modo = MODO_ACTUALIZACION;

		} else if (localName.equals("ERROR_AUTO_ASIG_REP")){

			// Records from here on go to the error list through endElement.
			modo = MODO_ERROR;

		} else if (localName.equals("ORDEN_REP_HECHO")) {

			// Set to true only here. Nothing in this class sets it back and startDocument leaves
			// it alone, so it stays true for later parses with the same handler unless
			// setBoBorrarOrdenReparto is called.
			this.setBoBorrarOrdenReparto(true);

		} else if (localName.equals("REP_MENSAJES")) {

			// Se crea acá el RepMensajes, para detener en crear un nuevo RepMensajes por cada Value
			entidad = new RepMensajes();			
			((RepMensajes)entidad).setuGuid(attributes.getValue(RepMensajes.U_GUID));
			// Outside MODO_ACTUALIZACION only the GUID is read, so in a delete section the entity
			// carries just its key. B_LEIDO is passed without the ""+ prefix used elsewhere, so a
			// missing attribute reaches stringToBoolean as null rather than as the text "null".
			if(this.modo == MODO_ACTUALIZACION) { // Si es una modificación, obtener los datos
				((RepMensajes)entidad).setvMensaje(attributes.getValue("V_MENSAJE"));
				((RepMensajes)entidad).setbLeido(Funciones.stringToBoolean(attributes.getValue("B_LEIDO")));
				((RepMensajes)entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
				((RepMensajes)entidad).setvCodUsuAlta(attributes.getValue("V_COD_USU_ALTA"));
				((RepMensajes)entidad).setvNomUsuAlta(attributes.getValue("V_NOM_USU_ALTA"));
			} // TODO En borrado??

		} else if (localName.equals("TIPO_INCIDENCIAS")) {

			// Se crea acá el TipoIncidencias, igual que el RepMensajes
			entidad = new TipoIncidencias();			
			((TipoIncidencias)entidad).setuGuid(attributes.getValue(TipoIncidencias.U_GUID));
			// The ""+ prefix turns a missing attribute into the four-letter text "null" before
			// stringToBoolean sees it, so that method always gets a non-null String.
			if(modo == MODO_ACTUALIZACION) {// Si es una modificación, obtener los datos
				((TipoIncidencias) entidad).setvAplicable(attributes.getValue("V_APLICABLE"));
				((TipoIncidencias) entidad).setvCod(attributes.getValue("V_COD"));
				((TipoIncidencias) entidad).setvDes(attributes.getValue("V_DES"));
				((TipoIncidencias) entidad).setbActiva(Funciones.stringToBoolean(""+attributes.getValue("B_ACTIVA")));
				((TipoIncidencias) entidad).setbRequiereFoto(Funciones.stringToBoolean(""+attributes.getValue("B_REQUIERE_FOTO")));
				((TipoIncidencias) entidad).setbAsigRep(Funciones.stringToBoolean(""+attributes.getValue("B_ASIG_REP")));
			} // TODO En borrado??

		} else if (localName.equals("TIPO_ESTADOS")) {
			
			// Se crea acá el TipoEstados, igual que el RepMensajes
			entidad = new TipoEstados();
			((TipoEstados)entidad).setuGuid(attributes.getValue(TipoEstados.U_GUID));
			// Same split as the two branches above: code and description are read only in change
			// mode.
			if(modo == MODO_ACTUALIZACION) {// Si es una modificación, obtener los datos
				((TipoEstados) entidad).setvCod(attributes.getValue("V_COD"));
				((TipoEstados) entidad).setvDes(attributes.getValue("V_DES"));
			} // TODO En borrado??

			//**************//
			// Variables generales
			//**************//

		} else if (localName.equals("VAR_GEN_DET_AMPL_ENVIOS")) {

			// Unlike the three branches above, these variable tables read every attribute whatever
			// the mode. B_VISIBLE is passed to its setter as raw text, not converted.
			entidad = new VarGenDetAmplEnvios();
			((VarGenDetAmplEnvios)entidad).setuGuid(attributes.getValue(VarGenDetAmplEnvios.U_GUID));
			((VarGenDetAmplEnvios) entidad).setbVisible(attributes.getValue("B_VISIBLE"));
			((VarGenDetAmplEnvios) entidad).setvCampo(attributes.getValue("V_CAMPO"));
			((VarGenDetAmplEnvios) entidad).setvDes(attributes.getValue("V_DES"));

		} else if (localName.equals("VAR_GEN_DET_AMPL_RECOGIDAS")) {

			entidad = new VarGenDetAmplRecogidas();
			((VarGenDetAmplRecogidas)entidad).setuGuid(attributes.getValue(VarGenDetAmplRecogidas.U_GUID));
			((VarGenDetAmplRecogidas) entidad).setbVisible(attributes.getValue("B_VISIBLE"));
			((VarGenDetAmplRecogidas) entidad).setvCampo(attributes.getValue("V_CAMPO"));
			((VarGenDetAmplRecogidas) entidad).setvDes(attributes.getValue("V_DES"));
			//**************//

		} else if (localName.equals("VAR_GEN")) {

			// VAR_GEN is tested after the longer VAR_GEN_* names, but equals compares whole names,
			// so the order of these branches does not change which one matches.
			entidad = new VarGen();
			((VarGen)entidad).setuGuid(attributes.getValue(VarGen.U_GUID));
			((VarGen)entidad).setvNom(attributes.getValue("V_NOM"));
			((VarGen)entidad).setvValor(attributes.getValue("V_VALOR"));

			//**************//
			// Variables administrador
			//**************//

		} else if (localName.equals("SIS_VAR_ADM")) {

			// Name/value pair, read in full in every mode.
			entidad = new SisVarAdm();
			((SisVarAdm)entidad).setuGuid(attributes.getValue(SisVarAdm.U_GUID));
			((SisVarAdm)entidad).setvNom(attributes.getValue("V_NOM"));
			((SisVarAdm)entidad).setvValor(attributes.getValue("V_VALOR"));

			//**************//
			// Mensajes predefinidos
			//**************//

		} else if (localName.equals("MSG_PRED")) {

			// Code and description are read in every mode, with no conversion.
			entidad = new MsgPred();
			((MsgPred)entidad).setuGuid(attributes.getValue(MsgPred.U_GUID));			
			((MsgPred)entidad).setvCod(attributes.getValue("V_COD"));
			((MsgPred)entidad).setvDes(attributes.getValue("V_DES"));

			//**************//
			// Tablas de versiones
			//**************//

		} else if (localName.equals("SIS_VERSION")) {
			
			// The table name picks one of three entity types. For ENVIOS or RECOGIDAS, four
			// row-version attributes are stored and vFecha is today's date written as dd/MM/yy; no
			// GUID is read for these two. For example, V_NOM_TABLA="RECOGIDAS" gives a
			// SisVersionRecogidas holding RV_VERSION_REC, _EST, _INC and _SEG_DIR. Any other name
			// gives a SisVersion with its GUID, a single RV_VERSION and an empty vFecha.
			if(attributes.getValue("V_NOM_TABLA").equals("ENVIOS")) { 
				
				// Si es la version de ENVIOS
				entidad = new SisVersionEnvios();
				((SisVersionEnvios)entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
				((SisVersionEnvios)entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
				((SisVersionEnvios)entidad).setRvVersionEnvEst(attributes.getValue("RV_VERSION_ENV_EST"));
				((SisVersionEnvios)entidad).setRvVersionEnvInc(attributes.getValue("RV_VERSION_ENV_INC"));
				((SisVersionEnvios)entidad).setRvVersionEnvSegDir(attributes.getValue("RV_VERSION_ENV_SEG_DIR"));
				((SisVersionEnvios)entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));

			} else if(attributes.getValue("V_NOM_TABLA").equals("RECOGIDAS")) { 
				
				// Si es la version de RECOGIDAS
				entidad = new SisVersionRecogidas();
				((SisVersionRecogidas)entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
				((SisVersionRecogidas)entidad).setRvVersionRec(attributes.getValue("RV_VERSION_REC"));
				((SisVersionRecogidas)entidad).setRvVersionRecEst(attributes.getValue("RV_VERSION_REC_EST"));
				((SisVersionRecogidas)entidad).setRvVersionRecInc(attributes.getValue("RV_VERSION_REC_INC"));
				((SisVersionRecogidas)entidad).setRvVersionRecSegDir(attributes.getValue("RV_VERSION_REC_SEG_DIR"));
				((SisVersionRecogidas)entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));
				
			} else { 
				
				// Si es la version normal
				entidad = new SisVersion();
				((SisVersion)entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));
				((SisVersion)entidad).setuGuid(attributes.getValue(SisVersion.U_GUID));			
				((SisVersion)entidad).setRvVersion(attributes.getValue("RV_VERSION"));
				((SisVersion)entidad).setvFecha("");

			}
			
			//**************//
			// Envios
			//**************//

		} else if (localName.equals("ENVIOS")) {

			// Booleans and numbers go through Funciones with the ""+ prefix, so a missing
			// attribute arrives there as the text "null". Text fields are stored as given, null
			// included. Every attribute is read whatever the mode.
			entidad = new Envios();
			((Envios)entidad).setbAcuse(Funciones.stringToBoolean(""+attributes.getValue("B_ACUSE")));
			((Envios)entidad).setbGestDes(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_DES")));
			((Envios)entidad).setbRetorno(Funciones.stringToBoolean(""+attributes.getValue("B_RETORNO")));
			((Envios)entidad).setbSabado(Funciones.stringToBoolean(""+attributes.getValue("B_SABADO")));
			((Envios)entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
			((Envios)entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
			((Envios)entidad).setdFecha(attributes.getValue("D_FECHA"));
			((Envios)entidad).setfAnticipo(Funciones.stringToFloat(""+attributes.getValue("F_ANTICIPO")));
			((Envios)entidad).setfCobCli(Funciones.stringToFloat(""+attributes.getValue("F_COB_CLI")));
			((Envios)entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
			((Envios)entidad).setfPorteDeb(Funciones.stringToFloat(""+attributes.getValue("F_PORTE_DEB")));
			((Envios)entidad).setfReembolso(Funciones.stringToFloat(""+attributes.getValue("F_REEMBOLSO")));			
			((Envios)entidad).setiBul(Funciones.stringToInt(""+attributes.getValue("I_BUL")));
			((Envios)entidad).setuGuid(attributes.getValue("U_GUID"));
			((Envios)entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
			((Envios)entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
			((Envios)entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
			((Envios)entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
			((Envios)entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
			((Envios)entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
			((Envios)entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
			((Envios)entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
			((Envios)entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
			((Envios)entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
			((Envios)entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
			((Envios)entidad).setvCpDes(attributes.getValue("V_CP_DES"));
			((Envios)entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
			((Envios)entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
			((Envios)entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
			((Envios)entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
			((Envios)entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
			((Envios)entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
			((Envios)entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
			((Envios)entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
			((Envios)entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
			((Envios)entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
			((Envios)entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
			((Envios)entidad).setvObs(attributes.getValue("V_OBS"));
			((Envios)entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
			((Envios)entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
			((Envios)entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
			((Envios)entidad).setvPobDes(attributes.getValue("V_POB_DES"));
			((Envios)entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
			((Envios)entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
			((Envios)entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
			((Envios)entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
			((Envios)entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));			
			((Envios)entidad).setvHorario(attributes.getValue("V_HORARIO"));			
			((Envios)entidad).setvRef(attributes.getValue("V_REF"));
			((Envios)entidad).setbTecleDes(Funciones.stringToBoolean(""+ attributes.getValue("B_TECLE_DES")));
			((Envios)entidad).setbGestOri(Funciones.stringToBoolean(""+ attributes.getValue("B_GEST_ORI"))); 
			((Envios)entidad).setfValor(Funciones.stringToFloat(""+attributes.getValue("F_VALOR") )); 
			((Envios)entidad).setfPesoOri(Funciones.stringToFloat(""+attributes.getValue("F_PESO_ORI") ));
			((Envios)entidad).setfAltoOri(Funciones.stringToFloat(""+attributes.getValue("F_ALTO_ORI") ));
			((Envios)entidad).setfAnchoOri(Funciones.stringToFloat(""+attributes.getValue("F_ANCHO_ORI") ));
			((Envios)entidad).setfLargoOri(Funciones.stringToFloat(""+attributes.getValue("F_LARGO_ORI") ));
			((Envios)entidad).setfPesoVolOri(Funciones.stringToFloat(""+attributes.getValue("F_PESO_VOL_ORI") ));
			((Envios)entidad).setfPesoVolpes(Funciones.stringToFloat(""+attributes.getValue("F_PESO_VOLPES") ));
			((Envios)entidad).setfAltoVolpes(Funciones.stringToFloat(""+attributes.getValue("F_ALTO_VOLPES") ));
			((Envios)entidad).setfAnchoVolpes(Funciones.stringToFloat(""+attributes.getValue("F_ANCHO_VOLPES") ));
			((Envios)entidad).setfLargoVolpes(Funciones.stringToFloat(""+attributes.getValue("F_LARGO_VOLPES") ));
			((Envios)entidad).setfPesoVolVolpes(Funciones.stringToFloat(""+attributes.getValue("F_PESO_VOL_VOLPES") ));
			((Envios)entidad).setiDoc(Funciones.stringToInt(""+attributes.getValue("I_DOC") ));
			((Envios)entidad).setiPaq(Funciones.stringToInt(""+attributes.getValue("I_PAQ") ));
			((Envios)entidad).setfImpuesto(Funciones.stringToFloat(""+attributes.getValue("F_IMPUESTO") ));			
			((Envios)entidad).setfBaseImp(Funciones.stringToFloat(""+attributes.getValue("F_BASE_IMP") ));
			((Envios)entidad).setbReqFirma(Funciones.stringToBoolean(""+ attributes.getValue("B_REQ_FIRMA")));
			((Envios)entidad).setbBultosEntrega(Funciones.stringToBoolean(""+ attributes.getValue("B_BULTOS_ENTREGA")));

			((Envios)entidad).setvMensGeneral(attributes.getValue("V_MENS_GENERAL"));
			((Envios)entidad).setvMensAcuse(attributes.getValue("V_MENS_ACUSE"));
			((Envios)entidad).setvMensRetorno(attributes.getValue("V_MENS_RETORNO"));
			((Envios)entidad).setvMensAnticipo(attributes.getValue("V_MENS_ANTICIPO"));
			((Envios)entidad).setvMensCobCli(attributes.getValue("V_MENS_COB_CLI"));
			((Envios)entidad).setvMensReembolso(attributes.getValue("V_MENS_REEMBOLSO"));
			((Envios)entidad).setvMensPorteDeb(attributes.getValue("V_MENS_PORTE_DEB"));

			((Envios)entidad).setbEspecial(Funciones.stringToBoolean(""+ attributes.getValue("B_ESPECIAL")));
			((Envios)entidad).setvTipoTrans(attributes.getValue("V_TIPO_TRANS"));


			//**************//
			// Recogidas
			//**************//

		} else if (localName.equals("RECOGIDAS")) {
			
			// Each pickup time comes as a full timestamp in dd/MM/yyyy HH:mm:ss form and is cut
			// down to HH:mm, so a time part of 09:00:00 gives "09:00". Midnight, "00:00", is
			// treated as no time.
			String horaRecIni = Funciones.dateToString(Funciones.stringToDate(attributes.getValue("SD_HORA_REC_INI"), "dd/MM/yyyy HH:mm:ss"), "HH:mm");
			String horaRecFin = Funciones.dateToString(Funciones.stringToDate(attributes.getValue("SD_HORA_REC_FIN"), "dd/MM/yyyy HH:mm:ss"), "HH:mm");			
			String horaRecIniTarde = Funciones.dateToString(Funciones.stringToDate(attributes.getValue("SD_HORA_REC_INI_TARDE"), "dd/MM/yyyy HH:mm:ss"), "HH:mm");
			String horaRecFinTarde = Funciones.dateToString(Funciones.stringToDate(attributes.getValue("SD_HORA_REC_FIN_TARDE"), "dd/MM/yyyy HH:mm:ss"), "HH:mm");
			
			String horario = "";
			// A morning range is shown if either end is not midnight, so a range from 00:00 to
			// 13:00 still gives "00:00 - 13:00".
			if(!horaRecIni.equals("00:00") || !horaRecFin.equals("00:00")) {
				horario = horaRecIni.concat(" - ").concat(horaRecFin); // "13:00 - 15:00"
			}
			// The afternoon range is appended after two spaces. With no morning range the result
			// starts with those spaces, for example "  17:00 - 19:00". If all four times are
			// midnight, horario stays empty.
			if(!horaRecIniTarde.equals("00:00") || !horaRecFinTarde.equals("00:00")) {
				horario = horario.concat("  ").concat(horaRecIniTarde).concat(" - ").concat(horaRecFinTarde); // "13:00 - 15:00  17:00 - 19:00"
			}

			// The raw SD_HORA_* timestamps are stored as well as the derived horario, which is set
			// further down.
			entidad = new Recogidas();
			((Recogidas)entidad).setbAutKm(Funciones.stringToBoolean(""+attributes.getValue("B_AUT_KM")));
			((Recogidas)entidad).setbSabado(Funciones.stringToBoolean(""+attributes.getValue("B_SABADO")));
			((Recogidas)entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
			((Recogidas)entidad).setdFecRec(attributes.getValue("D_FEC_REC"));
			((Recogidas)entidad).setfAnticipo(Funciones.stringToFloat(""+attributes.getValue("F_ANTICIPO")));
			((Recogidas)entidad).setfPeso(Funciones.stringToFloat(""+attributes.getValue("F_PESO")));
			((Recogidas)entidad).setfValor(Funciones.stringToFloat(""+attributes.getValue("F_VALOR")));
			((Recogidas)entidad).setiBul(Funciones.stringToInt(""+attributes.getValue("I_BUL")));
			((Recogidas)entidad).setSdHoraRecFin(attributes.getValue("SD_HORA_REC_FIN"));
			((Recogidas)entidad).setSdHoraRecIni(attributes.getValue("SD_HORA_REC_INI"));
			((Recogidas)entidad).setuGuid(attributes.getValue(Recogidas.U_GUID));
			((Recogidas)entidad).setuGuidRecInc(attributes.getValue("U_GUID_REC_INC"));
			((Recogidas)entidad).setvCod(attributes.getValue("V_COD"));
			((Recogidas)entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
			((Recogidas)entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
			((Recogidas)entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
			((Recogidas)entidad).setvCodAgeSol(attributes.getValue("V_COD_AGE_SOL"));
			((Recogidas)entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
			((Recogidas)entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
			((Recogidas)entidad).setvCodRep(attributes.getValue("V_COD_REP"));
			((Recogidas)entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
			((Recogidas)entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
			((Recogidas)entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
			((Recogidas)entidad).setvCodVeh(attributes.getValue("V_COD_VEH"));
			((Recogidas)entidad).setvCpDes(attributes.getValue("V_CP_DES"));
			((Recogidas)entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
			((Recogidas)entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
			((Recogidas)entidad).setvDesVeh(attributes.getValue("V_DES_VEH"));
			((Recogidas)entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
			((Recogidas)entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
			((Recogidas)entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
			((Recogidas)entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
			((Recogidas)entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
			((Recogidas)entidad).setvNomRep(attributes.getValue("V_NOM_REP"));
			((Recogidas)entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
			((Recogidas)entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
			((Recogidas)entidad).setvObs(attributes.getValue("V_OBS"));
			((Recogidas)entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
			((Recogidas)entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
			((Recogidas)entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
			((Recogidas)entidad).setvPobDes(attributes.getValue("V_POB_DES"));
			((Recogidas)entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
			((Recogidas)entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
			((Recogidas)entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
			((Recogidas)entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
			((Recogidas)entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
			((Recogidas)entidad).setSdHoraRecFinTarde(attributes.getValue("SD_HORA_REC_FIN_TARDE"));
			((Recogidas)entidad).setSdHoraRecIniTarde(attributes.getValue("SD_HORA_REC_INI_TARDE"));
			((Recogidas)entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
			((Recogidas)entidad).setvCodUsuAlta(attributes.getValue("V_COD_USU_ALTA"));
			((Recogidas)entidad).setvNomUsuAlta(attributes.getValue("V_NOM_USU_ALTA"));
			((Recogidas)entidad).setvObsDes(attributes.getValue("V_OBS_DES"));
			((Recogidas)entidad).setvRef(attributes.getValue("V_REF"));			
			((Recogidas)entidad).setbAcuse(Funciones.stringToBoolean(""+attributes.getValue("B_ACUSE")));
			((Recogidas)entidad).setbRetorno(Funciones.stringToBoolean(""+attributes.getValue("B_RETORNO")));
			((Recogidas)entidad).setbGestOri(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_ORI")));
			((Recogidas)entidad).setbGestDes(Funciones.stringToBoolean(""+attributes.getValue("B_GEST_DES")));
			
			((Recogidas)entidad).setfReembolso(Funciones.stringToFloat(""+attributes.getValue("F_REEMBOLSO")));
			
			// Horario calculado a partir de las horas de recogida
			((Recogidas)entidad).setvHorario(horario);			
			
			((Recogidas)entidad).setbReqFirma(Funciones.stringToBoolean(""+ attributes.getValue("B_REQ_FIRMA")));
			((Recogidas)entidad).setvTipoTrans(attributes.getValue("V_TIPO_TRANS"));
					
			//**************//
			// Envios y recogidas "Pendientes"
			//**************//

		} else if (localName.equals("SINC_ENTREGA_ENVIOS")) {
			
			// These SINC_* tags read only a GUID. The entity class records which tag it came from,
			// and the current mode picks its list.
			entidad = new SincEntregaEnvios();
			((SincEntregaEnvios)entidad).setuGuid(attributes.getValue(SincEntregaEnvios.U_GUID));
			
		} else if (localName.equals("SINC_ENVIOS_INCIDENCIA")) {
		
			entidad = new SincEnviosIncidencia();
			((SincEnviosIncidencia)entidad).setuGuid(attributes.getValue(SincEnviosIncidencia.U_GUID));
			
		} else if (localName.equals("SINC_RECOGIDAS_LEIDAS")) {

			entidad = new SincRecogidasLeidas();
			((SincRecogidasLeidas)entidad).setuGuid(attributes.getValue(SincRecogidasLeidas.U_GUID));
			
		} else if (localName.equals("SINC_RECOGIDAS_REALIZADAS")) {
		
			entidad = new SincRecogidasRealizadas();
			((SincRecogidasRealizadas)entidad).setuGuid(attributes.getValue(SincRecogidasRealizadas.U_GUID));
			
		} else if (localName.equals("SINC_RECOGIDAS_INCIDENCIA")) {

			entidad = new SincRecogidasIncidencia();
			((SincRecogidasIncidencia) entidad).setuGuid(attributes.getValue(SincRecogidasIncidencia.U_GUID));
			
		} else if (localName.equals("SINC_DOC_CAP")) {

			entidad = new SincDocCap();
			((SincDocCap)entidad).setuGuid(attributes.getValue(SincDocCap.U_GUID));
			
		} else if (localName.equals("SINC_FIRMAS")) {

			entidad = new SincFirmas();
			((SincFirmas)entidad).setuGuid(attributes.getValue(SincFirmas.U_GUID));
			
		} else if (localName.equals("SINC_MENSAJES_LEIDOS")) {
			
			entidad = new SincMensajesLeidos();
			((SincMensajesLeidos)entidad).setuGuid(attributes.getValue(SincMensajesLeidos.U_GUID));
			
		} else if (localName.equals("VAR_GEN_INCI_NAM_MOTIVOS")) {
			
			// I_ID goes to stringToInt without the ""+ prefix, so a missing attribute arrives as
			// null. The same holds in the other two I_ID branches below.
			entidad = new VarGenInciNamMotivos();
			((VarGenInciNamMotivos)entidad).setuGuid(attributes.getValue(VarGenInciNamMotivos.U_GUID));
			((VarGenInciNamMotivos)entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
			((VarGenInciNamMotivos)entidad).setvMotivo(attributes.getValue("V_MOTIVO"));
			
		} else if (localName.equals("VAR_GEN_INCI_AUSENTE_MOTIVOS")) {
			
			entidad = new VarGenInciAusenteMotivos();
			((VarGenInciAusenteMotivos)entidad).setuGuid(attributes.getValue(VarGenInciAusenteMotivos.U_GUID));
			((VarGenInciAusenteMotivos)entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
			((VarGenInciAusenteMotivos)entidad).setvMotivo(attributes.getValue("V_MOTIVO"));
			
		} else if (localName.equals("SINC_DOC_CAP_REC")) {
			
			entidad = new SincDocCapRec();
			((SincDocCapRec)entidad).setuGuid(attributes.getValue(SincDocCapRec.U_GUID));
			
		} else if (localName.equals("SINC_FIRMAS_REC")) {

			entidad = new SincFirmasRec();
			((SincFirmasRec)entidad).setuGuid(attributes.getValue(SincFirmasRec.U_GUID));
			
		} else if (localName.equals("SINC_AUTO_ASIGNA_REP_ENVIO")) {

			entidad = new SincAutoAsignaRepEnvio();
			((SincAutoAsignaRepEnvio)entidad).setuGuid(attributes.getValue(SincAutoAsignaRepEnvio.U_GUID));
			
		} else if (localName.equals("SINC_AUTO_ASIGNA_REP_ENVIO_ERROR")) {

			// This _ERROR variant reuses the same entity class but reads no GUID, only the error
			// text. isNull turns a missing V_DES_ERROR into an empty string.
			entidad = new SincAutoAsignaRepEnvio();
			((SincAutoAsignaRepEnvio)entidad).setStrError(Funciones.isNull(attributes.getValue("V_DES_ERROR"), ""));
			
		} else if (localName.equals("SINC_AUTO_ASIGNA_REP_RECOGIDA")) {

			entidad = new SincAutoAsignaRepRecogida();
			((SincAutoAsignaRepRecogida)entidad).setuGuid(attributes.getValue(SincAutoAsignaRepRecogida.U_GUID));
			
		} else if (localName.equals("SINC_AUTO_ASIGNA_REP_RECOGIDA_ERROR")) {

			// Same pattern as the shipment error branch: error text only, empty when the attribute
			// is absent.
			entidad = new SincAutoAsignaRepRecogida();
			((SincAutoAsignaRepRecogida)entidad).setStrError(Funciones.isNull(attributes.getValue("V_DES_ERROR"), ""));
			
		} else if (localName.equals("SINC_ENV_TRAZ_REP")) {

			entidad = new SincEnvTrazRep();
			((SincEnvTrazRep)entidad).setuGuid(attributes.getValue(SincEnvTrazRep.U_GUID));
			
		} else if (localName.equals("VAR_GEN_COND_ENTREGA")) {
			
			// Seven message texts keyed by I_ID, read the same way as the matching V_MENS_* fields
			// on ENVIOS.
			entidad = new VarGenCondEntrega();
			((VarGenCondEntrega)entidad).setuGuid(attributes.getValue(VarGenCondEntrega.U_GUID));
			((VarGenCondEntrega)entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
			((VarGenCondEntrega)entidad).setvMensGeneral(attributes.getValue("V_MENS_GENERAL"));
			((VarGenCondEntrega)entidad).setvMensAcuse(attributes.getValue("V_MENS_ACUSE"));
			((VarGenCondEntrega)entidad).setvMensRetorno(attributes.getValue("V_MENS_RETORNO"));
			((VarGenCondEntrega)entidad).setvMensAnticipo(attributes.getValue("V_MENS_ANTICIPO"));
			((VarGenCondEntrega)entidad).setvMensCobCli(attributes.getValue("V_MENS_COB_CLI"));
			((VarGenCondEntrega)entidad).setvMensReembolso(attributes.getValue("V_MENS_REEMBOLSO"));
			((VarGenCondEntrega)entidad).setvMensPorteDeb(attributes.getValue("V_MENS_PORTE_DEB"));
						
		} else if (localName.equals("SINC_ENV_ETIQUETA_RET")) {

			entidad = new SincEnvEtiquetaRet();
			((SincEnvEtiquetaRet)entidad).setuGuid(attributes.getValue(SincEnvEtiquetaRet.U_GUID));
			
		} else if (localName.equals("SINC_ENV_INCIDENCIAS") || localName.equals("SINC_REC_INCIDENCIAS")) {
			
			// Both tag names build the same entity. vTipo keeps the tag name so the two can be
			// told apart, and the parent key comes from U_GUID_ENV or U_GUID_REC to match. A
			// SINC_REC_INCIDENCIAS element that carries only U_GUID_ENV gets a null parent key.
			entidad = new DetalleIncidencias();
			((DetalleIncidencias)entidad).setuGuid(attributes.getValue(DetalleIncidencias.U_GUID));
			((DetalleIncidencias)entidad).setvNomFic(attributes.getValue("V_NOM_FIC"));
			((DetalleIncidencias)entidad).setvTipo(localName);
			
			if(localName.equals("SINC_ENV_INCIDENCIAS")) {
				((DetalleIncidencias)entidad).setuGuidEnvRec(attributes.getValue("U_GUID_ENV"));	
			} else { // REC_INCIDENCIAS
				((DetalleIncidencias)entidad).setuGuidEnvRec(attributes.getValue("U_GUID_REC"));
			}
						
		} else if (localName.equals("SIS_ENVIO_LOG")) {
            
			// This tag acts at once instead of building an entity, so entidad stays null and
			// endElement files nothing for it.
			LogManager.getInstance().logInfo("Envio automático LOG por email...");
			
			final DinaActivity activity = DinaActivity.getActivity();

			final String strGuidEnvLog = attributes.getValue(SincEnvioLog.U_GUID);
			// D_FECHA_LOG arrives month first and is rewritten day first with underscores. For
			// example, month 03 and day 07 become 07_03_ followed by the four-digit year, which
			// names that day's file in the external log directory.
			final String fechaLog = Funciones.dateToString(Funciones.stringToDate(attributes.getValue("D_FECHA_LOG"), "MM/dd/yyyy"), "dd_MM_yyyy");
			
			final File logFile = new File(DinaActivity.getDirExternal("log"), fechaLog + "_DinapaqImpReparto.log"); 
			
			// Values are read into final locals here, on the parsing thread. The anonymous
			// Runnable can only capture final variables, and a SAX Attributes object is only valid
			// during the startElement call that received it.
			final boolean boBackupBD = Funciones.stringToBoolean(""+attributes.getValue("B_BACKUP_BD"));
			// The message text comes from the app's string resources through the current activity,
			// so getActivity must return a live activity when this tag is parsed.
			final String strMensaje = activity.getString(R.string.envio_log_automatico);			
			
			// El envio del log se hace en segundo plano
			new Thread(new Runnable() {
				// Runs on a new thread, so parsing continues without waiting for the email.
				// Nothing joins or tracks the thread, and its outcome does not reach this handler.
				@Override
				public void run() {					
					
					Funciones.enviarLogsEmail(activity, logFile, strMensaje, boBackupBD, strGuidEnvLog, false);
					
				}
			}).start();	
			
		} else if (localName.equals("SINC_ENVIO_LOG")) {

			// Here the GUID is passed through the constructor rather than a setter.
			entidad = new SincEnvioLog(attributes.getValue(SincEnvioLog.U_GUID));
			
		}

	}

	/**
	 * Files the entity built by the last start tag into the list for the current mode, then clears
	 * entidad so one record is never filed twice. Every end tag comes here; section and wrapper
	 * tags find entidad null and change nothing. An entity is filed at the next end tag seen,
	 * which for an element with no children is its own. Example: BORRADOS holding one
	 * TIPO_ESTADOS, then MOD holding one, puts one entity in each list.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		LogManager.getInstance().logInfo("Finalizado el elemento " + qName);

		// Esto indica ultimo elemento leido
		currentElement = false;
		// In MODO_DEFECTO the switch matches no case, so the record is dropped.
		if (entidad != null) {
			switch (modo) {
			case MODO_BORRADO:
				this.addRegBorrar(entidad);
				break;
			case MODO_ACTUALIZACION:
				this.addRegModificar(entidad);
				break;
			case MODO_ERROR:
				this.addRegError(entidad);
				break;
			}
			// Cleared in every mode, the default included, so an entity cannot be filed again by a
			// later end tag.
			entidad = null;
		}
	}

	/**
	 * Text content is ignored: all record data comes from attributes. The first chunk of text
	 * after a start tag only clears currentElement. A parser may split text across several calls,
	 * and later calls find the flag already false.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (this.currentElement) {

			// Pongo como no actual el elemento
			this.currentElement = false;
		}
	}



	/**
	 * @return the boBorrarOrdenReparto
	 */
	public Boolean getBoBorrarOrdenReparto() {
		// True once any ORDEN_REP_HECHO start tag has been seen; the branch in startElement never
		// sets it back.
		return boBorrarOrdenReparto;
	}



	/**
	 * @param boBorrarOrdenReparto the boBorrarOrdenReparto to set
	 */
	public void setBoBorrarOrdenReparto(Boolean boBorrarOrdenReparto) {
		// The only way to clear the flag. A caller reusing the handler can set it to false before
		// parsing again.
		this.boBorrarOrdenReparto = boBorrarOrdenReparto;
	}
	
}
