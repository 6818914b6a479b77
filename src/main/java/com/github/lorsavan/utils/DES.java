/*
 * A static utility whose key is process-wide state: encryptKey must be set before encrypt runs,
 * and it is read again on every call, so changing it affects every later call.
 */
package com.github.lorsavan.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key set in encryptKey (its first 8 bytes).
 */
public class DES {
    /**
     * Null makes encrypt fail with an IllegalStateException. DESKeySpec also needs at least 8
     * UTF-8 bytes here.
     */
    public static String encryptKey;

    public static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(encryptKey.getBytes(StandardCharsets.UTF_8))));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Checked crypto failures, a too-short key and a null key all come out as one
            // unchecked IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }
}
