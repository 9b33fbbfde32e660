package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

// One connection of an FTP session: the control connection, or a data connection (connected or accepted).
public interface TransferChannel {

	void connect(String host, int port, int timeout, int limit, boolean keepAlive) throws ListingException;

	void connectViaProxy(String host, int port, int timeout, boolean keepAlive, int limit, String proxyHost, int proxyPort,
			String proxyUser, String proxyPassword, String proxyType) throws ListingException;

	void listen(int minPort, int maxPort, int timeout) throws ListingException;

	void accept(int timeout, int limit) throws ListingException;

	boolean isConnected();

	void disconnect();

	void close();

	InputStream getInputStream() throws ListingException;

	OutputStream getOutputStream() throws ListingException;

	void setSecure(boolean compressed);

	void setSocketTimeout(int seconds);

	void setDataTimeout(int seconds);
}
