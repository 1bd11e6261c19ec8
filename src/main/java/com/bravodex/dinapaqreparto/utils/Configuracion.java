/*
 * Gives typed access to stored settings through one SecurePreferencesManager instance. Each getter
 * pairs a key from Constantes with a default that is returned when nothing has been saved. Strings
 * default to empty and most booleans to false; the day limit defaults to 15 and the default-URL
 * flag to true. The values cover credentials and key material, list filters, session and user
 * data, sync timing and UI flags. getUrlConexion is the only derived value, because the
 * default-URL flag decides whether a saved URL is used at all.
 */
package com.bravodex.dinapaqreparto.utils;

import static com.bravodex.dinapaqreparto.utils.Constantes.*;

import android.content.Context;

/**
 * Proporciona métodos de acceso a la configuración de la aplicación.
 */
public class Configuracion {

    /**
     * Obtained through getInstance, so separate Configuracion objects read and write the same
     * stored values.
     */
    private final SecurePreferencesManager prefs;

    public Configuracion(Context context) {
        prefs = SecurePreferencesManager.getInstance(context);
    }

    /**
     * The key and IV are stored as strings, and the getters return an empty string until they are
     * set.
     */
    public String getEncryptedKey() {
        return prefs.getString(KEY_ENCRYPTED_KEY, "");
    }

    public void setEncryptedKey(String key) {
        prefs.putString(KEY_ENCRYPTED_KEY, key);
    }

    public String getEncryptedIV() {
        return prefs.getString(KEY_ENCRYPTED_IV, "");
    }

    public void setEncryptedIV(String iv) {
        prefs.putString(KEY_ENCRYPTED_IV, iv);
    }

    public String getAgencia() {
        return prefs.getString(KEY_AGENCIA, "");
    }

    public void setAgencia(String agencia) {
        prefs.putString(KEY_AGENCIA, agencia);
    }

    public String getUsuario() {
        return prefs.getString(KEY_USUARIO, "");
    }

    public void setUsuario(String usuario) {
        prefs.putString(KEY_USUARIO, usuario);
    }

    /**
     * Stored under KEY_PWD, separate from the value of getPwdRepartidor.
     */
    public String getClave() {
        return prefs.getString(KEY_PWD, "");
    }

    public void setClave(String clave) {
        prefs.putString(KEY_PWD, clave);
    }

    /**
     * While url_defecto is unset or true, URL_DEFECTO is returned even after setUrlConexion. A
     * custom URL is returned only after setURLDefecto(false), and the getter falls back to
     * URL_DEFECTO if no URL was saved.
     */
    public String getUrlConexion() {
        if (isURLDefecto()) {
            return URL_DEFECTO;
        }
        return prefs.getString(KEY_URL_CONEXION, Constantes.URL_DEFECTO);
    }

    /**
     * Does not change the default-URL flag, so the saved URL is ignored until setURLDefecto(false)
     * is also called.
     */
    public void setUrlConexion(String urlConexion) {
        prefs.putString(KEY_URL_CONEXION, urlConexion);
    }

    public boolean isRecordarCodigo() {
        return prefs.getBoolean(KEY_RECORDAR_USUARIO, false);
    }

    public void setRecordarCodigo(boolean valor) {
        prefs.putBoolean(KEY_RECORDAR_USUARIO, valor);
    }

    public boolean isRecordarClave() {
        return prefs.getBoolean(KEY_RECORDAR_PWD, false);
    }

    public void setRecordarClave(boolean valor) {
        prefs.putBoolean(KEY_RECORDAR_PWD, valor);
    }

    public boolean isEscaneandoPOD() {
        return prefs.getBoolean(KEY_ESCANEANDO_POD, false);
    }

    public void setEscaneandoPOD(boolean valor) {
        prefs.putBoolean(KEY_ESCANEANDO_POD, valor);
    }

    /**
     * Each list has a pair of string keys, a preference and its valor. This pattern repeats for
     * envios, recogidas, informes and incidencias.
     */
    public String getPrefFiltrosEnvios() {
        return prefs.getString(KEY_PREF_FILTROS_ENVIOS, "");
    }

    public void setPrefFiltrosEnvios(String pref) {
        prefs.putString(KEY_PREF_FILTROS_ENVIOS, pref);
    }

    public String getValorPrefFiltrosEnvios() {
        return prefs.getString(KEY_VALOR_PREF_FILTROS_ENVIOS, "");
    }

    public void setValorPrefFiltrosEnvios(String valor) {
        prefs.putString(KEY_VALOR_PREF_FILTROS_ENVIOS, valor);
    }

    public String getPrefFiltrosRecogidas() {
        return prefs.getString(KEY_PREF_FILTROS_RECOGIDAS, "");
    }

    public void setPrefFiltrosRecogidas(String pref) {
        prefs.putString(KEY_PREF_FILTROS_RECOGIDAS, pref);
    }

    public String getValorPrefFiltrosRecogidas() {
        return prefs.getString(KEY_VALOR_PREF_FILTROS_RECOGIDAS, "");
    }

    public void setValorPrefFiltrosRecogidas(String valor) {
        prefs.putString(KEY_VALOR_PREF_FILTROS_RECOGIDAS, valor);
    }

    public String getPrefFiltrosInformes() {
        return prefs.getString(KEY_PREF_FILTROS_INF_INFORMES, "");
    }

    public void setPrefFiltrosInformes(String pref) {
        prefs.putString(KEY_PREF_FILTROS_INF_INFORMES, pref);
    }

    public String getValorPrefFiltrosInformes() {
        return prefs.getString(KEY_VALOR_PREF_FILTROS_INF_INFORMES, "");
    }

    public void setValorPrefFiltrosInformes(String valor) {
        prefs.putString(KEY_VALOR_PREF_FILTROS_INF_INFORMES, valor);
    }

    public String getPrefFiltrosIncidencias() {
        return prefs.getString(KEY_PREF_FILTROS_INF_INCIDENCIAS, "");
    }

    public void setPrefFiltrosIncidencias(String pref) {
        prefs.putString(KEY_PREF_FILTROS_INF_INCIDENCIAS, pref);
    }

    public String getValorPrefFiltrosIncidencias() {
        return prefs.getString(KEY_VALOR_PREF_FILTROS_INF_INCIDENCIAS, "");
    }

    public void setValorPrefFiltrosIncidencias(String valor) {
        prefs.putString(KEY_VALOR_PREF_FILTROS_INF_INCIDENCIAS, valor);
    }

    /**
     * Stored as a long under a parameter named in minutes, and returns 0 when no difference has
     * been saved.
     */
    public long getDiferenciaTiempoAppYServer() {
        return prefs.getLong(KEY_DIFERENCIA_TIEMPO_APP_Y_SERVER, 0L);
    }

    public void setDiferenciaTiempoAppYServer(long diferenciaMinutos) {
        prefs.putLong(KEY_DIFERENCIA_TIEMPO_APP_Y_SERVER, diferenciaMinutos);
    }

    public String getCodUsuarioIdentificado() {
        return prefs.getString(KEY_COD_USUARIO_IDENTIFICADO, "");
    }

    public void setCodUsuarioIdentificado(String codUsuarioIdentificado) {
        prefs.putString(KEY_COD_USUARIO_IDENTIFICADO, codUsuarioIdentificado);
    }

    public String getNomUsuarioIdentificado() {
        return prefs.getString(KEY_NOM_USUARIO_IDENTIFICADO, "");
    }

    public void setNomUsuarioIdentificado(String nomUsuarioIdentificado) {
        prefs.putString(KEY_NOM_USUARIO_IDENTIFICADO, nomUsuarioIdentificado);
    }

    public String getFechaUltimaSincro() {
        return prefs.getString(KEY_FECHA_ULTIMA_SINCRO, "");
    }

    public void setFechaUltimaSincro(String valor) {
        prefs.putString(KEY_FECHA_ULTIMA_SINCRO, valor);
    }

    /**
     * Returns an empty string when no session has been stored.
     */
    public String getSessionId() {
        return prefs.getString(KEY_SESSION_ID, "");
    }

    public void setSessionId(String valor) {
        prefs.putString(KEY_SESSION_ID, valor);
    }

    public String getNombreBd() {
        return prefs.getString(KEY_NOMBRE_BD, "");
    }

    public void setNombreBd(String valor) {
        prefs.putString(KEY_NOMBRE_BD, valor);
    }

    public String getUrlDinaUpdater() {
        return prefs.getString(KEY_URL_DINAUPDATER, "");
    }

    public void setUrlDinaUpdater(String valor) {
        prefs.putString(KEY_URL_DINAUPDATER, valor);
    }

    public String getPwdRepartidor() {
        return prefs.getString(KEY_PWD_REPARTIDOR, "");
    }

    public void setPwdRepartidor(String valor) {
        prefs.putString(KEY_PWD_REPARTIDOR, valor);
    }

    /**
     * Returns false until it is set, so calls are not allowed by default.
     */
    public boolean isPermitidoHacerLlamadas() {
        return prefs.getBoolean(KEY_PERMITIR_HACER_LLAMADA, false);
    }

    public void setPermitidoHacerLlamadas(boolean valor) {
        prefs.putBoolean(KEY_PERMITIR_HACER_LLAMADA, valor);
    }

    /**
     * Returns 15 when no value has been stored.
     */
    public int getDiasPermitidosSinSincronizar() {
        return prefs.getInt(KEY_DIAS_PERMITIDOS_SIN_SINCRONIZAR, 15);
    }

    public void setDiasPermitidosSinSincronizar(int valor) {
        prefs.putInt(KEY_DIAS_PERMITIDOS_SIN_SINCRONIZAR, valor);
    }

    /**
     * Returns 0 when no notification ID has been stored.
     */
    public int getIdNotificacion() {
        return prefs.getInt(KEY_ID_NOTIFICACION, 0);
    }

    public void setIdNotificacion(int valor) {
        prefs.putInt(KEY_ID_NOTIFICACION, valor);
    }

    /**
     * Private, and true by default, which is why a fresh install returns URL_DEFECTO from
     * getUrlConexion.
     */
    private boolean isURLDefecto() {
        return prefs.getBoolean(KEY_URL_DEFECTO, true);
    }

    public void setURLDefecto(boolean valor) {
        prefs.putBoolean(KEY_URL_DEFECTO, valor);
    }

    /**
     * Returns false until it is set.
     */
    public boolean isUsaLector() {
        return prefs.getBoolean(KEY_USA_LECTOR, false);
    }

    public void setUsaLector(boolean valor) {
        prefs.putBoolean(KEY_USA_LECTOR, valor);
    }

    /**
     * The flash is off until it is enabled.
     */
    public boolean isFlashActivado() {
        return prefs.getBoolean(KEY_FLASH_ACTIVADO, false);
    }

    public void setFlashActivado(boolean valor) {
        prefs.putBoolean(KEY_FLASH_ACTIVADO, valor);
    }

    /**
     * Se guarda en milisegundos
     */
    public void setFechaUltimoEnvioLog(long valor) {
        prefs.putLong(KEY_FECHA_ULT_ENV_LOG, valor);
    }

    /**
     * Se devuelve en milisegundos
     */
    public long getFechaUltimoEnvioLog() {
        // Returns 0 when no log was ever sent, so the elapsed time measured from it is the full
        // time since the epoch.
        return prefs.getLong(KEY_FECHA_ULT_ENV_LOG, 0);
    }

    /**
     * The stamp suggestion is shown until this is set to true.
     */
    public boolean isOcultaSugerenciaSello() {
        return prefs.getBoolean(KEY_OCULTA_AYUDA_SELLO, false);
    }

    public void setOcultaSugerenciaSello(boolean valor) {
        prefs.putBoolean(KEY_OCULTA_AYUDA_SELLO, valor);
    }
}
