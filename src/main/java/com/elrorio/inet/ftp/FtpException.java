package com.elrorio.inet.ftp;

public class FtpException extends ListingException {

	public FtpException(String message, Exception cause) {
		super(message, cause);
	}
}
