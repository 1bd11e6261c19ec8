/*
 * Keeps app settings in an encrypted SharedPreferences file named secure_app_config, through one
 * shared instance. Keys are encrypted with AES256-SIV and values with AES256-GCM, under a master
 * key the library keeps in the keystore. The typed put, get and remove methods pass straight
 * through to that file, so stored values can only be read back as plain text through this class.
 */
package com.bravodex.dinapaqreparto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/* Con este gestor almacenaremos datos de forma cifrada, mediante una clave maestra 
generada dentro del dispositivo, por lo tanto, para recuperar estos datos, es necesario 
que lo hagamos a traves de esta clase */

public class SecurePreferencesManager {
    private static final String PREF_NAME = "secure_app_config";
    private final SharedPreferences prefs;
    /**
     * Built from the context of the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private static SecurePreferencesManager instance;

    private SecurePreferencesManager(Context context) throws Exception {
        prefs = EncryptedSharedPreferences.create(
            context,
            PREF_NAME,
            new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    public static synchronized SecurePreferencesManager getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new SecurePreferencesManager(context);
            } catch (Exception e) {
                // Creation errors become unchecked. instance stays null, so the next call tries
                // again.
                throw new RuntimeException("Error inicializando SecurePreferencesManager", e);
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to get calls at
        // once. The other put and remove methods behave the same way.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * As with SharedPreferences, reading a key stored with a different type throws
     * ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clearAll() {
        // Removes every entry in this encrypted file; other preference files are untouched.
        prefs.edit().clear().apply();
    }
}
