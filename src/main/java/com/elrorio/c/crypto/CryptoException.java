package com.elrorio.c.crypto;

/**
 * A CryptoException is thrown when valid crypto operations couldn't be executed.
 */
public class CryptoException extends Exception {
	public CryptoException() {
		super();
	}

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
