package io.rong.imlib.common;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts report bodies. AES-128/CBC/PKCS5Padding with the UTF-8 bytes of a 16-char key and a
 * random 16-byte IV; the result is Base64 (no line breaks) of IV followed by the cipher text, so
 * it is plain ASCII. The receiver takes the first 16 decoded bytes as the IV.
 */
public class EncryptUtil {

    private static final int IV_LENGTH = 16;
    private static final EncryptUtil INSTANCE = new EncryptUtil();

    private final SecureRandom random = new SecureRandom();

    private EncryptUtil() {}

    public static EncryptUtil getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * @param key 16 characters
     * @param plain the text to encrypt, taken as UTF-8
     * @throws IllegalArgumentException if the key is not 16 bytes long
     */
    public String encrypt(String key, String plain) {
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16) {
            throw new IllegalArgumentException("AES-128 needs a 16-byte key, got " + keyBytes.length);
        }
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
