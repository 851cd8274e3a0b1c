/*
 * Encrypts strings to Base64 text and decrypts them back, using PBEWithMD5AndDES with a key
 * derived from a secret string. Both methods derive the key the same way on every call from the
 * shared static salt and iterationCount. Text encrypted with one pair of those values can only be
 * decrypted while both are unchanged.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CryptoUtil {
    // 8-byte salt placeholder
    public static byte[] salt = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * This field is public and mutable. Changing it, or the salt, affects every later call and
     * makes earlier ciphertext undecryptable.
     */
    public static int iterationCount = 19;


    public static String decrypt(String secretKey, String encryptedString) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Sets and Decrypt

        PBEKeySpec keySpec = new PBEKeySpec(secretKey.toCharArray(), salt, iterationCount);

        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

        // Taking the cipher name from the derived key keeps the key and the cipher algorithm
        // matched.
        Cipher dcipher = Cipher.getInstance(key.getAlgorithm());

        dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

        // Flag 0 is Base64.DEFAULT, the same flag encrypt uses. A wrong secret or corrupted input
        // usually surfaces as BadPaddingException from doFinal.
        byte[] dec = Base64.decode(encryptedString, 0);


        byte[] utf8 = dcipher.doFinal(dec);

        // Decoded UTF8 String
        String charSet = "UTF-8";

        // The bytes are decoded as UTF-8 to mirror encrypt's encoding.
        String result = new String(utf8, charSet);

        return result;

    }


    public static String encrypt(String secretKey, String textToEncrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        PBEKeySpec keySpec = new PBEKeySpec(secretKey.toCharArray(), salt, iterationCount);

        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

        Cipher ecipher = Cipher.getInstance(key.getAlgorithm());

        ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

        byte[] utf8 = textToEncrypt.getBytes("UTF-8");

        byte[] enc = ecipher.doFinal(utf8);

        // DEFAULT output wraps lines and ends with a newline, so callers comparing the text must
        // allow for that; decrypt accepts it as is.
        return Base64.encodeToString(enc, 0);

    }
}
