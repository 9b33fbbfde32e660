package com.elrorio.inet.ftp;

/**
 * Receives the failures of the server to server command threads.
 */
public interface ErrorReporter {

	void reportError(FtpClient source, FtpClient target, String path, Exception e);
}
