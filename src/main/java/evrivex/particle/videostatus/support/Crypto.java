package evrivex.particle.videostatus.support;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.gallery.FolderFragment;
import evrivex.particle.videostatus.gallery.PicturesFragment;

/**
 * AES helpers plus loading of a seed from the native library.
 */
public class Crypto {

    public String encryptedSeed;

    /**
     * "AES" with no mode uses the provider's default mode and padding, so encrypt and decrypt must
     * run on the same provider to match. The key must be 16, 24 or 32 bytes, or init throws
     * InvalidKeyException.
     */
    private static byte[] decryptAes(byte[] keyBytes, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {


        SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        return cipher.doFinal(data);
    }


    public void loadSeed(Context context) {

        // The seed is loaded only when the flag reads true. Otherwise any earlier seed is reset to
        // null.
        boolean status = Boolean.valueOf(PicturesFragment.selectionEnabledFlag);
        if (status) {
            // Creating AssetUtils triggers the native library load on first use.
            encryptedSeed = new AssetUtils().unhide(FolderFragment.encodedValue);
        } else
            encryptedSeed = null;

        LogUtil.logDebug("EEE", "encryptedSeed loaded = " + (encryptedSeed != null));
    }

    /**
     * The string is converted with the platform default charset, so its byte length must be a
     * valid AES key size. For example, 16 ASCII characters give 16 bytes.
     */
    public static byte[] decrypt(String keyBytes, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        return decryptAes(keyBytes.getBytes(), data);
    }

    public byte[] encrypt(byte[] mKey, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec key = new SecretKeySpec(mKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * An existing file is overwritten, not appended to. Errors are only logged, so callers get no
     * failure signal.
     */
    public void writeToFile(byte[] data, File destinationFile) {


        try {
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
            fileOutputStream.write(data);
            fileOutputStream.close();


        } catch (Exception e) {
            LogUtil.logError("ENC", e.getMessage());
        }
    }
}
