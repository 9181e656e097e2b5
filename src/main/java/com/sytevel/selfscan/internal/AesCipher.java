package com.sytevel.selfscan.internal;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings to uppercase hex and back. The AES key is derived from a key string, so the
 * same string must be used for encrypt and decrypt.
 */
public class AesCipher {

    public static String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Encrypt a string using some default string.
     *
     * @param clearText The string to encrypt.
     * @return An encrypted string.
     */
    public static String encrypt(String clearText) {
        // Any failure gives the empty string instead of an exception.
        try {
            return encrypt(KEY, clearText);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Encrypt a string using another string.
     *
     * @param clearText The string to encrypt.
     * @param key       String used for encryption.
     * @return An encrypted string.
     */
    public static String encrypt(String key, String clearText) throws Exception {
        // Both the key and the text use the platform default charset, so both ends must share it.
        byte[] keyData = deriveKey(key.getBytes());

        return toHex(encryptBytes(keyData, clearText.getBytes()));
    }

    /**
     * Decrypt a string using some default strings.
     *
     * @param encrypted A String to decrypt.
     * @return The decrypted String.
     */
    public static String decrypt(String encrypted) {
        // Any failure, including malformed hex or a wrong key, gives the empty string.
        try {
            return decrypt(KEY, encrypted);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decrypt a string using a key.
     *
     * @param key       The key used to decrypt.
     * @param encrypted The string previously encrypted with 'key'
     * @return The decrypted string.
     */
    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] keyData = deriveKey(key.getBytes());
        byte[] bytes = decryptBytes(keyData, toByte(encrypted));

        return new String(bytes);
    }

    /**
     * Seeding before the first output is what makes the 128-bit (16-byte) key repeat for the same
     * key string. Encrypt and decrypt both depend on that.
     */
    private static byte[] deriveKey(byte[] key) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");

        secureRandom.setSeed(key);

        keyGenerator.init(128, secureRandom);

        return keyGenerator.generateKey().getEncoded();
    }

    private static byte[] encryptBytes(byte[] keyData, byte[] clear) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        // The bare "AES" transformation leaves mode and padding to the provider default. Decrypt
        // must use the same string to match.
        Cipher c = Cipher.getInstance("AES");

        c.init(Cipher.ENCRYPT_MODE, key);

        return c.doFinal(clear);
    }

    private static byte[] decryptBytes(byte[] keyData, byte[] clear) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        Cipher c = Cipher.getInstance("AES");

        c.init(Cipher.DECRYPT_MODE, key);

        return c.doFinal(clear);
    }

    /* An inefficient utility function that turns a string into its hex representation. */
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    /* An inefficient utility function that turns a string representing bytes of a string into a string. */
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /* An inefficient utility function that turns a string representing bytes into a byte array. */
    public static byte[] toByte(String hexString) {
        // Two hex digits per byte; an odd trailing digit is dropped, so "0A1" gives one byte 0x0A.
        // Non-hex characters throw NumberFormatException. "FF" parses to 255, and byteValue turns
        // it into -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /* An inefficient utility function that turns a buffer of bytes into its hex representation. */
    public static String toHex(byte[] buf) {
        // A null buffer gives "", not an exception.
        if (buf == null)
            return "";

        StringBuffer result = new StringBuffer(2 * buf.length);

        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }

        return result.toString();
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        // The mask after the shift removes sign extension. For b = -1, b >> 4 is -1, and & 0x0f
        // gives 15, so 0xFF prints as "FF".
        final String HEX = "0123456789ABCDEF";

        // High nibble, then low nibble
        buf.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
