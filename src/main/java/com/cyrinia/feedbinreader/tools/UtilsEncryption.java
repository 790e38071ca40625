package com.cyrinia.feedbinreader.tools;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the account password kept by the AccountManager: AES in CBC mode with
 * a random IV, stored as Base64 of the IV followed by the cipher text.
 */
public class UtilsEncryption {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.cyrinia.feedbinreader.account";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String clearText) {
        try {
            final byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            final byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, iv).doFinal(clearText.getBytes(UTF_8));
            final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encryptedText) {
        try {
            final byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            final Cipher cipher = getCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher getCipher(int mode, byte[] iv) throws GeneralSecurityException {
        final byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF_8)), 16);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
