package unnamed;

import android.content.Context;
import android.util.Base64;

import com.dtf.face.log.RecordService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * File, asset and crypto helpers of the verification request. The behaviour log is encrypted with
 * an AES key made for this process; the server gets that key wrapped with its RSA public key.
 */
public class CryptoUtils {
    private static final SecretKeySpec LOG_KEY = newLogKey();

    private static SecretKeySpec newLogKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return new SecretKeySpec(key, "AES");
    }

    /** prefix_name.ext */
    public static String buildObjectName(String prefix, String name, String ext) {
        return prefix + "_" + name + "." + ext;
    }

    /** The file's bytes, or null if it can't be read. */
    public static byte[] readFile(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] data = new byte[(int) new File(path).length()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            return null;
        }
    }

    /** Lowercase hex MD5 of the data, or "" for null. */
    public static String md5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String fileMd5(String path) {
        return md5(readFile(path));
    }

    /** The asset's text, trimmed, or null if it can't be read. */
    public static String readAsset(Context context, String name) {
        try {
            return StreamUtils.readString(context.getAssets().open(name)).trim();
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            return null;
        }
    }

    /** The log, AES-encrypted with the process's log key, in Base64. */
    public static String encryptLog(String log) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, LOG_KEY);
            return toBase64(cipher.doFinal(log.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            return "";
        }
    }

    /** The log key, RSA-encrypted with the given public key (Base64 of its X.509 form). */
    public static byte[] wrapLogKey(String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            return cipher.doFinal(LOG_KEY.getEncoded());
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            return null;
        }
    }

    /** Base64 without line breaks; "" for null. */
    public static String toBase64(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
