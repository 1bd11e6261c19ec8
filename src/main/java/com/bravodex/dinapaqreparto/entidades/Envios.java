/*
 * Maps one shipment row of the ENVIOS table to a Java object and back. The constants name each
 * column and the fields hold one value per column. getAbstractValues and getAbstractFields hand
 * those columns to the base entity, and getAbstractWhere picks the row by the inherited GUID. The
 * same fields travel between Android components as a Parcelable, where writeToParcel and
 * readFromParcel must keep one identical order. getValorCampo turns a column name into display
 * text and getDireccionDestinatario builds a multi-line recipient block. The static
 * obtenerDatosEnvio opens the shared database adapter, loads one shipment by GUID or by shipment
 * number with status and incident descriptions joined in, then closes the adapter again.
 */
package com.bravodex.dinapaqreparto.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bravodex.dinapaqreparto.PDACliente;
import com.bravodex.dinapaqreparto.utils.Funciones;
import com.bravodex.dinapaqreparto.utils.LogManager;

/**
 * Extends the base entity, which supplies the uGuid field and the getuGuid accessor used as the
 * row key, and implements Parcelable so an instance can be rebuilt from a Parcel through CREATOR.
 */
public class Envios extends Entidad implements Parcelable{

	/**
	 * Table name returned by getAbstractTable and written straight into the FROM clause of
	 * obtenerDatosEnvio.
	 */
	public static final String TABLE = "ENVIOS";

    public static final String B_ACUSE = "B_ACUSE";
	public static final String B_GEST_DES = "B_GEST_DES";
	public static final String B_RETORNO = "B_RETORNO";
	public static final String B_SABADO = "B_SABADO";
	public static final String D_FECHA = "D_FECHA";
	public static final String D_FEC_ENTR = "D_FEC_ENTR";
	public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
	public static final String F_ANTICIPO = "F_ANTICIPO";
	public static final String F_COB_CLI = "F_COB_CLI";
	public static final String F_PESO = "F_PESO";
	public static final String F_PORTE_DEB = "F_PORTE_DEB";
	public static final String F_REEMBOLSO = "F_REEMBOLSO";
	public static final String I_BUL = "I_BUL";
	/**
	 * Key column whose value lives in the inherited uGuid field rather than in a field declared
	 * here; getAbstractWhere and the GUID branch of obtenerDatosEnvio both match on it.
	 */
	public static final String U_GUID = "U_GUID";
	public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public static final String V_COD_CLI = "V_COD_CLI";
	public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
	public static final String V_COD_SAL_RUTA = "V_COD_SAL_RUTA";
	public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
	public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
	public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
	public static final String V_CP_DES = "V_CP_DES";
	public static final String V_CP_ORI = "V_CP_ORI";
	public static final String V_DES_SAL_RUTA = "V_DES_SAL_RUTA";
	public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
	/**
	 * This constant and V_DES_TIPO_INC are neither written by getAbstractValues nor listed in
	 * getAbstractFields; obtenerDatosEnvio fills them from TIPO_ESTADOS.V_DES and
	 * TIPO_INCIDENCIAS.V_DES through column aliases with these names.
	 */
	public static final String V_DES_TIPO_EST = "V_DES_TIPO_EST";
	public static final String V_DES_TIPO_INC = "V_DES_TIPO_INC";
	public static final String V_DIR_DES = "V_DIR_DES";
	public static final String V_DIR_ORI = "V_DIR_ORI";
	public static final String V_NOM_CLI = "V_NOM_CLI";
	public static final String V_NOM_CLI_DEP = "V_NOM_CLI_DEP";
	public static final String V_NOM_DES = "V_NOM_DES";
	public static final String V_NOM_ORI = "V_NOM_ORI";
	public static final String V_NUM_DES = "V_NUM_DES";
	public static final String V_NUM_ORI = "V_NUM_ORI";
	public static final String V_OBS = "V_OBS";
	public static final String V_PISO_DES = "V_PISO_DES";
	public static final String V_PISO_ORI = "V_PISO_ORI";
	public static final String V_POB_DES = "V_POB_DES";
	public static final String V_POB_ORI = "V_POB_ORI";
	public static final String V_TIPO_VIA_DES = "V_TIPO_VIA_DES";
	public static final String V_TIPO_VIA_ORI = "V_TIPO_VIA_ORI";
	public static final String V_TLF_DES = "V_TLF_DES";
	public static final String V_TLF_ORI = "V_TLF_ORI";
	public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
	public static final String V_HORARIO = "V_HORARIO";
	/**
	 * Its Java field is sdHoraEntrEni; getValorCampo parses the stored text as MM/dd/yyyy HH:mm:ss
	 * and shows only the time part.
	 */
	public static final String SD_HORA_ENTR_INI = "SD_HORA_ENTR_INI";
	public static final String SD_HORA_ENTR_FIN = "SD_HORA_ENTR_FIN";
	public static final String V_REF = "V_REF";
	public static final String B_TECLE_DES = "B_TECLE_DES";
	public static final String B_GEST_ORI = "B_GEST_ORI";
	public static final String F_VALOR = "F_VALOR";
	public static final String F_PESO_ORI = "F_PESO_ORI";
	public static final String F_ALTO_ORI = "F_ALTO_ORI";
	public static final String F_ANCHO_ORI = "F_ANCHO_ORI";
	public static final String F_LARGO_ORI = "F_LARGO_ORI";
	public static final String F_PESO_VOL_ORI = "F_PESO_VOL_ORI";
	public static final String F_PESO_VOLPES = "F_PESO_VOLPES";
	public static final String F_ALTO_VOLPES = "F_ALTO_VOLPES";
	public static final String F_ANCHO_VOLPES = "F_ANCHO_VOLPES";
	public static final String F_LARGO_VOLPES = "F_LARGO_VOLPES";
	public static final String F_PESO_VOL_VOLPES = "F_PESO_VOL_VOLPES";
	public static final String I_DOC = "I_DOC";
	public static final String I_PAQ = "I_PAQ";
	public static final String F_IMPUESTO = "F_IMPUESTO";
	public static final String F_BASE_IMP = "F_BASE_IMP";
	public static final String I_ORDEN_REPARTO = "I_ORDEN_REPARTO";
	public static final String B_REQ_FIRMA = "B_REQ_FIRMA";
	public static final String B_BULTOS_ENTREGA = "B_BULTOS_ENTREGA";
	public static final String V_MENS_GENERAL = "V_MENS_GENERAL";
	public static final String V_MENS_ACUSE = "V_MENS_ACUSE";
	public static final String V_MENS_RETORNO = "V_MENS_RETORNO";
	public static final String V_MENS_ANTICIPO = "V_MENS_ANTICIPO";
	public static final String V_MENS_COB_CLI = "V_MENS_COB_CLI";
	public static final String V_MENS_REEMBOLSO = "V_MENS_REEMBOLSO";
	public static final String V_MENS_PORTE_DEB = "V_MENS_PORTE_DEB";
	public static final String B_ESPECIAL = "B_ESPECIAL";
    /**
     * Last column in every list, in the constructor and in the parcel, so a new column added after
     * it has to be appended in all of those places.
     */
    public static final String V_TIPO_TRANS = "V_TIPO_TRANS";

	/**
	 * One field per stored column, except the key, which is inherited; none of them is validated
	 * anywhere in this class.
	 */
	private boolean bAcuse;
	private boolean bGestDes;
	private boolean bRetorno;
	private boolean bSabado;
	/**
	 * Dates are kept as text, not as Date objects; getValorCampo parses them with MM/dd/yyyy
	 * HH:mm:ss and getWhereDelete reads D_FEC_ENTR by character position in that same layout.
	 */
	private String dFecha;
	private String dFecEntr;
	private String dFecHoraAsigRep;
	/**
	 * Float values go to ContentValues as Float, to the parcel with writeFloat, and to display
	 * text through Funciones.FloatToStr.
	 */
	private float fAnticipo;
	private float fCobCli;
	private float fPeso;
	private float fPorteDeb;
	private float fReembolso;
	/**
	 * Integer count saved to I_BUL and written to the parcel with writeInt.
	 */
	private int iBul;
	private String uGuidEnvInc;
	private String vAlbaran;
	private String vCodAgeCargo;
	private String vCodAgeDes;
	private String vCodAgeOri;
	private String vCodCli;
	private String vCodCliDep;
	private String vCodSalRuta;
	private String vCodTipoEst;
	private String vCodTipoInc;
	private String vCodTipoServ;
	private String vCpDes;
	private String vCpOri;
	private String vDesSalRuta;
	private String vDesTipoServ;
	private String vDesTipoEst;
	private String vDesTipoInc;
	private String vDirDes;
	private String vDirOri;
	private String vNomCli;
	private String vNomCliDep;
	private String vNomDes;
	private String vNomOri;
	private String vNumDes;
	private String vNumOri;
	private String vObs;
	private String vPisoDes;
	private String vPisoOri;
	private String vPobDes;
	private String vPobOri;
	private String vTipoViaDes;
	private String vTipoViaOri;
	private String vTlfDes;
	private String vTlfOri;
	private String vPersContacto;
	private String vHorario;

	/**
	 * Saved under column SD_HORA_ENTR_INI even though the field name differs, so a rename must
	 * keep the getter, the constant and the parcel position in step.
	 */
	private String sdHoraEntrEni;
	private String sdHoraEntrFin;
	private String vRef;

	private boolean bTecleDes;
	private boolean bGestOri;
	private float fValor;
	private float fPesoOri;
	private float fAltoOri;
	private float fAnchoOri;
	private float fLargoOri;
	private float fPesoVolOri;
	private float fPesoVolpes;
	private float fAltoVolpes;
	private float fAnchoVolpes;
	private float fLargoVolpes;
	private float fPesoVolVolpes;
	private int iDoc;
	private int iPaq;
	private float fImpuesto;
	private float fBaseImp;
	/**
	 * Saved to I_ORDEN_REPARTO; its getter and setter sit near the end of the class, after
	 * getNumeroEnvio.
	 */
	private int iOrdenReparto;
	private boolean bReqFirma;
	private boolean bBultosEntrega;
	private String vMensGeneral;
	private String vMensAcuse;
	private String vMensRetorno;
	private String vMensAnticipo;
	private String vMensCobCli;
	private String vMensReembolso;
	private String vMensPorteDeb;
	private boolean bEspecial;
    private String vTipoTrans;

    /**
     * Takes one argument per column, in an order that differs from the field declarations: uGuid
     * follows iBul, vDesTipoEst and vDesTipoInc follow vDesTipoServ, and vPersContacto sits
     * between vObs and vPisoDes. obtenerDatosEnvio passes cursor values in exactly this order.
     * Adding a column means adding a parameter here and the matching cursor read there at the same
     * position. Otherwise values shift into the wrong fields wherever neighbouring types agree,
     * with no compile error.
     */
    public Envios(boolean bAcuse, boolean bGestDes, boolean bRetorno,
			boolean bSabado, String dFecha, String dFecEntr, String dFecHoraAsigRep,
			float fAnticipo, float fCobCli, float fPeso,
			float fPorteDeb, float fReembolso, int iBul, String uGuid, String uGuidEnvInc,
			String vAlbaran, String vCodAgeCargo, String vCodAgeDes,
			String vCodAgeOri, String vCodCli, String vCodCliDep, String vCodSalRuta,
			String vCodTipoEst, String vCodTipoInc, String vCodTipoServ,
			String vCpDes, String vCpOri, String vDesSalRuta,
			String vDesTipoServ, String vDesTipoEst, String vDesTipoInc, String vDirDes,
			String vDirOri, String vNomCli, String vNomCliDep,
			String vNomDes, String vNomOri, String vNumDes, String vNumOri,
			String vObs, String vPersContacto, String vPisoDes, String vPisoOri,
			String vPobDes, String vPobOri, String vTipoViaDes, String vTipoViaOri,
			String vTlfDes, String vTlfOri, String vHorario,
			String sdHoraEntrEni, String sdHoraEntrFin,
			String vRef, boolean bTecleDes, boolean bGestOri, float fValor, float fPesoOri, float fAltoOri, float fAnchoOri,
			float fLargoOri, float fPesoVolOri, float fPesoVolpes, float fAltoVolpes,
			float fAnchoVolpes, float fLargoVolpes, float fPesoVolVolpes, int iDoc,
			int iPaq, float fImpuesto, float fBaseImp, int iOrdenReparto,
			boolean bReqFirma, boolean bBultosEntrega, String vMensGeneral,
			String vMensAcuse, String vMensRetorno, String vMensAnticipo,
			String vMensCobCli, String vMensReembolso, String vMensPorteDeb,
                   boolean bEspecial, String vTipoTrans) {
		// Assigns the inherited key first; every other value is copied as given, so a null read
		// from a cursor stays null in the field.
		this.uGuid = uGuid;
		this.bAcuse = bAcuse;
		this.bGestDes = bGestDes;
		this.bRetorno = bRetorno;
		this.bSabado = bSabado;
		this.dFecha = dFecha;
		this.dFecEntr = dFecEntr;
		this.dFecHoraAsigRep = dFecHoraAsigRep;
		this.fAnticipo = fAnticipo;
		this.fCobCli = fCobCli;
		this.fPeso = fPeso;
		this.fPorteDeb = fPorteDeb;
		this.fReembolso = fReembolso;
		this.iBul = iBul;
		this.uGuidEnvInc = uGuidEnvInc;
		this.vAlbaran = vAlbaran;
		this.vCodAgeCargo = vCodAgeCargo;
		this.vCodAgeDes = vCodAgeDes;
		this.vCodAgeOri = vCodAgeOri;
		this.vCodCli = vCodCli;
		this.vCodCliDep = vCodCliDep;
		this.vCodSalRuta = vCodSalRuta;
		this.vCodTipoEst = vCodTipoEst;
		this.vCodTipoInc = vCodTipoInc;
		this.vCodTipoServ = vCodTipoServ;
		this.vCpDes = vCpDes;
		this.vCpOri = vCpOri;
		this.vDesSalRuta = vDesSalRuta;
		this.vDesTipoServ = vDesTipoServ;
		this.vDesTipoEst = vDesTipoEst;
		this.vDesTipoInc = vDesTipoInc;
		this.vDirDes = vDirDes;
		this.vDirOri = vDirOri;
		this.vNomCli = vNomCli;
		this.vNomCliDep = vNomCliDep;
		this.vNomDes = vNomDes;
		this.vNomOri = vNomOri;
		this.vNumDes = vNumDes;
		this.vNumOri = vNumOri;
		this.vObs = vObs;
		this.vPersContacto = vPersContacto;
		this.vPisoDes = vPisoDes;
		this.vPisoOri = vPisoOri;
		this.vPobDes = vPobDes;
		this.vPobOri = vPobOri;
		this.vTipoViaDes = vTipoViaDes;
		this.vTipoViaOri = vTipoViaOri;
		this.vTlfDes = vTlfDes;
		this.vTlfOri = vTlfOri;
		this.vHorario = vHorario;

		this.sdHoraEntrEni = sdHoraEntrEni;
		this.sdHoraEntrFin = sdHoraEntrFin;
		this.vRef = vRef;

		this.bTecleDes = bTecleDes;
		this.bGestOri = bGestOri;
		this.fValor = fValor;
		this.fPesoOri = fPesoOri;
		this.fAltoOri = fAltoOri;
		this.fAnchoOri = fAnchoOri;
		this.fLargoOri = fLargoOri;
		this.fPesoVolOri = fPesoVolOri;
		this.fPesoVolpes = fPesoVolpes;
		this.fAltoVolpes = fAltoVolpes;
		this.fAnchoVolpes = fAnchoVolpes;
		this.fLargoVolpes = fLargoVolpes;
		this.fPesoVolVolpes = fPesoVolVolpes;
		this.iDoc = iDoc;
		this.iPaq = iPaq;
		this.fImpuesto = fImpuesto;
		this.fBaseImp = fBaseImp;
		this.iOrdenReparto = iOrdenReparto;
		this.bReqFirma = bReqFirma;
		this.bBultosEntrega = bBultosEntrega;
		this.vMensGeneral = vMensGeneral;
		this.vMensAcuse = vMensAcuse;
		this.vMensRetorno = vMensRetorno;
		this.vMensAnticipo = vMensAnticipo;
		this.vMensCobCli = vMensCobCli;
		this.vMensReembolso = vMensReembolso;
		this.vMensPorteDeb = vMensPorteDeb;
		this.bEspecial = bEspecial;
        this.vTipoTrans = vTipoTrans;

	}

	/**
	 * Starts every text field at the empty string and every number and flag at zero or false, so a
	 * fresh instance can be saved or displayed without null values. The other constructor and the
	 * setters can still store null, which is why getDireccionDestinatario checks for it.
	 */
	public Envios() {
		this.uGuid = "";
		this.bAcuse = false;
		this.bGestDes = false;
		this.bRetorno = false;
		this.bSabado = false;
		this.dFecha = "";
		this.dFecEntr = "";
		this.dFecHoraAsigRep = "";
		this.fAnticipo = 0f;
		this.fCobCli = 0f;
		this.fPeso = 0F;
		this.fPorteDeb = 0f;
		this.fReembolso =  0f;
		this.iBul = 0;
		this.uGuidEnvInc = "";
		this.vAlbaran = "";
		this.vCodAgeCargo = "";
		this.vCodAgeDes = "";
		this.vCodAgeOri = "";
		this.vCodCli = "";
		this.vCodCliDep = "";
		this.vCodSalRuta = "";
		this.vCodTipoEst = "";
		this.vCodTipoInc = "";
		this.vCodTipoServ = "";
		this.vCpDes = "";
		this.vCpOri = "";
		this.vDesSalRuta = "";
		this.vDesTipoServ = "";
		this.vDesTipoEst = "";
		this.vDesTipoInc = "";
		this.vDirDes = "";
		this.vDirOri = "";
		this.vNomCli = "";
		this.vNomCliDep = "";
		this.vNomDes = "";
		this.vNomOri = "";
		this.vNumDes = "";
		this.vNumOri = "";
		this.vObs = "";
		this.vPersContacto = "";
		this.vPisoDes = "";
		this.vPisoOri = "";
		this.vPobDes = "";
		this.vPobOri = "";
		this.vTipoViaDes = "";
		this.vTipoViaOri = "";
		this.vTlfDes = "";
		this.vTlfOri = "";
		this.vHorario = "";

		this.sdHoraEntrEni = "";
		this.sdHoraEntrFin = "";
		this.vRef = "";

		this.bTecleDes = false;
		this.bGestOri = false;
		this.fValor = 0f;
		this.fPesoOri = 0f;
		this.fAltoOri = 0f;
		this.fAnchoOri = 0f;
		this.fLargoOri = 0f;
		this.fPesoVolOri = 0f;
		this.fPesoVolpes = 0f;
		this.fAltoVolpes = 0F;
		this.fAnchoVolpes = 0F;
		this.fLargoVolpes = 0f;
		this.fPesoVolVolpes = 0f;
		this.iDoc = 0;
		this.iPaq = 0;
		this.fImpuesto = 0;
		this.fBaseImp = 0;
		this.iOrdenReparto = 0;
		this.bReqFirma = false;
		this.bBultosEntrega = false;
		this.vMensGeneral = "";
		this.vMensAcuse = "";
		this.vMensRetorno = "";
		this.vMensAnticipo = "";
		this.vMensCobCli = "";
		this.vMensReembolso = "";
		this.vMensPorteDeb = "";
		this.bEspecial = false;
        this.vTipoTrans = "";
	}

	/**
	 * Plain accessors follow; setters accept any value, including null for text, and neither side
	 * converts or checks anything.
	 */
	public boolean isbAcuse() {
		return bAcuse;
	}

	public void setbAcuse(boolean bAcuse) {
		this.bAcuse = bAcuse;
	}

	public boolean isbGestDes() {
		return bGestDes;
	}

	public void setbGestDes(boolean bGestDes) {
		this.bGestDes = bGestDes;
	}

	public boolean isbRetorno() {
		return bRetorno;
	}

	public void setbRetorno(boolean bRetorno) {
		this.bRetorno = bRetorno;
	}

	public boolean isbSabado() {
		return bSabado;
	}

	public void setbSabado(boolean bSabado) {
		this.bSabado = bSabado;
	}

	public String getdFecha() {
		return dFecha;
	}

	public void setdFecha(String dFecha) {
		this.dFecha = dFecha;
	}

	public String getdFecEntr() {
		return dFecEntr;
	}

	public void setdFecEntr(String dFecEntr) {
		this.dFecEntr = dFecEntr;
	}

	public float getfAnticipo() {
		return fAnticipo;
	}

	public void setfAnticipo(float fAnticipo) {
		this.fAnticipo = fAnticipo;
	}

	public float getfCobCli() {
		return fCobCli;
	}

	public void setfCobCli(float fCobCli) {
		this.fCobCli = fCobCli;
	}

	public float getfPeso() {
		return fPeso;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	public float getfPorteDeb() {
		return fPorteDeb;
	}

	public void setfPorteDeb(float fPorteDeb) {
		this.fPorteDeb = fPorteDeb;
	}

	public float getfReembolso() {
		return fReembolso;
	}

	public void setfReembolso(float fReembolso) {
		this.fReembolso = fReembolso;
	}

	public int getiBul() {
		return iBul;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public String getuGuidEnvInc() {
		return uGuidEnvInc;
	}

	public void setuGuidEnvInc(String uGuidEnvInc) {
		this.uGuidEnvInc = uGuidEnvInc;
	}



	public String getvAlbaran() {
		return vAlbaran;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	/**
	 * Builds the shipment number by concatenating cargo agency, origin agency and delivery note;
	 * cargo 000123, origin 000456 and note 789 give 000123000456789. obtenerDatosEnvio splits such
	 * a number at offsets 6 and 12, so the round trip holds only while both agency codes have six
	 * characters. A null part appears as the text null.
	 */
	public String getCodEnvio(){
	    return vCodAgeCargo+vCodAgeOri+vAlbaran;
    }

	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	public String getvCodAgeDes() {
		return vCodAgeDes;
	}

	public void setvCodAgeDes(String vCodAgeDes) {
		this.vCodAgeDes = vCodAgeDes;
	}

	public String getvCodAgeOri() {
		return vCodAgeOri;
	}

	public void setvCodAgeOri(String vCodAgeOri) {
		this.vCodAgeOri = vCodAgeOri;
	}

	public String getvCodCli() {
		return vCodCli;
	}

	public void setvCodCli(String vCodCli) {
		this.vCodCli = vCodCli;
	}

	public String getvCodCliDep() {
		return vCodCliDep;
	}

	public void setvCodCliDep(String vCodCliDep) {
		this.vCodCliDep = vCodCliDep;
	}

	public String getvCodSalRuta() {
		return vCodSalRuta;
	}

	public void setvCodSalRuta(String vCodSalRuta) {
		this.vCodSalRuta = vCodSalRuta;
	}

	public String getvCodTipoEst() {
		return vCodTipoEst;
	}

	public void setvCodTipoEst(String vCodTipoEst) {
		this.vCodTipoEst = vCodTipoEst;
	}

	public String getvCodTipoInc() {
		return vCodTipoInc;
	}

	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}

	public String getvCodTipoServ() {
		return vCodTipoServ;
	}

	public void setvCodTipoServ(String vCodTipoServ) {
		this.vCodTipoServ = vCodTipoServ;
	}

	public String getvCpDes() {
		return vCpDes;
	}

	public void setvCpDes(String vCpDes) {
		this.vCpDes = vCpDes;
	}

	public String getvCpOri() {
		return vCpOri;
	}

	public void setvCpOri(String vCpOri) {
		this.vCpOri = vCpOri;
	}

	public String getvDesSalRuta() {
		return vDesSalRuta;
	}

	public void setvDesSalRuta(String vDesSalRuta) {
		this.vDesSalRuta = vDesSalRuta;
	}

	public String getvDesTipoServ() {
		return vDesTipoServ;
	}

	public void setvDesTipoServ(String vDesTipoServ) {
		this.vDesTipoServ = vDesTipoServ;
	}

	public String getvDirDes() {
		return vDirDes;
	}

	public void setvDirDes(String vDirDes) {
		this.vDirDes = vDirDes;
	}

	public String getvDirOri() {
		return vDirOri;
	}

	public void setvDirOri(String vDirOri) {
		this.vDirOri = vDirOri;
	}

	public String getvNomCli() {
		return vNomCli;
	}

	public void setvNomCli(String vNomCli) {
		this.vNomCli = vNomCli;
	}

	public String getvNomCliDep() {
		return vNomCliDep;
	}

	public void setvNomCliDep(String vNomCliDep) {
		this.vNomCliDep = vNomCliDep;
	}

	public String getvNomDes() {
		return vNomDes;
	}

	public void setvNomDes(String vNomDes) {
		this.vNomDes = vNomDes;
	}

	public String getvNomOri() {
		return vNomOri;
	}

	public void setvNomOri(String vNomOri) {
		this.vNomOri = vNomOri;
	}

	public String getvNumDes() {
		return vNumDes;
	}

	public void setvNumDes(String vNumDes) {
		this.vNumDes = vNumDes;
	}

	public String getvNumOri() {
		return vNumOri;
	}

	public void setvNumOri(String vNumOri) {
		this.vNumOri = vNumOri;
	}

	public String getvObs() {
		return vObs;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public String getvPisoDes() {
		return vPisoDes;
	}

	public void setvPisoDes(String vPisoDes) {
		this.vPisoDes = vPisoDes;
	}

	public String getvPisoOri() {
		return vPisoOri;
	}

	public void setvPisoOri(String vPisoOri) {
		this.vPisoOri = vPisoOri;
	}

	public String getvPobDes() {
		return vPobDes;
	}

	public void setvPobDes(String vPobDes) {
		this.vPobDes = vPobDes;
	}

	public String getvPobOri() {
		return vPobOri;
	}

	public void setvPobOri(String vPobOri) {
		this.vPobOri = vPobOri;
	}

	public String getvTipoViaDes() {
		return vTipoViaDes;
	}

	public void setvTipoViaDes(String vTipoViaDes) {
		this.vTipoViaDes = vTipoViaDes;
	}

	public String getvTipoViaOri() {
		return vTipoViaOri;
	}

	public void setvTipoViaOri(String vTipoViaOri) {
		this.vTipoViaOri = vTipoViaOri;
	}

	public String getvTlfDes() {
		return vTlfDes;
	}

	public void setvTlfDes(String vTlfDes) {
		this.vTlfDes = vTlfDes;
	}

	public String getvTlfOri() {
		return vTlfOri;
	}

	public void setvTlfOri(String vTlfOri) {
		this.vTlfOri = vTlfOri;
	}


	public String getdFecHoraAsigRep() {
		return dFecHoraAsigRep;
	}


	public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
		this.dFecHoraAsigRep = dFecHoraAsigRep;
	}


	public String getvPersContacto() {
		return vPersContacto;
	}


	public void setvPersContacto(String vPersContacto) {
		this.vPersContacto = vPersContacto;
	}


	public String getvHorario() {
		return vHorario;
	}


	public void setvHorario(String vHorario) {
		this.vHorario = vHorario;
	}


	public String getvDesTipoEst() {
		return vDesTipoEst;
	}


	public void setvDesTipoEst(String vDesTipoEst) {
		this.vDesTipoEst = vDesTipoEst;
	}


	public String getvDesTipoInc() {
		return vDesTipoInc;
	}


	public void setvDesTipoInc(String vDesTipoInc) {
		this.vDesTipoInc = vDesTipoInc;
	}


	public String getSdHoraEntrEni() {
		return sdHoraEntrEni;
	}


	public void setSdHoraEntrEni(String sdHoraEntrEni) {
		this.sdHoraEntrEni = sdHoraEntrEni;
	}


	public String getSdHoraEntrFin() {
		return sdHoraEntrFin;
	}


	public void setSdHoraEntrFin(String sdHoraEntrFin) {
		this.sdHoraEntrFin = sdHoraEntrFin;
	}


	public String getvRef() {
		return vRef;
	}


	public void setvRef(String vRef) {
		this.vRef = vRef;
	}


	public boolean isbTecleDes() {
		return bTecleDes;
	}


	public void setbTecleDes(boolean bTecleDes) {
		this.bTecleDes = bTecleDes;
	}


	public boolean isbGestOri() {
		return bGestOri;
	}


	public void setbGestOri(boolean bGestOri) {
		this.bGestOri = bGestOri;
	}


	public float getfValor() {
		return fValor;
	}


	public void setfValor(float fValor) {
		this.fValor = fValor;
	}


	public float getfPesoOri() {
		return fPesoOri;
	}


	public void setfPesoOri(float fPesoOri) {
		this.fPesoOri = fPesoOri;
	}


	public float getfAltoOri() {
		return fAltoOri;
	}


	public void setfAltoOri(float fAltoOri) {
		this.fAltoOri = fAltoOri;
	}


	public float getfAnchoOri() {
		return fAnchoOri;
	}


	public void setfAnchoOri(float fAnchoOri) {
		this.fAnchoOri = fAnchoOri;
	}


	public float getfLargoOri() {
		return fLargoOri;
	}


	public void setfLargoOri(float fLargoOri) {
		this.fLargoOri = fLargoOri;
	}


	public float getfPesoVolOri() {
		return fPesoVolOri;
	}


	public void setfPesoVolOri(float fPesoVolOri) {
		this.fPesoVolOri = fPesoVolOri;
	}


	public float getfPesoVolpes() {
		return fPesoVolpes;
	}


	public void setfPesoVolpes(float fPesoVolpes) {
		this.fPesoVolpes = fPesoVolpes;
	}


	public float getfAltoVolpes() {
		return fAltoVolpes;
	}


	public void setfAltoVolpes(float fAltoVolpes) {
		this.fAltoVolpes = fAltoVolpes;
	}


	public float getfAnchoVolpes() {
		return fAnchoVolpes;
	}


	public void setfAnchoVolpes(float fAnchoVolpes) {
		this.fAnchoVolpes = fAnchoVolpes;
	}


	public float getfLargoVolpes() {
		return fLargoVolpes;
	}


	public void setfLargoVolpes(float fLargoVolpes) {
		this.fLargoVolpes = fLargoVolpes;
	}


	public float getfPesoVolVolpes() {
		return fPesoVolVolpes;
	}


	public void setfPesoVolVolpes(float fPesoVolVolpes) {
		this.fPesoVolVolpes = fPesoVolVolpes;
	}


	public int getiDoc() {
		return iDoc;
	}


	public void setiDoc(int iDoc) {
		this.iDoc = iDoc;
	}


	public int getiPaq() {
		return iPaq;
	}


	public void setiPaq(int iPaq) {
		this.iPaq = iPaq;
	}


	public float getfImpuesto() {
		return fImpuesto;
	}


	public void setfImpuesto(float fImpuesto) {
		this.fImpuesto = fImpuesto;
	}


	public float getfBaseImp() {
		return fBaseImp;
	}


	public void setfBaseImp(float fBaseImp) {
		this.fBaseImp = fBaseImp;
	}


	public boolean isbReqFirma() {
		return bReqFirma;
	}


	public void setbReqFirma(boolean bReqFirma) {
		this.bReqFirma = bReqFirma;
	}


	public boolean isbBultosEntrega() {
		return bBultosEntrega;
	}


	public void setbBultosEntrega(boolean bBultosEntrega) {
		this.bBultosEntrega = bBultosEntrega;
	}


	public String getvMensGeneral() {
		return vMensGeneral;
	}


	public void setvMensGeneral(String vMensGeneral) {
		this.vMensGeneral = vMensGeneral;
	}


	public String getvMensAcuse() {
		return vMensAcuse;
	}


	public void setvMensAcuse(String vMensAcuse) {
		this.vMensAcuse = vMensAcuse;
	}


	public String getvMensRetorno() {
		return vMensRetorno;
	}


	public void setvMensRetorno(String vMensRetorno) {
		this.vMensRetorno = vMensRetorno;
	}


	public String getvMensAnticipo() {
		return vMensAnticipo;
	}


	public void setvMensAnticipo(String vMensAnticipo) {
		this.vMensAnticipo = vMensAnticipo;
	}


	public String getvMensCobCli() {
		return vMensCobCli;
	}


	public void setvMensCobCli(String vMensCobCli) {
		this.vMensCobCli = vMensCobCli;
	}


	public String getvMensReembolso() {
		return vMensReembolso;
	}


	public void setvMensReembolso(String vMensReembolso) {
		this.vMensReembolso = vMensReembolso;
	}


	public String getvMensPorteDeb() {
		return vMensPorteDeb;
	}


	public void setvMensPorteDeb(String vMensPorteDeb) {
		this.vMensPorteDeb = vMensPorteDeb;
	}


	public boolean isbEspecial() {
		return bEspecial;
	}


	public void setbEspecial(boolean bEspecial) {
		this.bEspecial = bEspecial;
	}


    public String getvTipoTrans() {
        return vTipoTrans;
    }

    public void setvTipoTrans(String vTipoTrans) {
        this.vTipoTrans = vTipoTrans;
    }

    /**
     * Packs every stored column into a ContentValues keyed by column name, with booleans as
     * Boolean, floats as Float and ints as Integer. The two description columns filled by joins
     * are left out, so saving never writes them.
     */
    @Override
	protected ContentValues getAbstractValues() {

		 // A new ContentValues is built on each call, so a caller can change the result without
		 // affecting this object or later calls.
		 ContentValues values = new ContentValues();

		 // Values are read through the getters rather than the fields, so a subclass that
		 // overrides a getter also changes what is saved.
		 values.put(B_ACUSE, this.isbAcuse());
	        values.put(B_GEST_DES, this.isbGestDes());
	        values.put(B_RETORNO, this.isbRetorno());
	        values.put(B_SABADO, this.isbSabado());
	        values.put(D_FECHA, this.getdFecha());
	        values.put(D_FEC_ENTR, this.getdFecEntr());
	        values.put(D_FEC_HORA_ASIG_REP, this.getdFecHoraAsigRep());
	        values.put(F_ANTICIPO, this.getfAnticipo());
	        values.put(F_COB_CLI, this.getfCobCli());
	        values.put(F_PESO, this.getfPeso());
	        values.put(F_PORTE_DEB, this.getfPorteDeb());
	        values.put(F_REEMBOLSO, this.getfReembolso());
	        values.put(I_BUL, this.getiBul());
	        // The key comes from the inherited getuGuid and is saved along with the rest of the
	        // row.
	        values.put(U_GUID, this.getuGuid());
	        values.put(U_GUID_ENV_INC, this.getuGuidEnvInc());
	        values.put(V_ALBARAN, this.getvAlbaran());
	        values.put(V_COD_AGE_CARGO, this.getvCodAgeCargo());
	        values.put(V_COD_AGE_DES, this.getvCodAgeDes());
	        values.put(V_COD_AGE_ORI, this.getvCodAgeOri());
	        values.put(V_COD_CLI, this.getvCodCli());
	        values.put(V_COD_CLI_DEP, this.getvCodCliDep());
	        values.put(V_COD_SAL_RUTA, this.getvCodSalRuta());
	        values.put(V_COD_TIPO_EST, this.getvCodTipoEst());
	        values.put(V_COD_TIPO_INC, this.getvCodTipoInc());
	        values.put(V_COD_TIPO_SERV, this.getvCodTipoServ());
	        values.put(V_CP_DES, this.getvCpDes());
	        values.put(V_CP_ORI, this.getvCpOri());
	        values.put(V_DES_SAL_RUTA, this.getvDesSalRuta());
	        values.put(V_DES_TIPO_SERV, this.getvDesTipoServ());
	        values.put(V_DIR_DES, this.getvDirDes());
	        values.put(V_DIR_ORI, this.getvDirOri());
	        values.put(V_NOM_CLI, this.getvNomCli());
	        values.put(V_NOM_CLI_DEP, this.getvNomCliDep());
	        values.put(V_NOM_DES, this.getvNomDes());
	        values.put(V_NOM_ORI, this.getvNomOri());
	        values.put(V_NUM_DES, this.getvNumDes());
	        values.put(V_NUM_ORI, this.getvNumOri());
	        values.put(V_OBS, this.getvObs());
	        values.put(V_PISO_DES, this.getvPisoDes());
	        values.put(V_PISO_ORI, this.getvPisoOri());
	        values.put(V_POB_DES, this.getvPobDes());
	        values.put(V_POB_ORI, this.getvPobOri());
	        values.put(V_TIPO_VIA_DES, this.getvTipoViaDes());
	        values.put(V_TIPO_VIA_ORI, this.getvTipoViaOri());
	        values.put(V_TLF_DES, this.getvTlfDes());
	        values.put(V_TLF_ORI, this.getvTlfOri());
	        values.put(V_PERS_CONTACTO, this.getvPersContacto());
	        values.put(V_HORARIO, this.getvHorario());
	        values.put(SD_HORA_ENTR_INI, this.getSdHoraEntrEni());
	        values.put(SD_HORA_ENTR_FIN, this.getSdHoraEntrFin());
	        values.put(V_REF, this.getvRef());
	        values.put(B_TECLE_DES, this.isbTecleDes());
	        values.put(B_GEST_ORI, this.isbGestOri());
	        values.put(F_VALOR, this.getfValor());
	        values.put(F_PESO_ORI, this.getfPesoOri());
	        values.put(F_ALTO_ORI, this.getfAltoOri());
	        values.put(F_ANCHO_ORI, this.getfAnchoOri());
	        values.put(F_LARGO_ORI, this.getfLargoOri());
	        values.put(F_PESO_VOL_ORI, this.getfPesoVolOri());
	        values.put(F_PESO_VOLPES, this.getfPesoVolpes());
	        values.put(F_ALTO_VOLPES, this.getfAltoVolpes());
	        values.put(F_ANCHO_VOLPES, this.getfAnchoVolpes());
	        values.put(F_LARGO_VOLPES, this.getfLargoVolpes());
	        values.put(F_PESO_VOL_VOLPES, this.getfPesoVolVolpes());
	        values.put(I_DOC, this.getiDoc());
	        values.put(I_PAQ, this.getiPaq());
	        values.put(F_IMPUESTO, this.getfImpuesto());
	        values.put(F_BASE_IMP, this.getfBaseImp());
	        values.put(I_ORDEN_REPARTO, this.getiOrdenReparto());
	        values.put(B_REQ_FIRMA, this.isbReqFirma());
	        values.put(B_BULTOS_ENTREGA, this.isbBultosEntrega());
	        values.put(V_MENS_GENERAL, this.getvMensGeneral());
	        values.put(V_MENS_ACUSE, this.getvMensAcuse());
	        values.put(V_MENS_RETORNO, this.getvMensRetorno());
	        values.put(V_MENS_ANTICIPO, this.getvMensAnticipo());
	        values.put(V_MENS_COB_CLI, this.getvMensCobCli());
	        values.put(V_MENS_REEMBOLSO, this.getvMensReembolso());
	        values.put(V_MENS_PORTE_DEB, this.getvMensPorteDeb());
	        values.put(B_ESPECIAL, this.isbEspecial());
            values.put(V_TIPO_TRANS, this.getvTipoTrans());
		  return values;
	}

	/**
	 * Lists exactly the columns that getAbstractValues writes. The order differs slightly, with
	 * D_FEC_HORA_ASIG_REP before D_FEC_ENTR, which does not matter for a ContentValues keyed by
	 * name. A new column belongs in both methods at once.
	 */
	@Override
	protected String[] getAbstractFields() {

		return new String[] { B_ACUSE,  B_GEST_DES, B_RETORNO,
				B_SABADO, D_FECHA, D_FEC_HORA_ASIG_REP, D_FEC_ENTR,  F_ANTICIPO,  F_COB_CLI, 
				F_PESO,  F_PORTE_DEB,  F_REEMBOLSO, I_BUL, U_GUID, U_GUID_ENV_INC, V_ALBARAN,
				V_COD_AGE_CARGO, V_COD_AGE_DES,  V_COD_AGE_ORI, V_COD_CLI,  V_COD_CLI_DEP,
				V_COD_SAL_RUTA, V_COD_TIPO_EST, V_COD_TIPO_INC,  V_COD_TIPO_SERV, V_CP_DES, 
				V_CP_ORI, V_DES_SAL_RUTA, V_DES_TIPO_SERV,  V_DIR_DES,  V_DIR_ORI, 
				V_NOM_CLI,  V_NOM_CLI_DEP, V_NOM_DES,  V_NOM_ORI,  V_NUM_DES, 
				V_NUM_ORI, V_OBS, V_PISO_DES, V_PISO_ORI, V_POB_DES,  V_POB_ORI, 
				V_TIPO_VIA_DES, V_TIPO_VIA_ORI, V_TLF_DES, V_TLF_ORI, V_PERS_CONTACTO, 
				V_HORARIO, SD_HORA_ENTR_INI, SD_HORA_ENTR_FIN, V_REF,  B_TECLE_DES,
				B_GEST_ORI, F_VALOR, F_PESO_ORI, F_ALTO_ORI, F_ANCHO_ORI, F_LARGO_ORI, 
				F_PESO_VOL_ORI, F_PESO_VOLPES, F_ALTO_VOLPES, F_ANCHO_VOLPES, F_LARGO_VOLPES, 
				F_PESO_VOL_VOLPES, I_DOC, I_PAQ, F_IMPUESTO, F_BASE_IMP, I_ORDEN_REPARTO, 
				B_REQ_FIRMA, B_BULTOS_ENTREGA, V_MENS_GENERAL, V_MENS_ACUSE, 
				V_MENS_RETORNO, V_MENS_ANTICIPO, V_MENS_COB_CLI,
				V_MENS_REEMBOLSO, V_MENS_PORTE_DEB, B_ESPECIAL, V_TIPO_TRANS };
	}

	/**
	 * Selects this row by GUID as literal SQL text rather than a bound argument.
	 */
	@Override
	protected String getAbstractWhere() {
		// Single quotes are doubled so the value cannot close the literal: a'b becomes 'a''b'.
		// With no % or _ in the value, LIKE matches the whole value, case-insensitively for ASCII
		// letters in SQLite. String.valueOf turns a null GUID into the text null instead of
		// throwing.
		return U_GUID + " like '" + String.valueOf(getuGuid()).replace("'", "''") + "'";
	}

	/**
	 * Names the table these column lists and the WHERE clause refer to.
	 */
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}


    // Deliveries whose date (stored as MM/dd/yyyy) is yesterday or earlier
    public static String getWhereDelete() {
        // Rebuilds D_FEC_ENTR as yyyy-MM-dd from fixed positions: year from position 7 for 4
        // characters, month from 1 for 2, day from 4 for 2. SQLite can then compare it as a string
        // against date('now','-1 day'), which yields yyyy-MM-dd in UTC. Any time part after
        // position 10 is ignored. The positions only line up when month and day are stored with
        // two digits each.
        return "substr(" + D_FEC_ENTR + ",7,4)||'-'||substr("+ D_FEC_ENTR +",1,2)||'-'||substr(" + D_FEC_ENTR + ",4,2) <= date" + "('now','-" + 1 + " day')";
        }

    /**
     * Assembles the recipient block part by part, skipping any part that is null or empty. After
     * each address part it chooses a comma or a newline, depending on whether another part follows
     * on the same line. With name N, street type C, street D, number 5, postcode 28001, town P and
     * phone T, the result is N, newline, "C, D, 5", newline, "28001,P", newline, T.
     */
    public CharSequence getDireccionDestinatario() {
	    String direccion = "";

        // The name takes its own line whenever it is present.
        if (this.getvNomDes() != null && !this.getvNomDes().equals(""))
            direccion += this.getvNomDes() + "\n";

        // The street type gets a comma only when a street or a number will follow on the same
        // line; type C with neither gives C and a newline.
        if (this.getvTipoViaDes() != null && !this.getvTipoViaDes().equals("")) {
            if ((this.getvDirDes() != null && !this.getvDirDes().equals("")) || (this.getvNumDes() != null && !this.getvNumDes().equals("")))
                direccion += this.getvTipoViaDes() + ", ";
            else
                direccion += this.getvTipoViaDes() + "\n";
        }

        // Same rule for the street: a comma if a number follows, a newline if not, so street D
        // alone gives D and a newline.
        if (this.getvDirDes() != null && !this.getvDirDes().equals("")) {
            if (this.getvNumDes() != null && !this.getvNumDes().equals(""))
                direccion += this.getvDirDes() + ", ";
            else
                direccion += this.getvDirDes() + "\n";
        }

        // The number always ends the street line, whichever of the parts before it were present.
        if (this.getvNumDes() != null && !this.getvNumDes().equals("")) {
            direccion += this.getvNumDes() + "\n";
        }

        // The postcode is printed only together with a town, so a postcode with an empty town is
        // dropped entirely.
        if (this.getvCpDes() != null && !this.getvCpDes().equals("") && this.getvPobDes() != null && !this.getvPobDes().equals(""))
            direccion += this.getvCpDes() + ",";

        if (this.getvPobDes() != null && !this.getvPobDes().equals(""))
            direccion += this.getvPobDes();

        // Added even when both postcode and town are empty, so the phone always starts on a new
        // line and the text can contain a blank line.
        direccion += "\n";

        // The phone comes last with no trailing newline; without a phone the text ends with the
        // newline above.
        if (this.getvTlfDes() != null && !this.getvTlfDes().equals(""))
            direccion += this.getvTlfDes();

        return direccion;
    }

    /**
     * No file descriptors are written to the parcel, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that readFromParcel reads back by position alone,
     * because a Parcel stores no field names. Any change of order, type or count here has to be
     * mirrored there at the same place. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The inherited GUID goes first, before every field declared in this class.
        parcel.writeString(this.uGuid);
        // Booleans travel as a single byte, 1 for true and 0 for false; readFromParcel turns back
        // only the value 1 into true.
        parcel.writeByte((byte) (this.bAcuse ? 1 : 0));
        parcel.writeByte((byte) (this.bGestDes ? 1 : 0));
        parcel.writeByte((byte) (this.bRetorno ? 1 : 0));
        parcel.writeByte((byte) (this.bSabado ? 1 : 0));
        parcel.writeString(this.dFecha);
        parcel.writeString(this.dFecEntr);
        parcel.writeString(this.dFecHoraAsigRep);
        parcel.writeFloat(this.fAnticipo);
        parcel.writeFloat(this.fCobCli);
        parcel.writeFloat(this.fPeso);
        parcel.writeFloat(this.fPorteDeb);
        parcel.writeFloat(this.fReembolso);
        // Ints and floats are written with their own typed calls, and the reader must use the same
        // types at the same positions.
        parcel.writeInt(this.iBul);
        parcel.writeString(this.uGuidEnvInc);
        parcel.writeString(this.vAlbaran);
        parcel.writeString(this.vCodAgeCargo);
        parcel.writeString(this.vCodAgeDes);
        parcel.writeString(this.vCodAgeOri);
        parcel.writeString(this.vCodCli);
        parcel.writeString(this.vCodCliDep);
        parcel.writeString(this.vCodSalRuta);
        parcel.writeString(this.vCodTipoEst);
        parcel.writeString(this.vCodTipoInc);
        parcel.writeString(this.vCodTipoServ);
        parcel.writeString(this.vCpDes);
        parcel.writeString(this.vCpOri);
        parcel.writeString(this.vDesSalRuta);
        parcel.writeString(this.vDesTipoServ);
        parcel.writeString(this.vDesTipoEst);
        parcel.writeString(this.vDesTipoInc);
        parcel.writeString(this.vDirDes);
        parcel.writeString(this.vDirOri);
        parcel.writeString(this.vNomCli);
        parcel.writeString(this.vNomCliDep);
        parcel.writeString(this.vNomDes);
        parcel.writeString(this.vNomOri);
        parcel.writeString(this.vNumDes);
        parcel.writeString(this.vNumOri);
        parcel.writeString(this.vObs);
        parcel.writeString(this.vPersContacto);
        parcel.writeString(this.vPisoDes);
        parcel.writeString(this.vPisoOri);
        parcel.writeString(this.vPobDes);
        parcel.writeString(this.vPobOri);
        parcel.writeString(this.vTipoViaDes);
        parcel.writeString(this.vTipoViaOri);
        parcel.writeString(this.vTlfDes);
        parcel.writeString(this.vTlfOri);
        parcel.writeString(this.vHorario);
        parcel.writeString(this.sdHoraEntrEni);
        parcel.writeString(this.sdHoraEntrFin);
        parcel.writeString(this.vRef);
        parcel.writeByte((byte) (this.bTecleDes ? 1 : 0));
        parcel.writeByte((byte) (this.bGestOri ? 1 : 0));
        parcel.writeFloat(this.fValor);
        parcel.writeFloat(this.fPesoOri);
        parcel.writeFloat(this.fAltoOri);
        parcel.writeFloat(this.fAnchoOri);
        parcel.writeFloat(this.fLargoOri);
        parcel.writeFloat(this.fPesoVolOri);
        parcel.writeFloat(this.fPesoVolpes);
        parcel.writeFloat(this.fAltoVolpes);
        parcel.writeFloat(this.fAnchoVolpes);
        parcel.writeFloat(this.fLargoVolpes);
        parcel.writeFloat(this.fPesoVolVolpes);
        parcel.writeInt(this.iDoc);
        parcel.writeInt(this.iPaq);
        parcel.writeFloat(this.fImpuesto);
        parcel.writeFloat(this.fBaseImp);
        parcel.writeInt(this.iOrdenReparto);
        parcel.writeByte((byte) (this.bReqFirma ? 1 : 0));
        parcel.writeByte((byte) (this.bBultosEntrega ? 1 : 0));
        parcel.writeString(this.vMensGeneral);
        parcel.writeString(this.vMensAcuse);
        parcel.writeString(this.vMensRetorno);
        parcel.writeString(this.vMensAnticipo);
        parcel.writeString(this.vMensCobCli);
        parcel.writeString(this.vMensReembolso);
        parcel.writeString(this.vMensPorteDeb);
        parcel.writeByte((byte) (this.bEspecial ? 1 : 0));
        // Last value written, and readFromParcel reads it last as well.
        parcel.writeString(this.vTipoTrans);
    }

    /**
     * Returns one column's value as display text, chosen by comparing the column name against each
     * constant in turn. Booleans go through Funciones.booleanToString, floats through
     * Funciones.FloatToStr and ints through Integer.toString. Text is returned as stored, so it
     * can be null, and dates are reformatted. campo must not be null, because campo.equals is
     * called on it.
     */
    public String getValorCampo(String campo){
        if(campo.equals(B_ACUSE)){
            return Funciones.booleanToString(this.bAcuse);
        }else if(campo.equals(B_SABADO)){
            return Funciones.booleanToString(this.bSabado);
        }else if(campo.equals(B_GEST_DES)){
            return Funciones.booleanToString(this.bGestDes);
        }else if(campo.equals(B_RETORNO)){
            return Funciones.booleanToString(this.bRetorno);
        }else if(campo.equals(D_FEC_ENTR)){
            // Stored dates are read with the pattern MM/dd/yyyy HH:mm:ss and shown as dd/MM/yyyy,
            // so day and month swap places and the time is dropped; the next two branches do the
            // same.
            return Funciones.dateToString(Funciones.stringToDate(this.dFecEntr, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
        }else if(campo.equals(D_FEC_HORA_ASIG_REP)){
            return Funciones.dateToString(Funciones.stringToDate(this.dFecHoraAsigRep, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
        }else if(campo.equals(D_FECHA)){
            return  Funciones.dateToString(Funciones.stringToDate(this.dFecha, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
        }else if(campo.equals(F_ANTICIPO)){
            return Funciones.FloatToStr(this.fAnticipo);
        }else if(campo.equals(F_PESO)){
            return Funciones.FloatToStr(this.fPeso);
        }else if(campo.equals(F_COB_CLI)){
            return Funciones.FloatToStr(this.fCobCli);
        }else if(campo.equals(F_PORTE_DEB)){
            return Funciones.FloatToStr(this.fPorteDeb);
        }else if(campo.equals(F_REEMBOLSO)){
            return Funciones.FloatToStr(this.fReembolso);
        }else if(campo.equals(I_BUL)){
            return Integer.toString(this.iBul);
        }else if(campo.equals(V_ALBARAN)){
            return this.vAlbaran;
        }else if(campo.equals(V_COD_AGE_CARGO)){
            return this.vCodAgeCargo;
        }else if(campo.equals(V_COD_AGE_DES)){
            return this.vCodAgeDes;
        }else if(campo.equals(V_COD_AGE_ORI)){
            return this.vCodAgeOri;
        }else if(campo.equals(V_COD_CLI)){
            return this.vCodCli;
        }else if(campo.equals(V_COD_CLI_DEP)){
            return this.vCodCliDep;
        }else if(campo.equals(V_COD_SAL_RUTA)){
            return this.vCodSalRuta;
        }else if(campo.equals(V_COD_TIPO_EST)){
            return this.vCodTipoEst;
        }else if(campo.equals(V_COD_TIPO_INC)){
            return this.vCodTipoInc;
        }else if(campo.equals(V_COD_TIPO_SERV)){
            return this.vCodTipoServ;
        }else if(campo.equals(V_CP_DES)){
            return this.vCpDes;
        }else if(campo.equals(V_CP_ORI)){
            return this.vCpOri;
        }else if(campo.equals(V_DES_TIPO_SERV)){
            return this.vDesTipoServ;
        }else if(campo.equals(V_DES_TIPO_EST)){
            return this.vDesTipoEst;
        }else if(campo.equals(V_DES_TIPO_INC)){
            return this.vDesTipoInc;
        }else if(campo.equals(V_DES_SAL_RUTA)){
            return this.vDesSalRuta;
        }else if(campo.equals(V_DIR_DES)){
            return this.vDirDes;
        }else if(campo.equals(V_DIR_ORI)){
            return this.vDirOri;
        }else if(campo.equals(V_NOM_CLI)){
            return this.vNomCli;
        }else if(campo.equals(V_NOM_DES)){
            return this.vNomDes;
        }else if(campo.equals(V_NOM_ORI)){
            return this.vNomOri;
        }else if(campo.equals(V_NUM_DES)){
            return this.vNumDes;
        }else if(campo.equals(V_NUM_ORI)){
            return this.vNumOri;
        }else if(campo.equals(V_OBS)){
            return this.vObs;
        }else if(campo.equals(V_PERS_CONTACTO)){
            return this.vPersContacto;
        }else if(campo.equals(V_PISO_DES)){
            return this.vPisoDes;
        }else if(campo.equals(V_PISO_ORI)){
            return this.vPisoOri;
        }else if(campo.equals(V_POB_DES)){
            return this.vPobDes;
        }else if(campo.equals(V_POB_ORI)){
            return this.vPobOri;
        }else if(campo.equals(V_TIPO_VIA_DES)){
            return this.vTipoViaDes;
        }else if(campo.equals(V_TIPO_VIA_ORI)){
            return this.vTipoViaOri;
        }else if(campo.equals(V_TLF_DES)){
            return this.vTlfDes;
        }else if(campo.equals(V_TLF_ORI)){
            return this.vTlfOri;
        }else if(campo.equals(V_HORARIO)){
            return this.vHorario;
        }else if(campo.equals(SD_HORA_ENTR_INI)){
            // For both delivery window bounds only the time part is kept, as HH:mm:ss, from the
            // same stored pattern.
            return Funciones.dateToString(Funciones.stringToDate(this.sdHoraEntrEni, "MM/dd/yyyy HH:mm:ss"), "HH:mm:ss");
        }else if(campo.equals(SD_HORA_ENTR_FIN)){
            return Funciones.dateToString(Funciones.stringToDate(this.sdHoraEntrFin, "MM/dd/yyyy HH:mm:ss"), "HH:mm:ss");
        }else if(campo.equals(V_REF)) {
            return this.vRef;
        }else if(campo.equals(B_TECLE_DES)){
            return Funciones.booleanToString(this.bTecleDes);
        }else if(campo.equals(B_GEST_ORI)){
            return Funciones.booleanToString(this.bGestOri);
        }else if(campo.equals(F_VALOR)){
            return Funciones.FloatToStr(this.fValor);
        }else if(campo.equals(F_PESO_ORI)){
            return Funciones.FloatToStr(this.fPesoOri);
        }else if(campo.equals(F_ALTO_ORI)){
            return Funciones.FloatToStr(this.fAltoOri);
        }else if(campo.equals(F_ANCHO_ORI)){
            return Funciones.FloatToStr(this.fAnchoOri);
        }else if(campo.equals(F_LARGO_ORI)){
            return Funciones.FloatToStr(this.fLargoOri);
        }else if(campo.equals(F_PESO_VOL_ORI)){
            return Funciones.FloatToStr(this.fPesoVolOri);
        }else if(campo.equals(F_PESO_VOLPES)){
            return Funciones.FloatToStr(this.fPesoVolpes);
        }else if(campo.equals(F_ALTO_VOLPES)){
            return Funciones.FloatToStr(this.fAltoVolpes);
        }else if(campo.equals(F_ANCHO_VOLPES)){
            return Funciones.FloatToStr(this.fAnchoVolpes);
        }else if(campo.equals(F_LARGO_VOLPES)){
            return Funciones.FloatToStr(this.fLargoVolpes);
        }else if(campo.equals(F_PESO_VOL_VOLPES)){
            return Funciones.FloatToStr(this.fPesoVolVolpes);
        }else if(campo.equals(I_DOC)){
            return Integer.toString(this.iDoc);
        }else if(campo.equals(I_PAQ)){
            return Integer.toString(this.iPaq);
        }else if(campo.equals(F_IMPUESTO)){
            return Funciones.FloatToStr(this.fImpuesto);
        }else if(campo.equals(F_BASE_IMP)){
            return Funciones.FloatToStr(this.fBaseImp);
        }else if(campo.equals(I_ORDEN_REPARTO)){
            return Integer.toString(this.iOrdenReparto);
        }else if(campo.equals(B_REQ_FIRMA)){
            return Funciones.booleanToString(this.bReqFirma);
        }else if(campo.equals(B_BULTOS_ENTREGA)){
            return Funciones.booleanToString(this.bBultosEntrega);
        }else if(campo.equals(V_MENS_GENERAL)){
            return this.vMensGeneral;
        }else if(campo.equals(V_MENS_ACUSE)){
            return this.vMensAcuse;
        }else if(campo.equals(V_MENS_RETORNO)){
            return this.vMensRetorno;
        }else if(campo.equals(V_MENS_ANTICIPO)){
            return this.vMensAnticipo;
        }else if(campo.equals(V_MENS_COB_CLI)){
            return this.vMensCobCli;
        }else if(campo.equals(V_MENS_REEMBOLSO)){
            return this.vMensReembolso;
        }else if(campo.equals(V_MENS_PORTE_DEB)){
            return this.vMensPorteDeb;
        }else if(campo.equals(B_ESPECIAL)){
            return Funciones.booleanToString(this.bEspecial);
        }else if(campo.equals(V_TIPO_TRANS)){
            return this.vTipoTrans;
        }
        // Reached for any name without a branch above, among them U_GUID, U_GUID_ENV_INC and
        // V_NOM_CLI_DEP, as well as names that are not columns at all.
        return "";
    }

    /**
     * Builds the same string as getCodEnvio, in the same order; the two must change together, and
     * obtenerDatosEnvio splits the result at offsets 6 and 12.
     */
    public String getNumeroEnvio() {
        return this.vCodAgeCargo + this.vCodAgeOri + this.vAlbaran;
    }


    public int getiOrdenReparto() {
        return iOrdenReparto;
	}


	public void setiOrdenReparto(int iOrdenReparto) {
		this.iOrdenReparto = iOrdenReparto;
	}

    /**
     * Used by CREATOR; readFromParcel assigns every field, the inherited GUID included, so no
     * value is left from construction.
     */
    public Envios(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so an existing instance can also be refilled from a parcel. It reads each value by
     * position in exactly the order writeToParcel wrote them, so a single mismatch shifts every
     * later value.
     */
    public void readFromParcel(Parcel in) {
        this.uGuid = in.readString();
        // Any byte other than 1 reads as false.
        this.bAcuse = in.readByte() == 1;
        this.bGestDes = in.readByte() == 1;
        this.bRetorno = in.readByte() == 1;
        this.bSabado = in.readByte() == 1;
        this.dFecha = in.readString();
        this.dFecEntr = in.readString();
        this.dFecHoraAsigRep = in.readString();
        this.fAnticipo = in.readFloat();
        this.fCobCli = in.readFloat();
        this.fPeso = in.readFloat();
        this.fPorteDeb = in.readFloat();
        this.fReembolso = in.readFloat();
        this.iBul = in.readInt();
        this.uGuidEnvInc = in.readString();
        this.vAlbaran = in.readString();
        this.vCodAgeCargo = in.readString();
        this.vCodAgeDes = in.readString();
        this.vCodAgeOri = in.readString();
        this.vCodCli = in.readString();
        this.vCodCliDep = in.readString();
        this.vCodSalRuta = in.readString();
        this.vCodTipoEst = in.readString();
        this.vCodTipoInc = in.readString();
        this.vCodTipoServ = in.readString();
        this.vCpDes = in.readString();
        this.vCpOri = in.readString();
        this.vDesSalRuta = in.readString();
        this.vDesTipoServ = in.readString();
        this.vDesTipoEst = in.readString();
        this.vDesTipoInc = in.readString();
        this.vDirDes = in.readString();
        this.vDirOri = in.readString();
        this.vNomCli = in.readString();
        this.vNomCliDep = in.readString();
        this.vNomDes = in.readString();
        this.vNomOri = in.readString();
        this.vNumDes = in.readString();
        this.vNumOri = in.readString();
        this.vObs = in.readString();
        this.vPersContacto = in.readString();
        this.vPisoDes = in.readString();
        this.vPisoOri = in.readString();
        this.vPobDes = in.readString();
        this.vPobOri = in.readString();
        this.vTipoViaDes = in.readString();
        this.vTipoViaOri = in.readString();
        this.vTlfDes = in.readString();
        this.vTlfOri = in.readString();
        this.vHorario = in.readString();
        this.sdHoraEntrEni = in.readString();
        this.sdHoraEntrFin = in.readString();
        this.vRef = in.readString();
        this.bTecleDes = in.readByte() == 1;
        this.bGestOri = in.readByte() == 1;
        this.fValor = in.readFloat();
        this.fPesoOri = in.readFloat();
        this.fAltoOri = in.readFloat();
        this.fAnchoOri = in.readFloat();
        this.fLargoOri = in.readFloat();
        this.fPesoVolOri = in.readFloat();
        this.fPesoVolpes = in.readFloat();
        this.fAltoVolpes = in.readFloat();
        this.fAnchoVolpes = in.readFloat();
        this.fLargoVolpes = in.readFloat();
        this.fPesoVolVolpes = in.readFloat();
        this.iDoc = in.readInt();
        this.iPaq = in.readInt();
        this.fImpuesto = in.readFloat();
        this.fBaseImp = in.readFloat();
        this.iOrdenReparto = in.readInt();
        this.bReqFirma = in.readByte() == 1;
        this.bBultosEntrega = in.readByte() == 1;
        this.vMensGeneral = in.readString();
        this.vMensAcuse = in.readString();
        this.vMensRetorno = in.readString();
        this.vMensAnticipo = in.readString();
        this.vMensCobCli = in.readString();
        this.vMensReembolso = in.readString();
        this.vMensPorteDeb = in.readString();
        this.bEspecial = in.readByte() == 1;
        this.vTipoTrans = in.readString();
    }

    /**
     * Lets Android recreate Envios objects from a Parcel; newArray only allocates an array of the
     * requested size filled with nulls.
     */
    public final static Parcelable.Creator<Envios> CREATOR = new Creator<Envios>() {
        @Override
        public Envios createFromParcel(Parcel in) {
            return new Envios(in);
        }

        @Override
        public Envios[] newArray(int size) {
            return new Envios[size];
        }
    };

    /**
     * Holds only the status code column, so an update built from it changes the status without
     * touching any other stored column.
     */
    public ContentValues getUpdateTipoEstadoValues() {
        ContentValues values = new ContentValues();

        values.put(V_COD_TIPO_EST, this.getvCodTipoEst());

        return values;
    }

    /**
     * Loads one shipment by GUID or by shipment number and returns it. It returns null when no row
     * matches or when any step throws; the exception is logged, not rethrown. It opens the shared
     * adapter obtained from PDACliente and closes it again in finally, so the adapter is closed
     * when this returns.
     */
    public static Envios obtenerDatosEnvio(Context context, String codEnvio) {
        LogManager.getInstance().logInfo("Obtenemos los datos del envio "+codEnvio);
        Cursor cursor = null;
        // Set only after open succeeds, so a failed open does not lead to a close in finally.
        boolean abierto = false;
        try {
            // The shipment number branch splits at fixed offsets: 000123000456789 gives cargo
            // 000123, origin 000456 and note 789. Input shorter than 12 characters makes substring
            // throw, and the catch then yields null. Each part has its single quotes doubled
            // before it goes into the SQL text.
            String where = "";
            // Longer than 25 characters: a GUID; otherwise cargo agency (6) + origin agency (6) + delivery note
            if (codEnvio.length() > 25) {
                where = " where E." + Envios.U_GUID + " = '" + codEnvio.replace("'", "''") + "' ";
            } else {
                where = " where E." + Envios.V_COD_AGE_CARGO + " = '" + codEnvio.substring(0,6).replace("'", "''") + "' and E." + Envios.V_COD_AGE_ORI + " = '" + codEnvio.substring(6,12).replace("'", "''") + "' and E." + Envios.V_ALBARAN + " = '" + codEnvio.substring(12).replace("'", "''") + "' ";
            }

            PDACliente.getInstanceDBAdapter(context).open(false);
            abierto = true;

            // Left joins keep the shipment row even when its status or incident code has no match;
            // the aliased description columns then come back null. The aliases reuse the
            // V_DES_TIPO_EST and V_DES_TIPO_INC names so the cursor lookups below find them.
            String sqlstr = "Select E.*, TE.V_DES as " + V_DES_TIPO_EST + ", TI.V_DES as " + V_DES_TIPO_INC
                    + " from " + TABLE + " E  left join TIPO_ESTADOS TE on E." + Envios.V_COD_TIPO_EST + " = TE.V_COD"
                    + " left join TIPO_INCIDENCIAS TI on E." + Envios.V_COD_TIPO_INC + " = TI.V_COD"
                    + where;

            // The statement is plain concatenated text with no bound arguments, which is why every
            // value placed in the WHERE clause has its quotes doubled first.
            cursor = PDACliente.getInstanceDBAdapter(context).query(sqlstr);

            // The loop body returns on the first row, so at most one row is read even if several
            // match. An empty result leaves the cursor after the last row and falls through to
            // null.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Arguments follow the constructor's parameter order exactly, and each column is
                // looked up by name in the joined result. Boolean columns are fetched as strings
                // and converted with Funciones.stringToBoolean rather than read as numbers.
                Envios envio = new Envios(
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_ACUSE))),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_GEST_DES))),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_RETORNO))),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_SABADO))),
                        cursor.getString(cursor.getColumnIndex(Envios.D_FECHA)),
                        cursor.getString(cursor.getColumnIndex(Envios.D_FEC_ENTR)),
                        cursor.getString(cursor.getColumnIndex(Envios.D_FEC_HORA_ASIG_REP)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_ANTICIPO)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_COB_CLI)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_PESO)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_PORTE_DEB)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_REEMBOLSO)),
                        cursor.getInt(cursor.getColumnIndex(Envios.I_BUL)),
                        cursor.getString(cursor.getColumnIndex(Envios.U_GUID)),
                        cursor.getString(cursor.getColumnIndex(Envios.U_GUID_ENV_INC)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_ALBARAN)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_AGE_CARGO)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_AGE_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_AGE_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_CLI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_CLI_DEP)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_SAL_RUTA)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_TIPO_EST)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_TIPO_INC)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_COD_TIPO_SERV)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_CP_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_CP_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_DES_SAL_RUTA)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_DES_TIPO_SERV)),
                        cursor.getString(cursor.getColumnIndex(V_DES_TIPO_EST)),
                        cursor.getString(cursor.getColumnIndex(V_DES_TIPO_INC)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_DIR_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_DIR_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_NOM_CLI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_NOM_CLI_DEP)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_NOM_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_NOM_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_NUM_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_NUM_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_OBS)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_PERS_CONTACTO)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_PISO_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_PISO_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_POB_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_POB_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_TIPO_VIA_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_TIPO_VIA_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_TLF_DES)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_TLF_ORI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_HORARIO)),
                        cursor.getString(cursor.getColumnIndex(Envios.SD_HORA_ENTR_INI)),
                        cursor.getString(cursor.getColumnIndex(Envios.SD_HORA_ENTR_FIN)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_REF)),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_TECLE_DES))),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_GEST_ORI))),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_VALOR)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_PESO_ORI)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_ALTO_ORI)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_ANCHO_ORI)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_LARGO_ORI)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_PESO_VOL_ORI)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_PESO_VOLPES)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_ALTO_VOLPES)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_ANCHO_VOLPES)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_LARGO_VOLPES)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_PESO_VOL_VOLPES)),
                        cursor.getInt(cursor.getColumnIndex(Envios.I_DOC)),
                        cursor.getInt(cursor.getColumnIndex(Envios.I_PAQ)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_IMPUESTO)),
                        cursor.getFloat(cursor.getColumnIndex(Envios.F_BASE_IMP)),
                        cursor.getInt(cursor.getColumnIndex(Envios.I_ORDEN_REPARTO)),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_REQ_FIRMA))),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_BULTOS_ENTREGA))),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_GENERAL)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_ACUSE)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_RETORNO)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_ANTICIPO)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_COB_CLI)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_REEMBOLSO)),
                        cursor.getString(cursor.getColumnIndex(Envios.V_MENS_PORTE_DEB)),
                        Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Envios.B_ESPECIAL))),
                        cursor.getString(cursor.getColumnIndex(Envios.V_TIPO_TRANS))
                );
                // The finally block still runs on this return, closing the cursor and the adapter
                // before the object reaches the caller.
                return envio;
            }
        } catch (Exception ex) {
            // Catches every exception, a null codEnvio or a failed query included, so failure
            // shows only as a log entry and a null return.
            LogManager.getInstance().logError("Error consultando el envio",ex);
        } finally {
            // The cursor is released before the database it reads from is closed.
            if (cursor != null)
                cursor.close();
            if (abierto)
                PDACliente.getInstanceDBAdapter(context).close();
        }
        // Reached when no row matched or an exception was caught.
        return null;
    }
}
