/*
 * Holds constants shared across the app. These include permission request codes and the permission
 * tables built from them, activity result codes, delivery status labels, timing values in
 * milliseconds, folder and file names, and the preference keys that Configuracion reads and
 * writes. They also include the default service URL and the keys used for navigation between
 * activities. Most fields are static final. DNI_COMPROBAR_PORTUGAL, ES_PRIMERA_NOTIFICACION,
 * PERMISOS and PERMISOS_33 are mutable statics, so any change to them is seen by every user of the
 * class.
 */
package com.bravodex.dinapaqreparto.utils;

import android.Manifest;

/**
 * Contiene atributos genéricos compatidos por toda la app.
 */
public class Constantes {

    /**
     * Version string kept in code, separate from any build configuration.
     */
    public static final String VERSION_ACTUAL = "0.00.01";

    /**
     * Request codes 1 to 7, one per permission. The permission tables repeat them as strings, so
     * each row holds a permission name together with its code.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_CALL_PHONE = 3;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 4;
    public static final int REQUEST_CAMERA = 5;
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 6;
    public static final int REQUEST_RECEIVE_BOOT_COMPLETED = 7;

    /**
     * Not final, so code anywhere in the app can reassign it.
     */
    public static String DNI_COMPROBAR_PORTUGAL = "053";

    /**
     * Status labels compared as exact text, including the spaces in SIN LEER and EN REPARTO.
     */
    public static final String ESTADO_REALIZADA = "REALIZADA";
    public static final String ESTADO_ENTREGADO = "ENTREGADO";
    public static final String ESTADO_INCIDENCIA = "INCIDENCIA";
    public static final String ESTADO_SIN_LEER = "SIN LEER";
    public static final String ESTADO_EN_REPARTO = "EN REPARTO";

    /**
     * Activity result codes, all distinct; for example, RESULT_CONFIG is 7 and RESULT_SCAN is 5.
     * Any new code must avoid every existing value, up to 10000.
     */
    public static final int RESULT_REPARTOS = 1;
    public static final int RESULT_RECOGIDAS_PENDIENTES = 2;
    public static final int RESULT_MENSAJES = 3;
    public static final int RESULT_CONFIG = 7;
    public static final int RESULT_SCAN = 5;
    public static final int RESULT_MAIN = 6;
    public static final int RESULT_ACUSE = 51;
    public static final int RESULT_SELECCIONAR_ETIQUETA = 71;
    public static final int RESULT_DETALLE_REPARTO = 11;
    public static final int RESULT_ENTREGA_MASIVA = 21;
    public static final int RESULT_FIRMA_AGRUPADA = 22;
    public static final int RESULT_INCIDENTAR_ENVIOS = 111;
    public static final int RESULT_INCIDENTAR_RECOGIDAS = 211;
    public static final int RESULT_ENTREGAR_REPARTOS = 311;
    public static final int RESULT_REALIZAR_RECOGIDAS = 411;
    public static final int RESULT_CAPTURAR_SELLO = 511;
    public static final int RESULT_FIRMAR_REPARTO = 611;
    public static final int RESULT_SELECCIONAR_ETIQUETA_SCAN = 711;
    public static final int RESULT_ETREGA_MASIVA_HACER_FOTO = 811;
    public static final int RESULT_LLAMAR = 912;
    public static final int RESULT_LOCALIZACION = 913;
    public static final int RESULT_INCIDENTAR_HACER_FOTO = 1011;
    public static final int RESULT_CAPTURAR_SELLO_MARCAS = 10000;

    /**
     * Map zoom level and label proportion, the latter stored as a double so it can hold 1.9.
     */
    public static final int ZOOM_MAPA = 18;
    public static final double PROPORCION_ETIQUETA = 1.9;

    /**
     * RESOLUCIONES
     */
    public static final int RESOLUCION_FIRMA = 200;
    /**
     * Image resolutions in the same unit as RESOLUCION_FIRMA.
     */
    public static final int RESOLUCION_IMAGENES = 480;
    public static final int RESOLUCION_IMAGENES_X = 480;

    /**
     * TIEMPOS
     */
    public static final long TIEMPO_RECUPERACION_COORDENADAS = 1000 * 60;
    /**
     * The values work out to 60,000 ms (one minute) for coordinates, 300,000 ms (five minutes) for
     * automatic sync, 1,000 ms between requests and 30,000 ms between syncs. The delay between
     * requests is an int, while the others are long.
     */
    public static final long TIEMPO_SINCRONIZACION_AUTOMATICA = 1000 * 60 * 5;
    public static final int TIEMPO_ESPERA_ENTRE_PETICIONES = 1000 * 1;
    public static final long TIEMPO_ESPERA_ENTRE_SINCRONIZACIONES = 1000 * 30;
    public static final long TIEMPO_DURACION_VIBRACION = 15;

    /**
     * FORMATOS
     */
    public static final String SUFIJO_JPEG = ".jpeg";

    /**
     * CARPETAS
     */
    public static final String NOMBRE_ALBUM_INCIDENCIAS = "incidenciasRepartos";
    public static final String NOMBRE_ALBUM_INCIDENCIAS_RECOGIDAS = "incidenciasRecogidas";
    public static final String NOMBRE_ALBUM_DOC_CAP = "docCap";
    public static final String NOMBRE_ALBUM_DOC_CAP_REC = "docCapRec";
    public static final String DIRECTORIO_DATABASE = "//data//com.bravodex.dinapaqimpreparto//databases//";
    /**
     * Log folder and file name, kept separate from the acuses and database backup folders.
     */
    public static final String NOMBRE_CARPETA_LOG = "log";
    public static final String NOMBRE_ARCHIVO_LOG = "DinapaqImpReparto.log";
    public static final String NOMBRE_CARPETA_ACUSES = "acuses";
    public static final String NOMBRE_CARPETA_BACK_UP = "database";
    public static final String NOMBRE_ARCHIVO = "DinapaqImpReparto";

    /**
     * Service type code and labels. N is paired with NACIONAL, and LOCAL has no code constant.
     */
    public static final String codTipoServNacional = "N";
    public static final String desTipoServNacional = "NACIONAL";
    public static final String desTipoServLocal = "LOCAL";

    /**
     * Bandera que indica si es la primera notificación
     */
    public static boolean ES_PRIMERA_NOTIFICACION = false;

    /**
     ****************************** NOTIFICACIONES ********************************
     */
    public final static String ID_CANAL_NOTIFICACIONES = "dipua_channel";

    /**
     ************************ CLAVES PROPERTIES MANAGER ***************************
     */
    public static final String KEY_ENCRYPTED_KEY = "encrypted_key";
    /**
     * Storage keys used by Configuracion. Renaming one leaves data saved under the old name
     * unreadable through the new key.
     */
    public static final String KEY_ENCRYPTED_IV = "encrypted_iv";
    public static final String KEY_AGENCIA = "agencia";
    public static final String KEY_USUARIO = "usuario";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_URL_CONEXION = "url_conexion";
    public static final String KEY_RECORDAR_USUARIO = "recordar_usuario";
    public static final String KEY_RECORDAR_PWD = "recordar_pwd";
    public static final String KEY_ESCANEANDO_POD = "escaneando_pod";
    public static final String KEY_PREF_FILTROS_ENVIOS = "pref_filtros_envios";
    public static final String KEY_VALOR_PREF_FILTROS_ENVIOS = "valor_pref_filtros_envios";
    public static final String KEY_DIFERENCIA_TIEMPO_APP_Y_SERVER = "diferencia_tiempo_app_server";
    public static final String KEY_COD_USUARIO_IDENTIFICADO = "codigo_usuario_identificado";
    public static final String KEY_NOM_USUARIO_IDENTIFICADO = "nombre_usuario_identificado";
    public static final String KEY_FECHA_ULTIMA_SINCRO = "fecha_ultima_sincro";
    public static final String KEY_PREF_FILTROS_RECOGIDAS = "pref_filtros_recogidas";
    public static final String KEY_VALOR_PREF_FILTROS_RECOGIDAS= "valor_pref_filtros_recogidas";
    public static final String KEY_PREF_FILTROS_INF_INFORMES = "pref_filtros_informes";
    public static final String KEY_VALOR_PREF_FILTROS_INF_INFORMES = "valor_pref_filtros_informes";
    public static final String KEY_PREF_FILTROS_INF_INCIDENCIAS = "pref_filtros_incidencias";
    public static final String KEY_VALOR_PREF_FILTROS_INF_INCIDENCIAS = "valor_pref_filtros_incidencias";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_NOMBRE_BD = "nombre_bd";
    public static final String KEY_URL_DINAUPDATER = "url_dinaupdater";
    public static final String KEY_PWD_REPARTIDOR = "pwd_repartidor";
    public static final String KEY_PERMITIR_HACER_LLAMADA = "permitir_hacer_llamadas";
    public static final String KEY_DIAS_PERMITIDOS_SIN_SINCRONIZAR = "dias_permitidos_sin_sincronizar";
    public static final String KEY_ID_NOTIFICACION = "id_notificacion";
    public static final String KEY_URL_DEFECTO = "url_defecto";
    public static final String KEY_USA_LECTOR = "usa_lector";
    public static final String KEY_FLASH_ACTIVADO = "flash_activado";
    public static final String KEY_FECHA_ULT_ENV_LOG = "fecha_ultimo_envio_log";
    public static final String KEY_SINCRO_AUTO_EJECUTANDOSE = "sincro_auto_ejecutandose";
    public static final String KEY_OCULTA_AYUDA_SELLO = "oculta_ayuda_sello";

    /**
     * URLS
     */
    public static final String URL_DEFECTO = "https://www.reparto.example/movilidad/soap";

    /**
     * PERMISOS
     */
    public static String[][] PERMISOS = {
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, String.valueOf(Constantes.REQUEST_WRITE_EXTERNAL_STORAGE)},
            {Manifest.permission.READ_EXTERNAL_STORAGE, String.valueOf(Constantes.REQUEST_READ_EXTERNAL_STORAGE)},
            {Manifest.permission.CALL_PHONE, String.valueOf(Constantes.REQUEST_CALL_PHONE)},
            {Manifest.permission.ACCESS_FINE_LOCATION, String.valueOf(Constantes.REQUEST_ACCESS_FINE_LOCATION)},
            {Manifest.permission.CAMERA, String.valueOf(Constantes.REQUEST_CAMERA)},
            {Manifest.permission.ACCESS_COARSE_LOCATION, String.valueOf(Constantes.REQUEST_ACCESS_COARSE_LOCATION)},
            {Manifest.permission.RECEIVE_BOOT_COMPLETED, String.valueOf(Constantes.REQUEST_RECEIVE_BOOT_COMPLETED)},
    };

    /**
     * Same rows as PERMISOS except the two external storage permissions, with the codes unchanged,
     * so one result handler can serve both tables.
     */
    public static String[][] PERMISOS_33 = {
            {Manifest.permission.CALL_PHONE, String.valueOf(Constantes.REQUEST_CALL_PHONE)},
            {Manifest.permission.ACCESS_FINE_LOCATION, String.valueOf(Constantes.REQUEST_ACCESS_FINE_LOCATION)},
            {Manifest.permission.CAMERA, String.valueOf(Constantes.REQUEST_CAMERA)},
            {Manifest.permission.ACCESS_COARSE_LOCATION, String.valueOf(Constantes.REQUEST_ACCESS_COARSE_LOCATION)},
            {Manifest.permission.RECEIVE_BOOT_COMPLETED, String.valueOf(Constantes.REQUEST_RECEIVE_BOOT_COMPLETED)},
    };

    /**
     * LLAMADAS DESDE OTROS ACTIVITIES
     */
    public static final String LIST_ACTIVITY = "LIST_ACTIVITY";

    // Itinerario (Main)
    public static final String NAV_MAIN_ACTIVITY = "NAV_MAIN_ACTIVITY";
    /**
     * Each navigation key's value equals its name.
     */
    public static final String NAV_DETALLE_ENVIO = "NAV_DETALLE_ENVIO";
    public static final String NAV_DETALLE_RECOGIDA = "NAV_DETALLE_RECOGIDA";

    // Recogidas
    public static final String NAV_RECOGIDAS_LIST_ACTIVITY = "NAV_RECOGIDAS_LIST_ACTIVITY";

    // Incidencias
    public static final String NAV_MENSAJES_ACTIVITY = "NAV_MENSAJES_ACTIVITY";
    public static final String NAV_INCIDENCIAS_ACTIVITY = "NAV_INCIDENCIAS_ACTIVITY";

    // Informes
    public static final String NAV_REPARTOS_LIST_ACTIVITY = "NAV_REPARTOS_LIST_ACTIVITY";
    /**
     * Keys for the report screens and for reordering deliveries.
     */
    public static final String NAV_INFORME_REALIZADOS_ACTIVITY = "NAV_INFORME_REALIZADOS_ACTIVITY";
    public static final String NAV_INFORME_INCIDENCIAS_ACTIVITY = "NAV_INFORME_INCIDENCIAS_ACTIVITY";
    public static final String NAV_REORDENAR_REPARTOS = "NAV_REORDENAR_REPARTOS";
    // Configuración
    public static final String NAV_CONFIGURACION_ACTIVITY = "NAV_CONFIGURACION_ACTIVITY";
}
