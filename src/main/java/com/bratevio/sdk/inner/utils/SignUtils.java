/*
 * Signs a string as the 32-character lower-case hex MD5 of its UTF-8 bytes.
 */
package com.bratevio.sdk.inner.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: the lower-case hex MD5 of the UTF-8 bytes of the given string.
 */
public class SignUtils {

    public static String sign(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null argument into "null", so null is hashed as those four
            // characters instead of throwing.
            byte[] digest = md.digest(String.valueOf(text).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff reads the byte unsigned, so -1 prints as "ff"; %02x pads 10 to
                // "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
