/*
 * Turns strings into Base64 text of AES/ECB/PKCS5Padding ciphertext and back. The String methods
 * convert text to UTF-8 bytes, pass them to the byte-array encrypt/decrypt, and wrap the result
 * with Base64Codec. Any failure, including a key of the wrong length, is printed and gives an
 * empty string, while the byte-array methods give null on cipher errors.
 */
package com.mibelor.maid.main;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
  /**
   * Key used by encryptWithDefaultKey and decrypt(String); its UTF-8 bytes must be exactly 16
   * long, or every call through them ends in the caught length exception and returns "".
   */
  private static String defaultKey = "YOUR_AES_KEY_16B";

  public static String encryptWithDefaultKey(String str) {
    String res = "";
    try {
      byte[] encodeContent = encrypt(str.getBytes("UTF-8"), defaultKey.getBytes("UTF-8"));
      res = new String(Base64Codec.encode(encodeContent));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  public static String decrypt(String str, String key) {
    String res = "";
    try {
      // Base64 text is plain ASCII, so the platform default charset used by getBytes() gives the
      // same bytes as UTF-8.
      byte[] decodeContent = Base64Codec.decode(str.getBytes());
      byte[] cc = decrypt(decodeContent, key.getBytes("UTF-8"));
      res = new String(cc, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  public static byte[] encrypt(byte[] data, byte[] key) {
    ApkUtil.checkNotNull(data, "data");
    ApkUtil.checkNotNull(key, "key");
    // The check runs outside the try, so the exception reaches direct callers of this method, but
    // the String wrappers catch it.
    if (key.length != 16) {
      throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
    }
    try {
      byte[] encryptedKey = new SecretKeySpec(key, "AES").getEncoded();
      SecretKeySpec secretKey = new SecretKeySpec(encryptedKey, "AES");

      // PKCS5 padding always adds 1 to 16 bytes, so the output is the input rounded up to the next
      // multiple of 16: 5 bytes give 16 and 16 bytes give 32.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      return cipher.doFinal(data);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

  }

  public static byte[] decrypt(byte[] data, byte[] key) {
    ApkUtil.checkNotNull(data, "data");
    ApkUtil.checkNotNull(key, "key");
    if (key.length != 16) {
      throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
    }
    try {
      byte[] encodedKey = new SecretKeySpec(key, "AES").getEncoded();
      SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, "AES");

      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
      // A wrong key or damaged input makes doFinal throw, so null is returned. In decrypt(String,
      // String), new String(null, ...) then throws, and that catch turns the result into "".
      return cipher.doFinal(data);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String decrypt(String str) {
    return decrypt(str, defaultKey);
  }
}
