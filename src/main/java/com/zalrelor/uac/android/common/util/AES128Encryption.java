/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 text. The public String methods turn the text and key into UTF-8 bytes.
 * They pass these to private byte-array helpers, which build a fresh Cipher on each call, and
 * Base64-encode or decode around them. Any failure, such as a bad key length or a padding error on
 * decrypt, is logged and becomes a null result, and empty input also gives null.
 */
package com.zalrelor.uac.android.common.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES128Encryption {

    private static final String TAG = "AES128Encryption";

    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * SecretKeySpec does not check the AES key length; Cipher.init does, and it throws
     * InvalidKeyException for any length other than 16, 24 or 32 bytes.
     */
    private static Key toKey(byte[] key) throws Exception {
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    /**
     * Because of PKCS5 padding, the output is always a whole number of 16-byte blocks: 5 input
     * bytes give 16, and exactly 16 input bytes give 32, since a full padding block is added.
     */
    private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * Input that is not a multiple of 16 bytes throws IllegalBlockSizeException; a wrong key or
     * corrupted data usually fails the padding check with BadPaddingException.
     */
    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * Returns null when either argument is empty according to TextUtils.isEmpty, or when any step
     * throws. The key bytes are the key string's UTF-8 encoding, so a 16-character ASCII key
     * selects AES-128.
     */
    public static String encrypt(String plain, String key) {
        String result = null;
        if(!TextUtils.isEmpty(plain, key)) {
            try {
                byte[] buffer = encrypt(plain.getBytes("UTF-8"), key.getBytes("UTF-8"));
                byte[] b64 = Base64.encodeBase64(buffer);
                result = new String(b64, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(UnsupportedEncodingException)" + e);
            } catch (NoSuchPaddingException e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(NoSuchPaddingException)" + e);
            } catch (NoSuchAlgorithmException e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(NoSuchAlgorithmException)" + e);
            } catch (BadPaddingException e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(BadPaddingException)" + e);
            } catch (IllegalBlockSizeException e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(IllegalBlockSizeException)" + e);
            } catch (InvalidKeyException e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(InvalidKeyException)" + e);
            } catch (Exception e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(Exception)" + e);
            } catch(Throwable e) {
                LOG.e(TAG, "[plain:...][key:...] encrypt(Throwable)" + e);
            }
        }
        return result;
    }

    /**
     * Reverses encrypt: Base64 text becomes ciphertext bytes, which are decrypted and read as
     * UTF-8. Returns null for empty arguments or any failure, including a wrong key.
     */
    public static String decrypt(String encrypted, String key) {
        String result = null;
        if(!TextUtils.isEmpty(encrypted, key)) {
            try {
                byte[] encryptedBytes = encrypted.getBytes("UTF-8");
                byte[] b64 = Base64.decodeBase64(encryptedBytes);
                byte[] buffer = decrypt(b64, key.getBytes("UTF-8"));
                result = new String(buffer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Here the ciphertext input is logged in full; only the key is masked.
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(UnsupportedEncodingException)" + e);
            } catch (NoSuchPaddingException e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(NoSuchPaddingException)" + e);
            } catch (NoSuchAlgorithmException e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(NoSuchAlgorithmException)" + e);
            } catch (BadPaddingException e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(BadPaddingException)" + e);
            } catch (IllegalBlockSizeException e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(IllegalBlockSizeException)" + e);
            } catch (InvalidKeyException e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(InvalidKeyException)" + e);
            } catch (Exception e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(Exception)" + e);
            } catch(Throwable e) {
                LOG.e(TAG, "[plain:" + encrypted + "][key:...] decrypt(Throwable)" + e);
            }
        }
        return result;
    }

}
