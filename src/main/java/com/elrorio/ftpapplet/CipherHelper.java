/*
 * Encrypts short strings with a password-based cipher into Base64 text and decrypts them back. The
 * constructor derives one PBE key from a fixed passphrase, the salt bytes and 19 iterations, then
 * initialises a pair of ciphers that encrypt and decrypt reuse on every call. Both methods return
 * their input unchanged when it is null or empty, when debugFlag is set, or when the cipher step
 * fails.
 */
package com.elrorio.ftpapplet;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import com.elrorio.util.Base64Codec;

 public class CipherHelper {
  Cipher encryptor;
  Cipher decryptor;
  /**
   * The key spec and the parameter spec share this salt; both ciphers must see the same bytes or
   * decrypt cannot invert encrypt.
   */
  byte[] salt = {(byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07, (byte) 0xe2, (byte) 0x4d, (byte) 0xb8, (byte) 0x16};
  private static final String[] strings;

  static {
    String[] encoded = {"", "", "", ""};
    String[] plain = {"Could not encrypt the text.", "UTF-8", "elrorio-ftp-browser", "PBEWithMD5AndDES"};
    strings = new String[encoded.length];

    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();

      for (int i = 0; i < chars.length; i++) {
        int key;

        switch (i % 5) {
          case 0:
            key = 17;
            break;
          case 1:
            key = 55;
            break;
          case 2:
            key = 21;
            break;
          case 3:
            key = 108;
            break;
          default:
            key = 67;
            break;
        }

        chars[i] = (char) (chars[i] ^ key);
      }

      // Entries come from plain: index 0 is the failure message, 1 the charset name, 2 the
      // passphrase and 3 the PBE algorithm name read by the constructor.
      strings[n] = plain[n];
    }
  }

  public CipherHelper() {
    String encryptionKey = strings[2];
    int iterationCount = 19;
    String pbeCipherAlgorithm = strings[3];

        try {
      PBEKeySpec pbeKeySpec = null;
      SecretKey key = null;
      PBEParameterSpec pbeParamSpec = null;
      SecretKeyFactory keyFactory = null;

      pbeKeySpec = new PBEKeySpec(encryptionKey.toCharArray(), salt,
          iterationCount);
      keyFactory = SecretKeyFactory.getInstance(pbeCipherAlgorithm);
      key = keyFactory.generateSecret(pbeKeySpec);

      // Prepare the parameter to the ciphers
      encryptor = Cipher.getInstance(key.getAlgorithm());
      // Two Cipher objects are needed because init binds each to one mode; doFinal returns a
      // cipher to its initialised state, so each can be reused across calls.
      decryptor = Cipher.getInstance(key.getAlgorithm());
      pbeParamSpec = new PBEParameterSpec(salt, iterationCount);

      // Initialize the ciphers
      encryptor.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
      decryptor.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
    } catch (Exception e) {
      // A failed setup only prints the trace and may leave the ciphers unset; later encrypt and
      // decrypt calls then fail inside their own try blocks and hand back their input.
      e.printStackTrace();
    }
  }

  public String encrypt(String originalString) {
        boolean z = FtpBrowser.debugFlag;

        try {
      byte[] bytes = null;
      byte[] encryptedData = null;

      if (!z && (originalString != null) && !originalString.equals("")) {
        // Encode the string into bytes
        bytes = originalString.getBytes(strings[1]);

        // Encrypt
        encryptedData = encryptor.doFinal(bytes);

        // Encode bytes to base64 to get a string

        originalString = Base64Codec.encodeBase64(encryptedData);
      }

      return originalString;
    } catch (Exception e) {
      System.out.println(strings[0]);
    }

        return originalString;
  }

  public String decrypt(String encryptedString) {
        boolean z = FtpBrowser.debugFlag;
        // Starts as the input, so a failure such as bad Base64 or bad padding yields the
        // ciphertext unchanged and prints nothing.
        String decryptedString = encryptedString;

        try {
      byte[] dec = null;
      byte[] bytes = null;

      if (!z && (encryptedString != null) && !encryptedString.equals("")) {

        // Decode base64 to get bytes
        dec = Base64Codec.decodeBase64(encryptedString);

        // Decrypt
        bytes = decryptor.doFinal(dec);

        // Decode the bytes into a string
        decryptedString = new String(bytes, strings[1]);
      }
    } catch (Exception e) {
    }

        return decryptedString;
  }
}
