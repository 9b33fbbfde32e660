package com.elrorio.inet.ftp;

public interface ErrorReporter {

	void reportError(FtpClient source, FtpClient target, String path, Exception e);
}
