// Stand-in for the SafeNet Luna HSM's Java library: in-memory slots whose keys are AES keys held in this process and ciphered with the JDK's AES. A slot's password comes from the system property "luna.slot.<n>.password"; a slot without one refuses every login.
package com.safenetinc.luna.provider;

import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.provider.key.LunaSecretKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * KeyGenerator "AES" of the provider: keys of 128, 192 or 256 bits, made while logged in.
 */
public class LunaAesKeyGenerator extends KeyGeneratorSpi {
    private int bits = 256;
    private SecureRandom random;

    @Override
    protected void engineInit(SecureRandom random) {
        this.random = random;
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No parameters supported");
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        if (keysize != 128 && keysize != 192 && keysize != 256) {
            throw new java.security.InvalidParameterException("Bad AES key size " + keysize);
        }
        this.bits = keysize;
        this.random = random;
    }

    @Override
    protected SecretKey engineGenerateKey() {
        LunaSlotManager manager = LunaSlotManager.getInstance();
        if (!manager.isLoggedIn()) {
            throw new IllegalStateException("Not logged in to any slot");
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
            if (random == null) {
                generator.init(bits);
            } else {
                generator.init(bits, random);
            }
            return new LunaSecretKey(generator.generateKey().getEncoded(), manager.isSecretKeysExtractable());
        } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
