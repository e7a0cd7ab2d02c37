/*
 * Decrypts Base64 text with Triple DES in ECB mode with PKCS5 padding, using the UTF-8 bytes of
 * the key string as the key material, and returns the plaintext decoded as UTF-8.
 */
package app.support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密保存的密码（DESede/ECB/PKCS5Padding，密钥为 24 字节的文本）
 */
public class CryptoUtil {

    public static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // The key string must encode to a length DESede accepts, otherwise init throws. Non-ASCII
        // characters take several UTF-8 bytes each.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
        // Errors from decoding, padding or a wrong key propagate to the caller unchanged.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
