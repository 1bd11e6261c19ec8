/*
 * Supplies a database key, Base64-encoded, that stays the same across runs. On first use it
 * generates 32 random bytes and encrypts them with an AES-GCM master key held in the Android
 * Keystore under the given alias. The ciphertext and IV are saved through Configuracion. Later
 * calls decrypt the stored ciphertext with the same master key and IV. Both branches return the
 * Base64 of the raw 32 bytes, so the result matches for as long as the saved values and the
 * keystore entry survive.
 */
package com.bravodex.dinapaqreparto.utils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SecureKeyManager {

    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    
	public static final String KEY_ALIAS = "DINAPAQ_DB_MASTER_KEY";

    public static String getOrCreateDatabaseKey(Context context, String alias) throws Exception {
        
    	Configuracion configuracion = new Configuracion(context);

        String encryptedKey = configuracion.getEncryptedKey();
        String encryptedIV = configuracion.getEncryptedIV();

        // An empty stored key marks the first run. The IV is read but only used in the else
        // branch.
        if (encryptedKey.isEmpty()) {
            // Primera vez: generar y guardar clave DB cifrada
            byte[] dbKeyRaw = new byte[32];
            new SecureRandom().nextBytes(dbKeyRaw);

            SecretKey masterKey = getOrCreateMasterKey(alias);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed. The cipher generates one, and getIV reads it back so it can be
            // saved; decryption cannot succeed without it.
            cipher.init(Cipher.ENCRYPT_MODE, masterKey);
            byte[] encryptedBytes = cipher.doFinal(dbKeyRaw);
            byte[] iv = cipher.getIV();

            String encryptedKeyStr = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            String ivStr = Base64.encodeToString(iv, Base64.NO_WRAP);
            // 32 bytes encode to 44 Base64 characters with NO_WRAP, the same form the decrypt
            // branch returns.
            String finalDbKeyStr = Base64.encodeToString(dbKeyRaw, Base64.NO_WRAP);

            configuracion.setEncryptedKey(encryptedKeyStr);
            configuracion.setEncryptedIV(ivStr);            

            return finalDbKeyStr;

        } else {
            // Recuperar la clave descifrandola con la clave maestra

            SecretKey masterKey = getOrCreateMasterKey(alias);
            byte[] iv = Base64.decode(encryptedIV, Base64.NO_WRAP);

            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // GCM checks authenticity, so doFinal throws if the ciphertext, IV or master key
            // differ from those used to encrypt.
            cipher.init(Cipher.DECRYPT_MODE, masterKey, spec);

            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedKey, Base64.NO_WRAP));
            return Base64.encodeToString(decrypted, Base64.NO_WRAP);
        }
    }

    private static SecretKey getOrCreateMasterKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // The Android Keystore needs load(null) before use; it takes no file or password.
        keyStore.load(null);

        // The master key is generated only when the alias is absent. Later calls reuse it, and its
        // material stays inside the keystore.
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGenerator.generateKey();
        }

        return (SecretKey) keyStore.getKey(alias, null);
    }  

}
