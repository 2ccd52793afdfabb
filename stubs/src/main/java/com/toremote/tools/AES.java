// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.tools;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts settings values with AES-GCM. The key is kept in server.home/conf/gateway-aes.key,
 * made on first use.
 */
public class AES {
    private static SecretKeySpec key;

    private static synchronized SecretKeySpec key() throws IOException, GeneralSecurityException {
        if (key == null) {
            File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "gateway-aes.key");
            byte[] bytes;
            if (file.exists()) {
                bytes = Base64.getDecoder().decode(Files.readAllBytes(file.toPath()));
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                bytes = generator.generateKey().getEncoded();
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), Base64.getEncoder().encode(bytes));
            }
            key = new SecretKeySpec(bytes, "AES");
        }
        return key;
    }

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    }

    public static String decrypt(String encrypted) throws Exception {
        byte[] all = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }
}
