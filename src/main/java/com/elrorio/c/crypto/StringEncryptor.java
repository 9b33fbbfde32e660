package com.elrorio.c.crypto;

import com.elrorio.util.Base64Codec;
import com.elrorio.util.Codec;

import javax.crypto.Cipher;

/**
 * String encryptor using a symmetric block cipher and a text codec.
 */
public class StringEncryptor {
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	private static final String charset = "UTF-8";
	private static final Codec encoder = new Base64Codec();

	public static StringEncryptor fromEncryptBytes(byte[] key) {
		return new StringEncryptor(strings[0], key, new byte[8]);
	}

	public static StringEncryptor fromEncryptString(String key) {
		return create(strings[0], key);
	}

	public static StringEncryptor fromDecryptBytes(byte[] key) {
		return new StringEncryptor(strings[1], key, new byte[8]);
	}

	public static StringEncryptor fromDecryptString(String key) {
		return create(strings[1], key);
	}

	public static StringEncryptor create(String algorithm, String keyString) {
		char[] arr = keyString.toCharArray();

		try {
			byte[] keyBytes = CryptoUtil.deriveKey(arr, 16);
			byte[] ivBytes = CryptoUtil.deriveKey(arr, 8);

			return new StringEncryptor(algorithm, keyBytes, ivBytes);
		} catch (CryptoException e) {
			throw new RuntimeException(e);
		}
	}

	public StringEncryptor(String algorithm, byte[] keyBytes, byte[] ivBytes) {
		try {
			this.encryptCipher = CryptoUtil.encryptCipher(algorithm, keyBytes, ivBytes, null);
			this.decryptCipher = CryptoUtil.decryptCipher(algorithm, keyBytes, ivBytes, null);
		} catch (CryptoException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Encrypts the string using a symmetric block cipher, and returns the result as an encoded string.
	 *
	 * @param str cleartext
	 * @return the encoded ciphertext
	 */
	public String encrypt(String str) {
		if (bypass)
			return str;

		if (str == null)
			return null;

		if (str.length() == 0)
			return "";

		synchronized (encryptCipher) {
			try {
				byte[] cleartext = str.getBytes(charset);
				byte[] ciphertext = encryptCipher.doFinal(cleartext);
				return encoder.encode(ciphertext);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Decrypts the string using a symmetric block cipher, and returns the cleartext.
	 *
	 * @param str the encoded string to be decrypted
	 * @return the decrypted string
	 */
	public String decrypt(String str) {
		if (bypass)
			return str;

		if (str == null)
			return null;

		if (str.length() == 0)
			return "";

		synchronized (decryptCipher) {
			byte[] cryptotext = encoder.decode(str);
			try {
				byte[] cleartext = decryptCipher.doFinal(cryptotext);
				return new String(cleartext, charset);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	//////////////////////////////////////////////////////////////
	// encoded strings
	private static final String[] strings = {"Blowfish/CBC/PKCS5Padding", "Blowfish/CBC/PKCS5Padding"};

	public static boolean bypass = false;
}
