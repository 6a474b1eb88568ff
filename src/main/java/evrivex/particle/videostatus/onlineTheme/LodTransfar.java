package evrivex.particle.videostatus.onlineTheme;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses the encoding of downloaded theme detail files. The file is kept on disk as served and
 * decoded on every play; decode and decrypt are the same scheme:
 * <ul>
 * <li>input: the bytes of the file's text, which is Base64 (standard alphabet, padded; line breaks
 * allowed) of the cipher bytes;</li>
 * <li>key: PBKDF2WithHmacSHA1 over the chars of secretKey, salt = UTF-8 bytes of salt,
 * {@link #ITERATIONS} iterations, 128 bits, used as an AES key;</li>
 * <li>IV: the first 16 bytes of SHA-256 over the UTF-8 bytes of initVector;</li>
 * <li>cipher: AES/CBC/PKCS5Padding, whatever the algorithm value says (the callers pass the app id
 * there); the plain text is the UTF-8 ThemeSetting JSON.</li>
 * </ul>
 * Files encrypted any other way, or with other key values, fail with an IllegalStateException.
 */
public class LodTransfar {

    public static boolean initialized = false;

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;

    private final String secretKey;
    private final String initVector;
    private final String salt;
    private final String algorithm;

    public LodTransfar(String secretKey, String initVector, String salt, String algorithm) {
        this.secretKey = secretKey;
        this.initVector = initVector;
        this.salt = salt;
        this.algorithm = algorithm;
    }

    public String decode(byte[] data) {
        return decrypt(data);
    }

    public String decrypt(byte[] data) {
        try {
            byte[] cipherBytes = Base64.decode(data, Base64.DEFAULT);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(secretKey.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            SecretKeySpec key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
            byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(initVector.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return new String(cipher.doFinal(cipherBytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("theme data does not decode with this key (" + algorithm + ")", e);
        }
    }
}
