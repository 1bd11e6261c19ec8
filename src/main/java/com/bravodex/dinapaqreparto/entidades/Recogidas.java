/*
 * Holds one pickup row of the RECOGIDAS table and moves it between the SQLite database, Android
 * parcels and display text. obtenerDatosRecogida reads a row, joining the state and incident
 * description tables, and builds an instance through the long positional constructor. Saving goes
 * through the getAbstract* overrides of Entidad, where getAbstractValues and getAbstractFields
 * list the same columns in the same order. writeToParcel and readFromParcel must keep one
 * identical field order, because a Parcel is read back by position only. getValorCampo and
 * getDireccionRemitente turn fields into text, and the static helpers build a cleanup filter and
 * count unread pickups.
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
 * Implements Parcelable so an instance can be flattened into a Parcel and rebuilt from it. uGuid
 * and U_GUID are inherited from Entidad rather than declared here.
 */
public class Recogidas extends Entidad implements Parcelable	{

    /**
     * Required by the Parcelable contract: the framework looks up this static CREATOR to rebuild
     * instances. createFromParcel delegates to the Parcel constructor, which reads fields in the
     * order writeToParcel wrote them.
     */
    public static final Creator<Recogidas> CREATOR = new Creator<Recogidas>() {
        @Override
        public Recogidas createFromParcel(Parcel in) {
            return new Recogidas(in);
        }

        @Override
        public Recogidas[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new Recogidas[size];
        }
    };
    /**
     * Table name returned by getAbstractTable. The column constants below serve as ContentValues
     * keys, as entries of the column list, as getValorCampo keys and as cursor column names, so
     * renaming one changes all four uses at once.
     */
    public static final String TABLE = "RECOGIDAS";
    public static final String B_AUT_KM = "B_AUT_KM";
    public static final String B_SABADO = "B_SABADO";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public static final String D_FEC_REC = "D_FEC_REC";
    public static final String F_ANTICIPO = "F_ANTICIPO";
    public static final String F_VALOR = "F_VALOR";
    public static final String F_PESO = "F_PESO";
    public static final String I_BUL = "I_BUL";
    public static final String SD_HORA_REC_FIN = "SD_HORA_REC_FIN";
    public static final String SD_HORA_REC_INI = "SD_HORA_REC_INI";
    public static final String U_GUID_REC_INC = "U_GUID_REC_INC";
    public static final String V_COD = "V_COD";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_COD_AGE_SOL = "V_COD_AGE_SOL";
    public static final String V_COD_CLI = "V_COD_CLI";
    public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
    public static final String V_COD_REP = "V_COD_REP";
    public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
    public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
    public static final String V_COD_VEH = "V_COD_VEH";
    public static final String V_CP_DES = "V_CP_DES";
    public static final String V_CP_ORI = "V_CP_ORI";
    public static final String V_DES_VEH = "V_DES_VEH";
    public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
    /**
     * getAbstractValues does not write V_DES_TIPO_EST or V_DES_TIPO_INC, and getAbstractFields
     * does not list them. obtenerDatosRecogida gets them as aliases of V_DES from the joined state
     * and incident tables.
     */
    public static final String V_DES_TIPO_EST = "V_DES_TIPO_EST";
    public static final String V_DES_TIPO_INC = "V_DES_TIPO_INC";
    public static final String V_DIR_DES = "V_DIR_DES";
    public static final String V_DIR_ORI = "V_DIR_ORI";
    public static final String V_NOM_CLI = "V_NOM_CLI";
    public static final String V_NOM_REP = "V_NOM_REP";
    public static final String V_NOM_DES = "V_NOM_DES";
    public static final String V_NOM_ORI = "V_NOM_ORI";
    public static final String V_NUM_DES = "V_NUM_DES";
    public static final String V_NUM_ORI = "V_NUM_ORI";
    public static final String V_OBS = "V_OBS";
    public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
    public static final String V_PISO_DES = "V_PISO_DES";
    public static final String V_PISO_ORI = "V_PISO_ORI";
    public static final String V_POB_DES = "V_POB_DES";
    public static final String V_POB_ORI = "V_POB_ORI";
    public static final String V_TIPO_VIA_DES = "V_TIPO_VIA_DES";
    public static final String V_TIPO_VIA_ORI = "V_TIPO_VIA_ORI";
    public static final String V_TLF_DES = "V_TLF_DES";
    public static final String V_TLF_ORI = "V_TLF_ORI";
    public static final String SD_HORA_REC_FIN_TARDE = "SD_HORA_REC_FIN_TARDE";
    public static final String SD_HORA_REC_INI_TARDE = "SD_HORA_REC_INI_TARDE";
	public static final String V_NOM_CLI_DEP = "V_NOM_CLI_DEP";
    public static final String V_COD_USU_ALTA = "V_COD_USU_ALTA";
    public static final String V_NOM_USU_ALTA = "V_NOM_USU_ALTA";
    public static final String V_OBS_DES = "V_OBS_DES";
    public static final String V_REF = "V_REF";
    public static final String B_ACUSE = "B_ACUSE";
    public static final String B_RETORNO = "B_RETORNO";
    public static final String B_GEST_ORI = "B_GEST_ORI";
    public static final String B_GEST_DES = "B_GEST_DES";
    public static final String F_REEMBOLSO = "F_REEMBOLSO";
    public static final String V_HORARIO = "V_HORARIO";
    public static final String I_ORDEN_REPARTO = "I_ORDEN_REPARTO";
    public static final String B_REQ_FIRMA = "B_REQ_FIRMA";
    public static final String V_TIPO_TRANS = "V_TIPO_TRANS";
    
	/**
	 * One field per column. Booleans travel through parcels as single bytes (1 or 0), and floats
	 * and ints use the matching Parcel methods.
	 */
	private String uGuidRecInc;
	private boolean bAutKm;
    private boolean bSabado;
    /**
     * Date text. obtenerDatosRecogida reads month-first text from the table and stores it here in
     * day-first form: dd/MM/yyyy HH:mm:ss for the creation time and dd/MM/yyyy for the pickup
     * date.
     */
    private String dFecHoraAlta;
    private String dFecRec;
    private float fAnticipo;
    private float fValor;
    private float fPeso;
    private int iBul;
    /**
     * The hour window fields keep whatever full text was read. getAbstractValues parses them as
     * MM/dd/yyyy HH:mm:ss and saves only HH:mm, while getValorCampo returns them unchanged.
     */
    private String sdHoraRecFin;
    private String sdHoraRecIni;
    private String sdHoraRecFinTarde;
    private String sdHoraRecIniTarde;
    private String vCod;
    private String vCodAgeCargo;
    private String vCodAgeDes;
    private String vCodAgeOri;
    private String vCodAgeSol;
    private String vCodCli;
    private String vCodCliDep;
    private String vCodRep;
    private String vCodTipoEst;
    private String vCodTipoInc;
    private String vCodTipoServ;
    private String vCodVeh;
    private String vCpDes;
    private String vCpOri;
    private String vDesVeh;
    private String vDesTipoServ;
    private String vDesTipoEst;
    private String vDesTipoInc;
    private String vDirDes;
    private String vDirOri;
    private String vNomCli;
    private String vNomRep;
    private String vNomDes;
    private String vNomOri;
    private String vNumDes;
    private String vNumOri;
    private String vObs;
    private String vPersContacto;
    private String vPisoDes;
    private String vPisoOri;
    private String vPobDes;
    private String vPobOri;
    private String vTipoViaDes;
    private String vTipoViaOri;
    private String vTlfDes;
    private String vTlfOri;
	private String vNomCliDep;
    private String vCodUsuAlta;
    private String vNomUsuAlta;
    private String vObsDes;
    private String vRef;
    private boolean bAcuse;
    private boolean bRetorno;
    private boolean bGestOri;
    private boolean bGestDes;
    private float fReembolso;
    private String vHorario;
    private int iOrdenReparto;
    private boolean bReqFirma;
    private String vTipoTrans;

	/**
	 * Positional constructor used by obtenerDatosRecogida. Its parameter order matches neither the
	 * field order nor the parcel order; for example the floats come as fAnticipo, fPeso, fValor.
	 * Many neighbouring parameters share a type, so swapped arguments compile without any error.
	 * Values are stored exactly as given, nulls included.
	 */
	public Recogidas(boolean bAutKm, boolean bSabado, String dFecHoraAlta, String dFecRec, float fAnticipo, float fPeso, float fValor, int iBul, String sdHoraRecFin,
					 String sdHoraRecIni, String uGuid, String uGuidRecInc, 
					 String vCod, String vCodAgeCargo,
					 String vCodAgeDes, String vCodAgeOri, String vCodAgeSol, String vCodCli, String vCodCliDep, String vCodRep,
					 String vCodTipoEst, String vCodTipoInc, String vCodTipoServ, String vCodVeh, String vCpDes, String vCpOri, String vDesTipoServ, String vDesTipoEst,
					 String vDesTipoInc, String vDesVeh, String vDirDes, String vDirOri, String vNomCli, String vNomDes, String vNomOri, String vNomRep, String vNumDes, 
					 String vNumOri, String vObs, String vPersContacto, String vPisoDes, String vPisoOri, String vPobDes, String vPobOri, String vTipoViaDes, 
					 String vTipoViaOri, String vTlfDes, String vTlfOri, String sdHoraRecFinTarde, String sdHoraRecIniTarde, String vNomCliDep, String vCodUsuAlta,
					 String vNomUsuAlta, String vObsDes, String vRef, boolean bAcuse, boolean bRetorno, boolean bGestOri, boolean bGestDes, float fReembolso,
					 String vHorario, int iOrdenReparto, boolean bReqFirma, String vTipoTrans){
        // uGuid is the inherited identifier that getAbstractWhere and the parcel methods use.
        this.uGuid = uGuid;
        this.bAutKm = bAutKm;
        this.bSabado = bSabado;
        this.dFecHoraAlta = dFecHoraAlta;
        this.dFecRec = dFecRec;
        this.fAnticipo = fAnticipo;
        this.fPeso = fPeso;
        this.fValor = fValor;
        this.iBul = iBul;
        this.sdHoraRecFin = sdHoraRecFin;
        this.sdHoraRecIni = sdHoraRecIni;
        this.uGuidRecInc = uGuidRecInc;
        this.vCod = vCod;
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeDes = vCodAgeDes;
        this.vCodAgeOri = vCodAgeOri;
        this.vCodAgeSol = vCodAgeSol;
        this.vCodCli = vCodCli;
        this.vCodCliDep = vCodCliDep;
        this.vCodRep = vCodRep;
        this.vCodTipoEst = vCodTipoEst;
        this.vCodTipoInc = vCodTipoInc;
        this.vCodTipoServ = vCodTipoServ;
        this.vCodVeh = vCodVeh;
        this.vCpDes = vCpDes;
        this.vCpOri = vCpOri;
        this.vDesTipoServ = vDesTipoServ;
        this.vDesTipoEst = vDesTipoEst;
        this.vDesTipoInc = vDesTipoInc;
        this.vDesVeh = vDesVeh;
        this.vDirDes = vDirDes;
        this.vDirOri = vDirOri;
        this.vNomCli = vNomCli;
        this.vNomDes = vNomDes;
        this.vNomOri = vNomOri;
        this.vNomRep = vNomRep;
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
        this.sdHoraRecFinTarde = sdHoraRecFinTarde;
        this.sdHoraRecIniTarde = sdHoraRecIniTarde;
		this.vNomCliDep = vNomCliDep;
		this.vCodUsuAlta = vCodUsuAlta;
		this.vNomUsuAlta = vNomUsuAlta;
		this.vObsDes = vObsDes;
		this.vRef = vRef;
		this.bAcuse = bAcuse;
		this.bRetorno = bRetorno;
        this.bGestOri = bGestOri;
        this.bGestDes = bGestDes;
        this.fReembolso = fReembolso;
        this.vHorario = vHorario;
        this.iOrdenReparto =iOrdenReparto;
        this.bReqFirma = bReqFirma;
        this.vTipoTrans = vTipoTrans;
	}//Recogidas
	
	/**
	 * Empty instance. Strings become "" and numbers and flags become 0 or false, so
	 * getDireccionRemitente and the saved ContentValues see empty text instead of null.
	 * sdHoraRecFinTarde and sdHoraRecIniTarde are not assigned here and stay null.
	 */
	public Recogidas(){
		this.uGuid = "";
		this.bAutKm = false;
		this.bSabado = false;
		this.dFecHoraAlta = "";
		this.dFecRec = "";
		this.fAnticipo = 0;
		this.fPeso = 0;
		this.fValor = 0;
		this.iBul = 0;
		this.uGuidRecInc = "";
		this.vCod = "";
		this.vCodAgeCargo = "";
		this.vCodAgeDes = "";
		this.vCodAgeOri = "";
		this.vCodAgeSol = "";
		this.vCodCli = "";
		this.vCodCliDep = "";
		this.vCodRep = "";
		this.vCodTipoEst = "";
		this.vCodTipoInc = "";
		this.vCodTipoServ = "";
		this.vCodVeh = "";
		this.vCpDes = "";
		this.vCpOri = "";
		this.vDesTipoServ = "";
		this.vDesTipoEst = "";
		this.vDesTipoInc = "";
		this.vDesVeh = "";
		this.vDirDes = "";
		this.vDirOri = "";
		this.vNomCli = "";
		this.vNomRep = "";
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
		this.sdHoraRecFin = "";
		this.sdHoraRecIni = "";
		this.vNomCliDep = "";
		this.vCodUsuAlta = "";
		this.vNomUsuAlta = "";
		this.vObsDes = "";
		this.vRef = "";
		this.bAcuse = false;
		this.bRetorno = false;
        this.bGestOri = false;
        this.bGestDes = false;
        this.fReembolso = 0;
        this.vHorario = "";
        this.iOrdenReparto = 0;
        this.bReqFirma = false;
        this.vTipoTrans = "";
	}//Recogidas
	
	 /**
	  * Partial constructor that fills only the code, service type, origin address, package count
	  * and the four hour fields. Every other field declared in this class keeps its Java default
	  * (null, 0 or false), so callers cannot count on the "" values the empty constructor sets.
	  */
	 public Recogidas(
             String vCod, String vCodTipoServ,
             String vNomOri, String vDirOri, String vPobOri, String vCpOri, int iBul, String sdHoraRecFin, String sdHoraRecIni, String sdHoraRecFinTarde, String sdHoraRecIniTarde){
         this.vCod = vCod;
         this.vCodTipoServ = vCodTipoServ;
         this.vNomOri = vNomOri;
         this.vDirOri = vDirOri;
         this.vPobOri = vPobOri;
         this.vCpOri = vCpOri;
         this.iBul = iBul;
         this.sdHoraRecFin = sdHoraRecFin;
         this.sdHoraRecIni = sdHoraRecIni;
         this.sdHoraRecFinTarde = sdHoraRecFinTarde;
         this.sdHoraRecIniTarde = sdHoraRecIniTarde;
     }//Recogidas

	/**
	 * The accessors below are plain get/set pairs with no validation or conversion. All format
	 * rules live in getAbstractValues, getValorCampo and obtenerDatosRecogida.
	 */
	public boolean isbAutKm() {
		return bAutKm;
	}

	public void setbAutKm(boolean bAutKm) {
		this.bAutKm = bAutKm;
	}

	public boolean isbSabado() {
		return bSabado;
	}

	public void setbSabado(boolean bSabado) {
		this.bSabado = bSabado;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	public String getdFecRec() {
		return dFecRec;
	}

	public void setdFecRec(String dFecRec) {
		this.dFecRec = dFecRec;
	}

	public float getfAnticipo() {
		return fAnticipo;
	}

	public void setfAnticipo(float fAnticipo) {
		this.fAnticipo = fAnticipo;
	}

	public float getfPeso() {
		return fPeso;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	public float getfValor() {
		return fValor;
	}

	public void setfValor(float fValor) {
		this.fValor = fValor;
	}

	public int getiBul() {
		return iBul;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public String getSdHoraRecFin() {
		return sdHoraRecFin;
	}

	public void setSdHoraRecFin(String sdHoraRecFin) {
		this.sdHoraRecFin = sdHoraRecFin;
	}

	public String getSdHoraRecIni() {
		return sdHoraRecIni;
	}

	public void setSdHoraRecIni(String sdHoraRecIni) {
		this.sdHoraRecIni = sdHoraRecIni;
	}

	public String getuGuidRecInc() {
		return uGuidRecInc;
	}

	public void setuGuidRecInc(String uGuidRecInc) {
		this.uGuidRecInc = uGuidRecInc;
	}

	public String getvCod() {
		return vCod;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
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

	public String getvCodAgeSol() {
		return vCodAgeSol;
	}

	public void setvCodAgeSol(String vCodAgeSol) {
		this.vCodAgeSol = vCodAgeSol;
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

	public String getvCodRep() {
		return vCodRep;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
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

	public String getvCodVeh() {
		return vCodVeh;
	}

	public void setvCodVeh(String vCodVeh) {
		this.vCodVeh = vCodVeh;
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

	public String getvDesTipoServ() {
		return vDesTipoServ;
	}

	public void setvDesTipoServ(String vDesTipoServ) {
		this.vDesTipoServ = vDesTipoServ;
	}

	public String getvDesVeh() {
		return vDesVeh;
	}

	public void setvDesVeh(String vDesVeh) {
		this.vDesVeh = vDesVeh;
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

	public String getvNomRep() {
		return vNomRep;
	}

	public void setvNomRep(String vNomRep) {
		this.vNomRep = vNomRep;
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

	public String getvPersContacto() {
		return vPersContacto;
	}

	public void setvPersContacto(String vPersContacto) {
		this.vPersContacto = vPersContacto;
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

	public String getSdHoraRecFinTarde() {
		return sdHoraRecFinTarde;
	}

	public void setSdHoraRecFinTarde(String sdHoraRecFinTarde) {
		this.sdHoraRecFinTarde = sdHoraRecFinTarde;
	}

	public String getSdHoraRecIniTarde() {
		return sdHoraRecIniTarde;
	}

	public void setSdHoraRecIniTarde(String sdHoraRecIniTarde) {
		this.sdHoraRecIniTarde = sdHoraRecIniTarde;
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

	public String getvNomCliDep() {
		return vNomCliDep;
	}

	public void setvNomCliDep(String vNomCliDep) {
		this.vNomCliDep = vNomCliDep;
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
	
	public String getvObsDes() {
		return vObsDes;
	}

	public void setvObsDes(String vObsDes) {
		this.vObsDes = vObsDes;
	}
	
	public String getvRef() {
		return vRef;
	}

	public void setvRef(String vRef) {
		this.vRef = vRef;
	}
	
	public boolean isbAcuse() {
		return bAcuse;
	}

	public void setbAcuse(boolean bAcuse) {
		this.bAcuse = bAcuse;
	}

    public boolean isbRetorno() {
        return bRetorno;
    }

    public void setbRetorno(boolean bRetorno) {
        this.bRetorno = bRetorno;
    }

	public boolean isbGestOri() {
		return bGestOri;
	}

	public void setbGestOri(boolean bGestOri) {
		this.bGestOri = bGestOri;
	}

	public boolean isbGestDes() {
		return bGestDes;
	}

	public void setbGestDes(boolean bGestDes) {
		this.bGestDes = bGestDes;
	}

	public float getfReembolso() {
		return fReembolso;
	}

	public void setfReembolso(float fReembolso) {
		this.fReembolso = fReembolso;
	}

	public String getvHorario() {
		return vHorario;
	}

	public void setvHorario(String vHorario) {
		this.vHorario = vHorario;
	}

	public boolean isbReqFirma() {
		return bReqFirma;
	}

	public void setbReqFirma(boolean bReqFirma) {
		this.bReqFirma = bReqFirma;
	}

	public String getvTipoTrans() {
		return vTipoTrans;
	}

	public void setvTipoTrans(String vTipoTrans) {
		this.vTipoTrans = vTipoTrans;
	}

	@Override
	protected ContentValues getAbstractValues() {
		// Builds the row to save. ContentValues.put has typed overloads, so booleans, floats and
		// ints keep their own types here instead of being stored as text.
		ContentValues values = new ContentValues();
		
		values.put(B_AUT_KM, isbAutKm());
		values.put(B_SABADO, isbSabado());
		values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
		values.put(D_FEC_REC, getdFecRec());
		values.put(F_ANTICIPO, getfAnticipo());
        values.put(F_VALOR, getfValor());
		values.put(F_PESO, getfPeso());
		values.put(I_BUL, getiBul());
		// Keeps only the time of day. The text is parsed as MM/dd/yyyy HH:mm:ss and printed as
		// HH:mm, so a value holding 09:30:00 on any day is saved as 09:30 and its date part is
		// dropped.
		values.put(SD_HORA_REC_FIN, Funciones.dateToString(Funciones.stringToDate(getSdHoraRecFin(), "MM/dd/yyyy HH:mm:ss"), "HH:mm"));
		values.put(SD_HORA_REC_INI, Funciones.dateToString(Funciones.stringToDate(getSdHoraRecIni(), "MM/dd/yyyy HH:mm:ss"), "HH:mm"));
		// U_GUID and getuGuid come from Entidad, and the identifier is written along with the data
		// columns.
		values.put(U_GUID, getuGuid());
		values.put(U_GUID_REC_INC, getuGuidRecInc());
		values.put(V_COD, getvCod());
		values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		values.put(V_COD_AGE_DES, getvCodAgeDes());
		values.put(V_COD_AGE_ORI, getvCodAgeOri());
		values.put(V_COD_AGE_SOL, getvCodAgeSol());
		values.put(V_COD_CLI, getvCodCli());
		values.put(V_COD_CLI_DEP, getvCodCliDep());
		values.put(V_COD_REP, getvCodRep());
		values.put(V_COD_VEH, getvCodVeh());
		values.put(V_COD_TIPO_EST, getvCodTipoEst());
		values.put(V_COD_TIPO_INC, getvCodTipoInc());
		values.put(V_COD_TIPO_SERV, getvCodTipoServ());
		
		values.put(V_CP_DES, getvCpDes());
		values.put(V_CP_ORI, getvCpOri());
		values.put(V_DES_VEH, getvDesVeh());
		values.put(V_DES_TIPO_SERV, getvDesTipoServ());
		values.put(V_DIR_DES, getvDirDes());
		values.put(V_DIR_ORI, getvDirOri());
		values.put(V_NOM_CLI, getvNomCli());
		values.put(V_NOM_DES, getvNomDes());
		values.put(V_NOM_ORI, getvNomOri());
		values.put(V_NOM_REP, getvNomRep());
		values.put(V_NUM_DES, getvNumDes());
		values.put(V_NUM_ORI, getvNumOri());
		values.put(V_OBS, getvObs());
		values.put(V_PERS_CONTACTO, getvPersContacto());
		values.put(V_PISO_DES, getvPisoDes());
		values.put(V_PISO_ORI, getvPisoOri());
		values.put(V_POB_DES, getvPobDes());
		values.put(V_POB_ORI, getvPobOri());
		values.put(V_TIPO_VIA_DES, getvTipoViaDes());
		values.put(V_TIPO_VIA_ORI, getvTipoViaOri());
		values.put(V_TLF_DES, getvTlfDes());
		values.put(V_TLF_ORI, getvTlfOri());
		// The afternoon window gets the same HH:mm reduction as the morning pair, so all four hour
		// columns share one saved format.
		values.put(SD_HORA_REC_FIN_TARDE, Funciones.dateToString(Funciones.stringToDate(getSdHoraRecFinTarde(), "MM/dd/yyyy HH:mm:ss"), "HH:mm"));


		values.put(SD_HORA_REC_INI_TARDE, Funciones.dateToString(Funciones.stringToDate(getSdHoraRecIniTarde(), "MM/dd/yyyy HH:mm:ss"), "HH:mm"));


		values.put(V_NOM_CLI_DEP, getvNomCliDep());
		values.put(V_COD_USU_ALTA, getvCodUsuAlta());
		values.put(V_NOM_USU_ALTA, getvNomUsuAlta());
		values.put(V_OBS_DES, getvObsDes());
		values.put(V_REF, getvRef());
		values.put(B_ACUSE, isbAcuse());
        values.put(B_RETORNO, isbRetorno());
		values.put(B_GEST_ORI, isbGestOri());
		values.put(B_GEST_DES, isbGestDes());
		values.put(F_REEMBOLSO, getfReembolso());
		values.put(V_HORARIO, getvHorario());
		// iOrdenReparto is saved like the other ints, but the partial constructor leaves it at 0.
		values.put(I_ORDEN_REPARTO, getiOrdenReparto());
		values.put(B_REQ_FIRMA, isbReqFirma());
		values.put(V_TIPO_TRANS, getvTipoTrans());
		
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		// Lists the same names in the same order as the keys put in getAbstractValues. Adding a
		// column means updating both methods, and also the parcel methods, getValorCampo and the
		// positional constructor.
		return new String[]{
		B_AUT_KM,
		B_SABADO,
		D_FEC_HORA_ALTA,
		D_FEC_REC,
		F_ANTICIPO,
        F_VALOR,
		F_PESO,
		I_BUL,
		SD_HORA_REC_FIN,
		SD_HORA_REC_INI,
		U_GUID,
		U_GUID_REC_INC,
		V_COD,
		V_COD_AGE_CARGO,
		V_COD_AGE_DES,
		V_COD_AGE_ORI,
		V_COD_AGE_SOL,
		V_COD_CLI,
		V_COD_CLI_DEP,
		V_COD_REP,
		V_COD_VEH,
		V_COD_TIPO_EST,
		V_COD_TIPO_INC,
		V_COD_TIPO_SERV,
		V_CP_DES,
		V_CP_ORI,
		V_DES_VEH,
		V_DES_TIPO_SERV,
		V_DIR_DES,
		V_DIR_ORI,
		V_NOM_CLI,
		V_NOM_DES,
		V_NOM_ORI,
		V_NOM_REP,
		V_NUM_DES,
		V_NUM_ORI,
		V_OBS,
		V_PERS_CONTACTO,
		V_PISO_DES,
		V_PISO_ORI,
		V_POB_DES,
		V_POB_ORI,
		V_TIPO_VIA_DES,
		V_TIPO_VIA_ORI,
		V_TLF_DES,
		V_TLF_ORI,
		SD_HORA_REC_FIN_TARDE,
		SD_HORA_REC_INI_TARDE,
		V_NOM_CLI_DEP,
		V_COD_USU_ALTA,
		V_NOM_USU_ALTA,
		V_OBS_DES,
		V_REF,
		B_ACUSE,
        B_RETORNO,
		B_GEST_ORI,
		B_GEST_DES,
		F_REEMBOLSO,
		V_HORARIO,
		I_ORDEN_REPARTO,
		B_REQ_FIRMA,
		V_TIPO_TRANS};
	}

	@Override
	protected String getAbstractWhere() {
		// Builds the where clause for this row by GUID. For guid ab'c it yields U_GUID like
		// 'ab''c'. A null guid is concatenated as the text null, giving like 'null'. LIKE also
		// treats % and _ inside the value as wildcards, and in SQLite it ignores ASCII case.
		String guid = getuGuid();
		// Se duplican las comillas simples para que el valor no rompa el literal SQL
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}

	@Override
	protected String getAbstractTable() {
		// The table these base class hooks refer to.
		return TABLE;
	}

    // D_FEC_REC se guarda como MM/dd/yyyy; se reordena a yyyy-MM-dd para compararla con la fecha de ayer
    public static String getWhereDelete(){
        // Both sides are compared as text, which orders correctly only because both are
        // zero-padded yyyy-MM-dd. Characters after position 10 of D_FEC_REC, such as a time part,
        // are ignored. date('now') in SQLite uses UTC, so near midnight "yesterday" can differ
        // from the device's local date. Rows dated yesterday or earlier match.
        return "substr(D_FEC_REC,7,4)||'-'||substr(D_FEC_REC,1,2)||'-'||substr(D_FEC_REC,4,2) <= date('now','-1 day')";
    }


	/**
	 * Builds the multi-line origin block from the name, street, number, postcode, town and phone,
	 * skipping parts that are null or empty. Example: name X, street type C/, street Mayor, number
	 * 5, postcode 28001, town Madrid and phone 600 give X\nC/, Mayor, 5\n28001,Madrid\n600.
	 */
	public CharSequence getDireccionRemitente(){
		String texto = "";
		
		if (vNomOri!=null && !vNomOri.equals(""))			texto = texto + vNomOri + "\n"; 
		if (vTipoViaOri!=null && !vTipoViaOri.equals(""))	
		{
			// The street type is followed by ", " when a street name or a number will follow on
			// the same line; otherwise it ends the line.
			if (
					(vDirOri!=null && !vDirOri.equals("")) ||
					(vNumOri!=null && !vNumOri.equals(""))
					)
				texto = texto + vTipoViaOri + ", "; 
			else
				texto = texto + vTipoViaOri + "\n";
		}	
		if (vDirOri!=null && !vDirOri.equals(""))	
		{
			// The street name likewise ends the line unless a number follows it.
			if (vNumOri!=null && !vNumOri.equals(""))
				texto = texto + vDirOri + ", "; 
			else
				texto = texto + vDirOri + "\n";
		}	
		if (vNumOri!=null && !vNumOri.equals(""))			texto = texto + vNumOri + "\n";
		// The postcode is shown only when a town follows it. A postcode with no town is dropped.
		if (vCpOri!=null && !vCpOri.equals("") && vPobOri!=null && !vPobOri.equals(""))	{
            texto = texto + vCpOri + ",";
        }//if
        if (vPobOri!=null && !vPobOri.equals(""))           texto = texto + vPobOri;
		// This newline is added in every case, so an instance with all parts empty returns a
		// single newline rather than an empty string. The phone, if present, comes after it with
		// no trailing newline.
		texto = texto + "\n";
		if (vTlfOri!=null && !vTlfOri.equals(""))			texto = texto + vTlfOri;
		
		return texto; 
	}
	
	/**
	 * Returns one field as text, selected by its column constant. Names that match no constant
	 * give "", and a null codCampo throws NullPointerException on the first equals. String fields
	 * are returned as stored and may be null.
	 */
	public String getValorCampo(String codCampo){
		// Booleans go through booleanToString, floats through FloatToStr and ints through
		// Integer.toString. D_FEC_HORA_ALTA is parsed as MM/dd/yyyy HH:mm:ss and printed as
		// dd/MM/yyyy HH:mm:ss. D_FEC_REC is printed as dd/MM/yyyy. The four hour fields are
		// returned raw, unlike in getAbstractValues.
		if (codCampo.equals(B_AUT_KM))
			return Funciones.booleanToString(bAutKm);
		else if (codCampo.equals(B_SABADO))
			return Funciones.booleanToString(bSabado);
		else if (codCampo.equals(D_FEC_HORA_ALTA))
			return  Funciones.dateToString(Funciones.stringToDate(dFecHoraAlta,"MM/dd/yyyy HH:mm:ss"),"dd/MM/yyyy HH:mm:ss");
		else if (codCampo.equals(D_FEC_REC))
			return  Funciones.dateToString(Funciones.stringToDate(dFecRec,"MM/dd/yyyy HH:mm:ss"),"dd/MM/yyyy");
		else if (codCampo.equals(F_ANTICIPO))
			return Funciones.FloatToStr(fAnticipo);
		else if (codCampo.equals(F_PESO))
			return Funciones.FloatToStr(fPeso);
        else if (codCampo.equals(F_VALOR))
            return Funciones.FloatToStr(fValor);
		else if (codCampo.equals(I_BUL))
			return Integer.toString(iBul);
		else if (codCampo.equals(SD_HORA_REC_FIN))
			return sdHoraRecFin;
		else if (codCampo.equals(SD_HORA_REC_INI))
			return sdHoraRecIni;
		else if (codCampo.equals(V_COD))
			return vCod;
		else if (codCampo.equals(V_COD_AGE_CARGO))
			return vCodAgeCargo;
		else if (codCampo.equals(V_COD_AGE_DES))
			return vCodAgeDes;
		else if (codCampo.equals(V_COD_AGE_ORI))
			return vCodAgeOri;
		else if (codCampo.equals(V_COD_AGE_SOL))
			return vCodAgeSol;
		else if (codCampo.equals(V_COD_CLI))
			return vCodCli;
		else if (codCampo.equals(V_COD_CLI_DEP))
			return vCodCliDep;
		else if (codCampo.equals(V_COD_REP))
			return vCodRep;
		else if (codCampo.equals(V_COD_TIPO_EST))
			return vCodTipoEst;
		else if (codCampo.equals(V_COD_TIPO_INC))
			return vCodTipoInc;
		else if (codCampo.equals(V_COD_TIPO_SERV))
			return vCodTipoServ;
		else if (codCampo.equals(V_COD_VEH))
			return vCodVeh;
		else if (codCampo.equals(V_CP_DES))
			return vCpDes;
		else if (codCampo.equals(V_CP_ORI))
			return vCpOri;
		else if (codCampo.equals(V_DES_TIPO_SERV))
			return vDesTipoServ;
		else if (codCampo.equals(V_DES_TIPO_EST))
			return vDesTipoEst;
		else if (codCampo.equals(V_DES_TIPO_INC))
			return vDesTipoInc;
		else if (codCampo.equals(V_DES_VEH))
			return vDesVeh;
		else if (codCampo.equals(V_DIR_DES))
			return vDirDes;
		else if (codCampo.equals(V_DIR_ORI))
			return vDirOri;
		else if (codCampo.equals(V_NOM_CLI))
			return vNomCli;
		else if (codCampo.equals(V_NOM_REP))
			return vNomRep;
		else if (codCampo.equals(V_NOM_DES))
			return vNomDes;
		else if (codCampo.equals(V_NOM_ORI))
			return vNomOri;
		else if (codCampo.equals(V_NUM_DES))
			return vNumDes;
		else if (codCampo.equals(V_NUM_ORI))
			return vNumOri;
		else if (codCampo.equals(V_OBS))
			return vObs;
		else if (codCampo.equals(V_PERS_CONTACTO))
			return vPersContacto;
		else if (codCampo.equals(V_PISO_DES))
			return vPisoDes;
		else if (codCampo.equals(V_PISO_ORI))
			return vPisoOri;
		else if (codCampo.equals(V_POB_DES))
			return vPobDes;
		else if (codCampo.equals(V_POB_ORI))
			return vPobOri;
		else if (codCampo.equals(V_TIPO_VIA_DES))
			return vTipoViaDes;
		else if (codCampo.equals(V_TIPO_VIA_ORI))
			return vTipoViaOri;
		else if (codCampo.equals(V_TLF_DES))
			return vTlfDes;
		else if (codCampo.equals(V_TLF_ORI))
			return vTlfOri;
		else if (codCampo.equals(SD_HORA_REC_FIN_TARDE))
			return sdHoraRecFinTarde;
		else if (codCampo.equals(SD_HORA_REC_INI_TARDE))
			return sdHoraRecIniTarde;
		else if (codCampo.equals(V_NOM_CLI_DEP))
			return vNomCliDep;
		else if (codCampo.equals(V_COD_USU_ALTA))
			return vCodUsuAlta;
		else if (codCampo.equals(V_NOM_USU_ALTA))
			return vNomUsuAlta;
		else if (codCampo.equals(V_OBS_DES))
			return vObsDes;
		else if (codCampo.equals(V_REF))
			return vRef;
		else if (codCampo.equals(B_ACUSE))
			return Funciones.booleanToString(bAcuse);
		else if (codCampo.equals(B_RETORNO))
			return Funciones.booleanToString(bRetorno);
		else if (codCampo.equals(B_GEST_ORI))
			return Funciones.booleanToString(bGestOri);
		else if (codCampo.equals(B_GEST_DES))
			return Funciones.booleanToString(bGestDes);
		else if (codCampo.equals(F_REEMBOLSO))
			return Funciones.FloatToStr(fReembolso);
		else if (codCampo.equals(V_HORARIO))
			return vHorario;
		else if (codCampo.equals(I_ORDEN_REPARTO))
			return Integer.toString(iOrdenReparto);
		else if (codCampo.equals(B_REQ_FIRMA))
			return Funciones.booleanToString(bReqFirma);
		else if (codCampo.equals(V_TIPO_TRANS))
			return vTipoTrans;

        else
			return "";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A Parcel has no field
	 * names, so a change to one method must be mirrored in the other, or every later value shifts
	 * into the wrong field. vCodRep and vNomRep come last, after iOrdenReparto, unlike their place
	 * among the fields.
	 */
	public void readFromParcel(Parcel parcel) {
		uGuid = parcel.readString();
		// Each boolean is one byte, and only the value 1 reads as true.
		bAutKm = parcel.readByte()==1;
		bSabado = parcel.readByte()==1;
		dFecHoraAlta = parcel.readString();
		dFecRec = parcel.readString();
		fAnticipo = parcel.readFloat();
		fPeso = parcel.readFloat();
		fValor = parcel.readFloat();
		iBul = parcel.readInt();
		sdHoraRecFin = parcel.readString();
		sdHoraRecIni = parcel.readString();
		uGuidRecInc = parcel.readString();
		vCod = parcel.readString();
		vCodAgeCargo = parcel.readString();
		vCodAgeDes = parcel.readString();
		vCodAgeOri = parcel.readString();
		vCodAgeSol = parcel.readString();
		vCodCli = parcel.readString();
		vCodCliDep = parcel.readString();
		vCodTipoEst = parcel.readString();
		vCodTipoInc = parcel.readString();
		vCodTipoServ = parcel.readString();
		vCodVeh = parcel.readString();
		vCpDes = parcel.readString();
		vCpOri = parcel.readString();
		vDesTipoServ = parcel.readString();
		vDesTipoEst = parcel.readString();
		vDesTipoInc = parcel.readString();
		vDesVeh = parcel.readString();
		vDirDes = parcel.readString();
		vDirOri = parcel.readString();
		vNomCli = parcel.readString();
		vNomDes = parcel.readString();
		vNomOri = parcel.readString();
		vNumDes = parcel.readString();
		vNumOri = parcel.readString();
		vObs = parcel.readString();
		vPersContacto = parcel.readString();
		vPisoDes = parcel.readString();
		vPisoOri = parcel.readString();
		vPobDes = parcel.readString();
		vPobOri = parcel.readString();
		vTipoViaDes = parcel.readString();
		vTipoViaOri = parcel.readString();
		vTlfDes = parcel.readString();
		vTlfOri = parcel.readString();
		sdHoraRecFinTarde = parcel.readString();
		sdHoraRecIniTarde = parcel.readString();
		vNomCliDep = parcel.readString();
		vCodUsuAlta = parcel.readString();
		vNomUsuAlta = parcel.readString();
		vObsDes = parcel.readString();
		vRef = parcel.readString();
		bAcuse = parcel.readByte()==1;
        bRetorno = parcel.readByte()==1;
		bGestOri = parcel.readByte()==1;
		bGestDes = parcel.readByte()==1;
		fReembolso = parcel.readFloat();
		vHorario = parcel.readString();
		bReqFirma = parcel.readByte()==1;
		vTipoTrans = parcel.readString();
		iOrdenReparto = parcel.readInt();
		vCodRep = parcel.readString();
		vNomRep = parcel.readString();
	}

	public Recogidas(Parcel parcel){
		// Used by CREATOR. Every field, the inherited uGuid included, is assigned from the parcel.
		readFromParcel(parcel);
	}
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(uGuid);
		// Writes 1 or 0 for each boolean, matching the comparison with 1 in readFromParcel.
		parcel.writeByte((byte) (bAutKm ? 1 : 0));
		parcel.writeByte((byte) (bSabado ? 1 :0));
		parcel.writeString(dFecHoraAlta);
		parcel.writeString(dFecRec);
		parcel.writeFloat(fAnticipo);
		parcel.writeFloat(fPeso);
		parcel.writeFloat(fValor);
		parcel.writeInt(iBul);
		parcel.writeString(sdHoraRecFin);
		parcel.writeString(sdHoraRecIni);
		parcel.writeString(uGuidRecInc);
		parcel.writeString(vCod);
		parcel.writeString(vCodAgeCargo);
		parcel.writeString(vCodAgeDes);
		parcel.writeString(vCodAgeOri);
		parcel.writeString(vCodAgeSol);
		parcel.writeString(vCodCli);
		parcel.writeString(vCodCliDep);
		parcel.writeString(vCodTipoEst);
		parcel.writeString(vCodTipoInc);
		parcel.writeString(vCodTipoServ);
		parcel.writeString(vCodVeh);
		parcel.writeString(vCpDes);
		parcel.writeString(vCpOri);
		parcel.writeString(vDesTipoServ);
		parcel.writeString(vDesTipoEst);
		parcel.writeString(vDesTipoInc);
		parcel.writeString(vDesVeh);
		parcel.writeString(vDirDes);
		parcel.writeString(vDirOri);
		parcel.writeString(vNomCli);
		parcel.writeString(vNomDes);
		parcel.writeString(vNomOri);
		parcel.writeString(vNumDes);
		parcel.writeString(vNumOri);
		parcel.writeString(vObs);
		parcel.writeString(vPersContacto);
		parcel.writeString(vPisoDes);
		parcel.writeString(vPisoOri);
		parcel.writeString(vPobDes);
		parcel.writeString(vPobOri);
		parcel.writeString(vTipoViaDes);
		parcel.writeString(vTipoViaOri);
		parcel.writeString(vTlfDes);
		parcel.writeString(vTlfOri);
		parcel.writeString(sdHoraRecFinTarde);
		parcel.writeString(sdHoraRecIniTarde);
		parcel.writeString(vNomCliDep);
		parcel.writeString(vCodUsuAlta);
		parcel.writeString(vNomUsuAlta);
		parcel.writeString(vObsDes);
		parcel.writeString(vRef);
		parcel.writeByte((byte) (bAcuse ? 1 : 0));
        parcel.writeByte((byte) (bRetorno ? 1 : 0));
		parcel.writeByte((byte) (bGestOri ? 1 : 0));
		parcel.writeByte((byte) (bGestDes ? 1 : 0));
		parcel.writeFloat(fReembolso);
		parcel.writeString(vHorario);
		parcel.writeByte((byte) (bReqFirma ? 1 : 0));
		parcel.writeString(vTipoTrans);
		// iOrdenReparto, vCodRep and vNomRep close the parcel, and readFromParcel reads them in
		// this same trailing order.
		parcel.writeInt(iOrdenReparto);
		parcel.writeString(vCodRep);
		parcel.writeString(vNomRep);

	}

	public int getiOrdenReparto() {
		return iOrdenReparto;
	}

	public void setiOrdenReparto(int iOrdenReparto) {
		this.iOrdenReparto = iOrdenReparto;
	}
	
	/**
	 * Loads one pickup by GUID, with the state and incident descriptions joined in. Returns an
	 * instance built from the first matching row, or null when there is no row or any exception is
	 * raised; exceptions are logged. The finally block closes the cursor and the shared adapter on
	 * every path, including the early return from inside the loop.
	 */
	public static Recogidas obtenerDatosRecogida(Context context, String uGuid){
		
		// Logs the requested GUID before querying, so a failed lookup can be matched to its input.
		LogManager.getInstance().logInfo("Obtenemos los datos de la recogida " + uGuid);
		Cursor cursor = null;
		try {
			// Opens the shared database adapter; the matching close is in finally.
			PDACliente.getInstanceDBAdapter(context).open(false);;
			// The left joins keep the pickup even when its state or incident code has no
			// description row; those description columns are then null. Single quotes in the GUID
			// are doubled as in getAbstractWhere, and a null GUID becomes the text 'null'.
			cursor = PDACliente.getInstanceDBAdapter(context).query("Select R.*, TE.V_DES as V_DES_TIPO_EST, TI.V_DES as V_DES_TIPO_INC " +
					" from RECOGIDAS R " +
					" left join TIPO_ESTADOS TE on R.V_COD_TIPO_EST = TE.V_COD" +
					" left join TIPO_INCIDENCIAS TI on R.V_COD_TIPO_INC = TI.V_COD " +
					" where R."+U_GUID+" = '" + (uGuid == null ? null : uGuid.replace("'", "''")) + "' ");
			
			if(cursor != null){
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// body never runs and null is returned. Otherwise the loop returns on its first
				// pass, and any further matching rows are ignored.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Arguments follow the constructor's positional order, not the SELECT order.
					// The two dates are converted here to day-first text. Flags are read as
					// strings and passed through Funciones.stringToBoolean, and floats and ints
					// use the typed cursor getters.
					return new Recogidas(
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_AUT_KM))),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_SABADO))),
							Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex(Recogidas.D_FEC_HORA_ALTA)),"MM/dd/yyyy HH:mm:ss"),"dd/MM/yyyy HH:mm:ss"), 
							Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex(Recogidas.D_FEC_REC)),"MM/dd/yyyy HH:mm:ss"),"dd/MM/yyyy"), //fecha 
							cursor.getFloat(cursor.getColumnIndex(Recogidas.F_ANTICIPO)), //anticipo 
							cursor.getFloat(cursor.getColumnIndex(Recogidas.F_PESO)), //peso
							cursor.getFloat(cursor.getColumnIndex(Recogidas.F_VALOR)), //mercancia
							cursor.getInt(cursor.getColumnIndex(Recogidas.I_BUL)), //int numero bultos
							cursor.getString(cursor.getColumnIndex(Recogidas.SD_HORA_REC_FIN)),
							cursor.getString(cursor.getColumnIndex(Recogidas.SD_HORA_REC_INI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.U_GUID)), 
							cursor.getString(cursor.getColumnIndex(Recogidas.U_GUID_REC_INC)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_AGE_CARGO)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_AGE_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_AGE_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_AGE_SOL)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_CLI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_CLI_DEP)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_REP)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_TIPO_EST)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_TIPO_INC)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_TIPO_SERV)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_VEH)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_CP_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_CP_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_DES_TIPO_SERV)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_DES_TIPO_EST)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_DES_TIPO_INC)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_DES_VEH)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_DIR_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_DIR_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NOM_CLI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NOM_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NOM_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NOM_REP)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NUM_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NUM_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_OBS)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_PERS_CONTACTO)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_PISO_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_PISO_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_POB_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_POB_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_TIPO_VIA_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_TIPO_VIA_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_TLF_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_TLF_ORI)),
							cursor.getString(cursor.getColumnIndex(Recogidas.SD_HORA_REC_FIN_TARDE)),
							cursor.getString(cursor.getColumnIndex(Recogidas.SD_HORA_REC_INI_TARDE)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NOM_CLI_DEP)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_COD_USU_ALTA)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_NOM_USU_ALTA)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_OBS_DES)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_REF)),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_ACUSE))),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_RETORNO))),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_GEST_ORI))),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_GEST_DES))),
							cursor.getFloat(cursor.getColumnIndex(Recogidas.F_REEMBOLSO)),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_HORARIO)),
							cursor.getInt(cursor.getColumnIndex(Recogidas.I_ORDEN_REPARTO)),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(Recogidas.B_REQ_FIRMA))),
							cursor.getString(cursor.getColumnIndex(Recogidas.V_TIPO_TRANS)));
				}
			}
		} catch (Exception e) {
			// The error is only logged. Control then falls through to return null once finally has
			// closed the resources.
			LogManager.getInstance().logError("Error consultando la recogida",e);
			
		}			
		finally {
			if (cursor != null) cursor.close();
			PDACliente.getInstanceDBAdapter(context).close();
		}
		return null;
		
	}

	/**
	 * Counts pickups whose state is one of two codes and that have no pending sync row, by walking
	 * the result set row by row. Both state codes come from VAR_GEN rows named EstAsigRepR and
	 * EstLeido. If either row is missing, its subquery yields NULL, and that half of the OR
	 * matches nothing.
	 */
	public static int contadorRecogidasSinLeer(Context context){

		String sql =

				//Las que están asignadas al repartidor o leídas, sin lectura, realización ni incidencia pendiente de sincronizar
				"select V_COD from RECOGIDAS R " +
						" where (R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR') OR R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstLeido')) " +
						" and not exists(select SRL."+SincRecogidasLeidas.U_GUID+" from SINC_RECOGIDAS_LEIDAS SRL where SRL."+SincRecogidasLeidas.U_GUID+" = R."+U_GUID + ") and not exists(select SRR."+SincRecogidasRealizadas.U_GUID+" from SINC_RECOGIDAS_REALIZADAS SRR where SRR."+SincRecogidasRealizadas.U_GUID+" = R."+U_GUID + ") " +
						"and not exists(select SRI."+SincRecogidasIncidencia.U_GUID+" from SINC_RECOGIDAS_INCIDENCIA SRI where SRI."+SincRecogidasIncidencia.U_GUID+" = R."+U_GUID + ") "

				;
		int contador = 0;
		// Opens with openForThread, unlike obtenerDatosRecogida, which calls open. The adapter is
		// closed after the cursor is released.
		PDACliente.getInstanceDBAdapter(context).openForThread(false);
		Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(sql);

		if(cursor != null){
			// On an empty result the loop is skipped and 0 is returned. Each row adds one, so the
			// count equals the number of rows the query returns.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				contador +=1;
				cursor.moveToNext();
			}
			cursor.close();
		}
		// Closes the adapter whether or not a cursor came back.
		PDACliente.getInstanceDBAdapter(context).close();

		return contador;
	}
}
