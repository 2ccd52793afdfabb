// Stand-in for the SafeNet Luna HSM's Java library: in-memory slots whose keys are AES keys held in this process and ciphered with the JDK's AES. A slot's password comes from the system property "luna.slot.<n>.password"; a slot without one refuses every login.
package com.safenetinc.luna.provider;

import com.safenetinc.luna.LunaSlotManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

/**
 * KeyStore "Luna": the entries of the slot logged in. Loading it without a login fails.
 */
public class LunaKeyStore extends KeyStoreSpi {
    private Map<String, Object> entries;

    private static final class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain == null ? null : chain.clone();
        }
    }

    private Map<String, Object> entries() {
        if (entries == null) {
            throw new IllegalStateException("Key store not loaded");
        }
        return entries;
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        try {
            // The stream and password are ignored, and the entries are those of the slot already
            // logged in through LunaSlotManager. The Luna library can instead read the slot from
            // the stream and log in with the password.
            entries = LunaSlotManager.getInstance().entries();
        } catch (IllegalStateException exception) {
            throw new IOException(exception.getMessage());
        }
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        // Entries live in the slot; there is nothing to write.
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        Object entry = entries().get(alias);
        return entry == null ? null : ((Entry) entry).key;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Object entry = entries().get(alias);
        return entry == null || ((Entry) entry).chain == null ? null : ((Entry) entry).chain.clone();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Certificate[] chain = engineGetCertificateChain(alias);
        return chain == null || chain.length == 0 ? null : chain[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Object entry = entries().get(alias);
        return entry == null ? null : ((Entry) entry).created;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        if (key == null) {
            throw new KeyStoreException("No key");
        }
        entries().put(alias, new Entry(key, chain));
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Protected keys are not supported");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("Certificate entries are not supported");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        if (entries().remove(alias) == null) {
            throw new KeyStoreException("No entry " + alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entries().keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return entries().containsKey(alias);
    }

    @Override
    public int engineSize() {
        return entries().size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        Object entry = entries().get(alias);
        return entry != null && ((Entry) entry).key != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }
}
