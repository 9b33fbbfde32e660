package com.elrorio.inet.ftp;

/**
 * Failure on the control connection.
 */
public class FtpException extends ListingException {

	public FtpException(String message, Exception cause) {
		super(message, cause);
	}
}
