/*
 * Stand-in for the device's "AndroidKeyStore" (hardware-backed key store), which Robolectric lacks.
 * A plain java.security.Provider named "AndroidKeyStore" giving
 *  - KeyStore "AndroidKeyStore": in memory, for the life of the JVM; secret keys only;
 *  - KeyGenerator "AES": takes a KeyGenParameterSpec and keeps the new key under its alias.
 * Keys are ordinary software AES keys (SecretKeySpec), so the JDK's Cipher "AES/GCM/NoPadding"
 * uses them. Used by SecureKeyManager and by androidx.security.crypto (MasterKey, Tink).
 * Only what those callers use.
 */
package com.bravodex.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NOMBRE = "AndroidKeyStore";

    private static final Map<String, SecretKey> CLAVES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NOMBRE, "1.0", "Almacen de claves en memoria (sustituto del de Android)");
        put("KeyStore." + NOMBRE, Almacen.class.getName());
        put("KeyGenerator.AES", GeneradorAes.class.getName());
    }

    /**
     * Registers the provider once. A provider left by another class loader (another Robolectric
     * sandbox) is replaced, so its classes match the caller's.
     */
    public static synchronized void install() {
        if (!(Security.getProvider(NOMBRE) instanceof AndroidKeyStoreProvider)) {
            Security.removeProvider(NOMBRE);
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public static final class Almacen extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns the SecretKeySpec itself, so getEncoded gives the raw key bytes here,
            // whereas a key taken from the device's AndroidKeyStore returns null there.
            return CLAVES.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return CLAVES.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            CLAVES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(CLAVES.keySet());
        }

        @Override
        public int engineSize() {
            return CLAVES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return CLAVES.containsKey(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // On a device, setEntry with a KeyProtection imports a key. Here the inherited
            // engineSetEntry reaches this method and throws, so keys get in only through
            // GeneradorAes.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, whereas the device store gives the time each key was made.
            return null;
        }
    }

    public static final class GeneradorAes extends KeyGeneratorSpi {

        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Se espera un KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Se espera un KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Se espera un KeyGenParameterSpec");
        }

        /**
         * Only the spec's alias and key size are used. Its purposes, block modes and other limits,
         * which the device enforces on every Cipher using the key, are ignored.
         */
        @Override
        protected SecretKey engineGenerateKey() {
            // As on the device, no size given means 128 bits.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            random.nextBytes(bytes);
            SecretKey clave = new SecretKeySpec(bytes, "AES");
            CLAVES.put(spec.getKeystoreAlias(), clave);
            return clave;
        }
    }
}
