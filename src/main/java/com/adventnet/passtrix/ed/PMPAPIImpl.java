/*
 * Connects the framework's EncryptDecryptAPI to the shared PMPAPI implementation. Ordinary encrypt
 * and decrypt calls go through PMPAPI.getInstance(), which starts the engine on first use, and
 * delegate to the matching PMPEncryptDecrypt method. Stand-alone variants avoid the engine. With
 * custom cryptography they use getInstance(true); otherwise they build a fresh default
 * implementation and call its database-password methods.
 */
package com.adventnet.passtrix.ed;

import com.manageengine.passtrix.framework.crypto.EncryptDecryptAPI;

import java.io.InputStream;

import javax.crypto.SecretKey;

public class PMPAPIImpl implements EncryptDecryptAPI {

    @Override
    public String decrypt(String str) throws Exception {
        return PMPAPI.getInstance().getPMPED().decryptPassword(str);
    }

    @Override
    public String decrypt(String str, SecretKey secretKey) throws Exception {
        return PMPAPI.getInstance().getPMPED().decryptPassword(str, secretKey);
    }

    @Override
    public InputStream decrypt(InputStream str) throws Exception {
        // Stream decryption maps to decryptInputStream, not decryptCertStream.
        return PMPAPI.getInstance().getPMPED().decryptInputStream(str);
    }

    @Override
    public byte[] decrypt(byte[] str, SecretKey secretKey) throws Exception {
        return PMPAPI.getInstance().getPMPED().decrypt(str, secretKey);
    }

    @Override
    public String decryptStandAlone(String str) throws Exception {
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            // getInstance(true) skips engine startup only if the singleton does not exist yet;
            // otherwise the existing one is reused.
            return PMPAPI.getInstance(true).getPMPED().decryptPassword(str);
        } else {
            return PMPAPI.getPMPEDDefault().decryptDatabasePassword(str);
        }
    }

    @Override
    public String decryptStandAlone(String str, SecretKey secretKey) throws Exception {
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            return PMPAPI.getInstance(true).getPMPED().decryptPassword(str, secretKey);
        } else {
            // The cast is needed because the SecretKey overload of decryptDatabasePassword is not
            // declared on the interface. It holds because getPMPEDDefault always loads the default
            // implementation class.
            return ((PMPEncryptDecryptImpl) PMPAPI.getPMPEDDefault()).decryptDatabasePassword(str, secretKey);
        }
    }

    @Override
    public String encrypt(String str) throws Exception {
        return PMPAPI.getInstance().getPMPED().encryptPassword(str);
    }

    @Override
    public String encrypt(String str, SecretKey secretKey) throws Exception {
        return PMPAPI.getInstance().getPMPED().encryptPassword(str, secretKey);
    }

    @Override
    public InputStream encrypt(InputStream str) throws Exception {
        // Stream encryption maps to encryptCert, whose result is an in-memory
        // ByteArrayInputStream.
        return PMPAPI.getInstance().getPMPED().encryptCert(str);
    }

    @Override
    public byte[] encrypt(byte[] str, SecretKey secretkey) throws Exception {
        return PMPAPI.getInstance().getPMPED().encrypt(str, secretkey);
    }

    @Override
    public String encryptStandAlone(String str) throws Exception {
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            return PMPAPI.getInstance(true).getPMPED().encryptPassword(str);
        } else {
            return PMPAPI.getPMPEDDefault().encryptDatabasePassword(str);
        }
    }

    @Override
    public String encryptStandAlone(String str, SecretKey secretKey) throws Exception {
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            return PMPAPI.getInstance(true).getPMPED().encryptPassword(str, secretKey);
        } else {
            return ((PMPEncryptDecryptImpl) PMPAPI.getPMPEDDefault()).encryptDatabasePassword(str, secretKey);
        }
    }

    @Override
    public SecretKey getApplicationKey() throws Exception {
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            // For custom cryptography the application key is built from the implementation's
            // 32-bit key string through convertStringToSecretKey, not taken from the manager.
            return PassTrixEncryptionManager.convertStringToSecretKey.apply(PMPAPI.getInstance().getPMPED().getPmp32BitKey());
        } else {
            return PMPAPI.getInstance().getPassTrixEncryptionManager().getApplicationDataKey();
        }
    }

    @Override
    public SecretKey getDatabaseKey() throws Exception {
        // Unlike getApplicationKey, this has no custom-cryptography branch and always asks the
        // manager.
        return PMPAPI.getInstance().getPassTrixEncryptionManager().getDatabaseDataKey();
    }
}
