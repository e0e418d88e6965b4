package app.incidence.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Resúmenes de la firma de las peticiones al servidor de incidencias.
 */
public class Hasher {

    /**
     * SHA-256 del texto, en hexadecimal en minúsculas.
     */
    public static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Clave AES de 128 bits: los 16 primeros bytes del SHA-256 del texto de la hora.
     */
    public static byte[] deriveKey(String time) throws Exception {
        return Arrays.copyOf(sha256(time), 16);
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
