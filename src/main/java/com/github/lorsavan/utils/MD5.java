/*
 * Hashes text to a lower-case hex MD5 digest through one shared instance, and MD5Encode simply
 * returns md5's result.
 */
package com.github.lorsavan.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private static final MD5 instance = new MD5();

    public static MD5 getDefaultInstance() {
        return instance;
    }

    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // A new MessageDigest on each call means the shared instance keeps no state between
            // calls. A null text throws NullPointerException.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking with 0xff makes byte -1 print as ff instead of a sign-extended value,
                // and %02x pads 10 to 0a, keeping every byte at two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String MD5Encode(String text) {
        return md5(text);
    }
}
