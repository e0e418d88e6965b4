/*
 * Pairs with Hasher.deriveKey, whose 16-byte key makes this AES-128; a reader of the output splits
 * off the first 16 decoded bytes as the IV and decrypts the rest.
 */
package app.incidence.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado de la firma: AES/CBC/PKCS5Padding con un IV aleatorio de 16 bytes que precede al texto
 * cifrado, todo en Base64.
 */
public class Cipher {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // A 5-byte UTF-8 text pads to one 16-byte block, so out holds 32 bytes and encodes to 44
        // Base64 characters.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
