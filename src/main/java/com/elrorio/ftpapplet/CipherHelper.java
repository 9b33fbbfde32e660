package com.elrorio.ftpapplet;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

 public class CipherHelper {
  Cipher encryptor;
  Cipher decryptor;
  byte[] salt = {};
  private static final String[] strings;

  static {
    String[] encoded = {"", "", "", ""};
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

      strings[n] = new String(chars).intern();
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
      decryptor = Cipher.getInstance(key.getAlgorithm());
      pbeParamSpec = new PBEParameterSpec(salt, iterationCount);

      // Initialize the ciphers
      encryptor.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
      decryptor.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String encrypt(String originalString) {
        boolean z = FtpBrowser.debugFlag;

        try {
      byte[] bytes = null;
      byte[] encryptedData = null;
      BASE64Encoder base64encoder = null;

      if (!z && (originalString != null) && !originalString.equals("")) {
        // Encode the string into bytes
        bytes = originalString.getBytes(strings[1]);

        // Encrypt
        encryptedData = encryptor.doFinal(bytes);

        // Encode bytes to base64 to get a string
        base64encoder = new BASE64Encoder();

        originalString = base64encoder.encode(encryptedData);
      }

      return originalString;
    } catch (Exception e) {
      System.out.println(strings[0]);
    }

        return originalString;
  }

  public String decrypt(String encryptedString) {
        boolean z = FtpBrowser.debugFlag;
        String decryptedString = encryptedString;

        try {
      byte[] dec = null;
      byte[] bytes = null;
      BASE64Decoder base64decoder = null;

      if (!z && (encryptedString != null) && !encryptedString.equals("")) {
        base64decoder = new BASE64Decoder();

        // Decode base64 to get bytes
        dec = base64decoder.decodeBuffer(encryptedString);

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
