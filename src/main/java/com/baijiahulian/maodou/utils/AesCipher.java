/*
 * Encrypts a string with AES in CBC mode with PKCS7 padding and returns the ciphertext as Base64
 * text. encryptToBase64 turns both text and key into UTF-8 bytes and passes them to encrypt.
 * encrypt calls the private cipher helper in encrypt mode. The key is used as its raw UTF-8 bytes,
 * so the key's byte length, not its character count, must be 16, 24 or 32.
 */
package com.baijiahulian.maodou.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Base64.DEFAULT breaks long output into lines and ends it with a newline, so callers that
     * compare or send the string will see those characters.
     */
    public static String encryptToBase64(String text, String key) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {

        //加密结果
        byte[] encryptBytes = encrypt(text.getBytes("UTF-8"), key.getBytes("UTF-8"));

        //加密结果base64字符串
        return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
    }

    public static byte[] encrypt(byte[] sourceBytes, byte[] keyBytes) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {

        // Only the mode argument differs between directions; the key and IV setup stays in cipher.
        return cipher(sourceBytes, keyBytes, Cipher.ENCRYPT_MODE);
    }

    /**
     * AES加密
     *
     * @param sourceBytes 待加密源数据
     * @param keyBytes    密钥
     * @param mode        Cipher.ENCRYPT_MODE表示加密，Cipher. DECRYPT_MODE表示解密
     */
    private static byte[] cipher(byte[] sourceBytes, byte[] keyBytes, int mode)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        //AES加密要求密钥长度16,24或32个Byte,对应AES-128，AES-192，AES-256
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        //AES加密固定的初始化向量，加密和解密要一致（CBC模式）
        byte[] ivBytes = "0f90023fc9ae101e".getBytes("UTF-8");
        // The IV comes from a constant, so the same text and key always give the same ciphertext.
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        //PKCS5Padding与PKCS7Padding等价
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // init throws InvalidKeyException when the key length is not a valid AES size, for example
        // a 10-byte key.
        cipher.init(mode, keySpec, ivSpec);
        // doFinal pads to whole 16-byte blocks: a 5-byte input gives 16 bytes, and a 16-byte input
        // gives 32 bytes.
        return cipher.doFinal(sourceBytes);
    }
}
