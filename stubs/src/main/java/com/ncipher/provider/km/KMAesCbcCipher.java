// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.provider.km;

import com.ncipher.nfast.NFException;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a loaded security-world key; the work is done by the JDK's AES.
 */
public class KMAesCbcCipher extends CipherSpi {
    private Cipher delegate;

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!"CBC".equalsIgnoreCase(mode)) {
            throw new NoSuchAlgorithmException(mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!"PKCS5Padding".equalsIgnoreCase(padding)) {
            throw new NoSuchPaddingException(padding);
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return 16;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return delegate.getOutputSize(inputLen);
    }

    @Override
    protected byte[] engineGetIV() {
        return delegate == null ? null : delegate.getIV();
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return delegate == null ? null : delegate.getParameters();
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException exception) {
            throw new InvalidKeyException(exception);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(key instanceof KMRijndaelKey) || ((KMRijndaelKey) key).key() == null) {
            throw new InvalidKeyException("Not a security-world key");
        }
        try {
            // Unlike the real provider, which ciphers inside the module, this stub copies the
            // loaded key's bytes and runs SunJCE AES in this process; an unloaded key makes
            // material() throw, and that is reported as InvalidKeyException.
            SecretKeySpec spec = new SecretKeySpec(((KMRijndaelKey) key).key().material(), "AES");
            delegate = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
            delegate.init(opmode, spec, params, random);
        } catch (NFException exception) {
            throw new InvalidKeyException(exception.getMessage());
        } catch (GeneralSecurityException exception) {
            if (exception instanceof InvalidAlgorithmParameterException) {
                throw (InvalidAlgorithmParameterException) exception;
            }
            throw new InvalidKeyException(exception);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            engineInit(opmode, key, params == null ? null : params.getParameterSpec(javax.crypto.spec.IvParameterSpec.class), random);
        } catch (java.security.spec.InvalidParameterSpecException exception) {
            throw new InvalidAlgorithmParameterException(exception);
        }
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return delegate.update(input, inputOffset, inputLen);
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        return delegate.update(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        return delegate.doFinal(input, inputOffset, inputLen);
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return delegate.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }
}
