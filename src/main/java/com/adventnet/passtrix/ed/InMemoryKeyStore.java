package com.adventnet.passtrix.ed;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Objects;

import javax.crypto.SecretKey;

/**
 * PKCS12 store that lives only in memory. Its entries are protected by a random password made per
 * instance and kept nowhere else.
 */
class InMemoryKeyStore {

    final static String NEW_CUSTOM_KEY_ALIAS = "NEW_CUSTOM_CRYPTO_KEY";
    final static String DB_DATA_KEY_ALIAS = "DATABASE_DATA_KEY";
    final static String APP_DATA_KEY_ALIAS = "APPLICATION_DATA_KEY";

    private final KeyStore keyStore;
    private final KeyStore.ProtectionParameter pp;

    /**
     * One key per thread, cached together with its alias in cachedAlias. getKey returns the cached
     * key for the same alias until the reference is collected or clearEntry resets it.
     */
    ThreadLocal<WeakReference<SecretKey>> cachedKey =
        ThreadLocal.withInitial(() -> new WeakReference<>(null));

    private final ThreadLocal<String> cachedAlias = new ThreadLocal<>();

    InMemoryKeyStore() throws Exception{
        this.keyStore = KeyStore.getInstance("PKCS12");
        this.keyStore.load(null, null);

        StringBuilder passw = new StringBuilder(32);
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()";
        // 32 characters drawn from a 72-character alphabet.
        for (int i = 0; i < 32; i++) {
            int index = new SecureRandom().nextInt(chars.length());
            passw.append(chars.charAt(index));
        }
        this.pp = new KeyStore.PasswordProtection(passw.toString().toCharArray());
    }

    void setKey(String alias, byte[] encodedKey) throws Exception {
        // An encodedKey longer than 1024 bytes makes put throw before the try block runs.
        ByteBuffer secureBuffer = ByteBuffer.allocateDirect(1024); // DirectByteBuffer that will not add the bytes into heap
        secureBuffer.put(encodedKey);
        try{
            final SecureSecretKeySpec ownKey = new SecureSecretKeySpec(getBufferBytes(secureBuffer), "AES");
            KeyStore.SecretKeyEntry ske = new KeyStore.SecretKeyEntry(ownKey);
            this.keyStore.setEntry(alias, ske, this.pp);
        }finally {
            clearBuffer(secureBuffer);  // overwrites the buffer contents with zeros
        }
    }

    SecretKey getKey(String alias) throws Exception {
        // A weak reference may be cleared by garbage collection; the key is then read again from
        // the store.
        if(this.cachedKey.get() == null || this.cachedKey.get().get() == null
                || !Objects.equals(alias, this.cachedAlias.get())){
            KeyStore.Entry secretEntry = this.keyStore.getEntry(alias, this.pp);
            SecretKey key = null;
            // For an unknown alias, a null key is cached and returned.
            if (secretEntry != null) {
                key = ((KeyStore.SecretKeyEntry) secretEntry).getSecretKey();
            }
            this.cachedKey.set(new WeakReference<>(key));
            this.cachedAlias.set(alias);
        }
        return this.cachedKey.get().get();
    }

    void clearEntry(String alias) throws Exception{
        KeyStore.Entry secretEntry = this.keyStore.getEntry(alias, this.pp);
        if(secretEntry != null){
            this.keyStore.deleteEntry(alias);
        }
        // Resets only the calling thread's cache.
        this.cachedKey.set(new WeakReference<>(null));
    }

    private static byte[] getBufferBytes(ByteBuffer bb) {
        // flip limits the copy to the bytes written; a 32-byte key yields a 32-byte array.
        bb.flip();
        byte[] b = new byte[bb.remaining()];
        bb.get(b);
        return b;
    }

    private static void clearBuffer(ByteBuffer byteBuffer){
        // Heap buffers are left untouched; setKey always passes a direct one.
        if(byteBuffer.isDirect()){
            byteBuffer.clear(); // called to intentionally overwrite with zeros to avoid showing the pass key.
            final byte[] zeroes = new byte[byteBuffer.capacity()];
            byteBuffer.put(zeroes);
            byteBuffer.clear(); // called to reset to initial state without zeroing out the contents of buffer to fit the buffer for new use.
        }
    }

}
