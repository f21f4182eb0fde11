/*
 * Produces the 40-character lower-case hex form of the SHA-1 digest of a string's UTF-8 bytes.
 */
package io.rong.imlib.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Request signatures. */
public class SignatureUtils {

    private SignatureUtils() {}

    /** SHA-1 of the UTF-8 text, as lower-case hex. */
    public static String hexSHA1(String text) {
        try {
            byte[] digest =
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf drops the sign bits of a negative byte: 0xA3 is -93, b >> 4
                // gives -6, and & 0xf turns that into 10, so the pair becomes "a3".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
