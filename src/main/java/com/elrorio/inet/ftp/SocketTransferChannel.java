package com.elrorio.inet.ftp;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import com.elrorio.util.IoUtils;

// A limit above zero caps the bytes per second; setSecure turns on deflate compression (MODE Z).
public class SocketTransferChannel implements TransferChannel {

	private Socket socket;

	private ServerSocket serverSocket;

	private int limit = -1;

	private boolean keepAlive;

	private boolean compressed;

	private int socketTimeout;

	private int dataTimeout;

	private int acceptTimeout;

	public Socket getSocket() {
		return socket;
	}

	public ServerSocket getServerSocket() {
		return serverSocket;
	}

	public synchronized void connect(String host, int port, int timeout, int limit, boolean keepAlive) throws ListingException {
		open(Proxy.NO_PROXY, host, port, timeout, limit, keepAlive);
	}

	public synchronized void connectViaProxy(String host, int port, int timeout, boolean keepAlive, int limit, String proxyHost,
			int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws ListingException {
		Proxy.Type type = "HTTP".equalsIgnoreCase(proxyType) ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
		open(new Proxy(type, new InetSocketAddress(proxyHost, proxyPort)), host, port, timeout, limit, keepAlive);
	}

	private void open(Proxy proxy, String host, int port, int timeout, int limit, boolean keepAlive) throws ListingException {
		disconnect();
		try {
			Socket s = createSocket(proxy);
			s.connect(proxy == Proxy.NO_PROXY ? new InetSocketAddress(host, port) : InetSocketAddress.createUnresolved(host, port), timeout);
			accepted(s, limit, keepAlive);
		} catch (IOException e) {
			throw new ListingException(e.getMessage(), e);
		}
	}

	public synchronized void listen(int minPort, int maxPort, int timeout) throws ListingException {
		disconnect();
		IOException failure = null;
		for (int port = minPort; port <= Math.max(minPort, maxPort); port++) {
			try {
				serverSocket = createServerSocket(port);
				serverSocket.setSoTimeout(timeout);
				return;
			} catch (IOException e) {
				failure = e;
			}
		}
		throw new ListingException(failure.getMessage(), failure);
	}

	// Active mode: the server connects after the transfer command (maybe after REST), so the first stream accepts.
	public synchronized void accept(int timeout, int limit) throws ListingException {
		socket = null;
		acceptTimeout = timeout;
		this.limit = limit;
	}

	private Socket socket() throws IOException {
		if (socket == null) {
			try {
				serverSocket.setSoTimeout(dataTimeout > 0 ? dataTimeout * 1000 : acceptTimeout);
				accepted(serverSocket.accept(), limit, keepAlive);
			} finally {
				IoUtils.closeQuietly(serverSocket);
			}
		}
		return socket;
	}

	private void accepted(Socket s, int limit, boolean keepAlive) throws IOException {
		socket = s;
		this.limit = limit;
		this.keepAlive = keepAlive;
		socket.setKeepAlive(keepAlive);
		if (socketTimeout > 0) {
			socket.setSoTimeout(socketTimeout * 1000);
		}
	}

	// A subclass may give its sockets other traits.
	protected Socket createSocket(Proxy proxy) {
		return new Socket(proxy);
	}

	protected ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public synchronized void disconnect() {
		close();
		IoUtils.closeQuietly(serverSocket);
		serverSocket = null;
	}

	public synchronized void close() {
		IoUtils.closeQuietly(socket);
	}

	public synchronized InputStream getInputStream() throws ListingException {
		try {
			InputStream in = new Throttle(socket().getInputStream(), null, limit);
			return compressed ? new InflaterInputStream(in) : in;
		} catch (IOException e) {
			throw new ListingException(e.getMessage(), e);
		}
	}

	public synchronized OutputStream getOutputStream() throws ListingException {
		try {
			OutputStream out = new Throttle(null, socket().getOutputStream(), limit).output();
			return compressed ? new DeflaterOutputStream(out) : out;
		} catch (IOException e) {
			throw new ListingException(e.getMessage(), e);
		}
	}

	public synchronized void setSecure(boolean compressed) {
		this.compressed = compressed;
	}

	public synchronized void setSocketTimeout(int seconds) {
		socketTimeout = seconds;
	}

	public synchronized void setDataTimeout(int seconds) {
		dataTimeout = seconds;
	}

	// Holds the byte rate of one stream at or below the limit by sleeping.
	private static final class Throttle extends FilterInputStream {

		private final OutputStream out;

		private final int limit;

		private final long start = System.currentTimeMillis();

		private long count;

		Throttle(InputStream in, OutputStream out, int limit) {
			super(in);
			this.out = out;
			this.limit = limit;
		}

		public int read() throws IOException {
			int b = super.read();
			pass(b < 0 ? 0 : 1);
			return b;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			pass(Math.max(n, 0));
			return n;
		}

		OutputStream output() {
			return new FilterOutputStream(out) {
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					pass(len);
				}

				public void write(int b) throws IOException {
					out.write(b);
					pass(1);
				}
			};
		}

		private void pass(int n) throws IOException {
			count += n;
			if (limit <= 0) {
				return;
			}
			long due = start + count * 1000L / limit - System.currentTimeMillis();
			if (due > 0) {
				try {
					Thread.sleep(due);
				} catch (InterruptedException e) {
					throw new IOException(e.getMessage());
				}
			}
		}
	}
}
