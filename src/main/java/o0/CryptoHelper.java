/*
 * Encrypts and decrypts strings with a key derived from a passphrase. encrypt and decrypt share
 * the transformation and the secretKey derivation, so a value decrypts only with the passphrase it
 * was encrypted with. getKey supplies the fixed passphrase that callers pass in.
 */
package o0;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the strings SystemConfig stores. A value is Base64 of a random 16-byte IV
 * followed by the AES/CBC/PKCS5Padding cipher text.
 */
public class CryptoHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String KEY = "aw_system_config";

    /**
     * The passphrase the AES key is derived from.
     */
    public static String getKey() {
        return KEY;
    }

    public static String encrypt(String key, String value) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV per call means the same value encrypts to different output each time. decrypt
        // reads the IV back from the value itself.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks. Example: "hello" (5 bytes) becomes 16
        // bytes; with the 16-byte IV that makes 32 bytes, which Base64 turns into 44 characters.
        byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String value) throws Exception {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is the first 16 decoded bytes; input shorter than that throws.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        // A wrong passphrase or altered text usually fails the padding check and throws; the
        // exception goes to the caller.
        return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
    }

    /**
     * 128-bit AES key: the first 16 bytes of the passphrase's SHA-256.
     */
    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        // SHA-256 gives 32 bytes and only the first 16 are used, so every passphrase length yields
        // an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
