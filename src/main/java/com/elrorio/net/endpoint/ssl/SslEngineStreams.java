package com.elrorio.net.endpoint.ssl;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

/**
 * Provides blocking {@link InputStream} / {@link OutputStream} bridges over a JSSE {@link SSLEngine}.
 * <p>
 * All cryptographic work (wrap/unwrap orchestration, buffer management, and TLS handshaking) is delegated to
 * cooperating helper classes. This façade simply wires those collaborators together and exposes stream wrappers.
 */
public class SslEngineStreams
{
	private final SSLEngine engine;
	private final InboundReader inbound;
	private final OutboundWriter outbound;
	private final HandshakeDriver handshaker;
	private final InputStream inputStream;
	private final OutputStream outputStream;

	/**
	 * Creates a new stream bridge backed by the supplied engine and transport endpoints.
	 *
	 * @param engine       TLS engine to drive
	 */
	public SslEngineStreams(SSLEngine engine, InputStream rawIn, OutputStream rawOut)
	{
		Checks.notNull(engine);

		this.engine = engine;
		this.inbound = new InboundReader(this.engine, rawIn);
		this.outbound = new OutboundWriter(this.engine, rawOut);
		this.handshaker = new HandshakeDriver(this.engine, this.inbound, this.outbound);
		this.inputStream = new SocketInputStream();
		this.outputStream = new SocketOutputStream();
	}

	/**
	 * Retrieves the blocking input stream view.
	 *
	 * @return input stream delegating to {@link #engine}
	 */
	public InputStream getInputStream()
	{
		return inputStream;
	}

	/**
	 * Retrieves the blocking output stream view.
	 *
	 * @return output stream delegating to {@link #engine}
	 */
	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	private void pumpOutbound(ByteBuffer appData) throws IOException
	{
		while (!outbound.isClosed() && appData.hasRemaining())
		{
			outbound.write(appData);
			flushHandshakeIfNeeded(outbound.isClosed());
			stepHandshake();
		}
	}

	/*
	 * Unwraps transport data into the buffer until it holds application data or the inbound side closes;
	 * the buffer is returned flipped for reading.
	 */
	private ByteBuffer pumpInbound(ByteBuffer netBuffer) throws IOException
	{
		while (!inbound.isClosed() && netBuffer.position() == 0)
		{
			netBuffer = inbound.unwrap(netBuffer);
			flushHandshakeIfNeeded(inbound.isClosed());
			stepHandshake();
		}

		netBuffer.flip();

		return netBuffer;
	}

	private void flushHandshakeIfNeeded(boolean isClosed)
		throws IOException
	{
		if (isClosed) handshaker.beginHandshake();
	}

	private void stepHandshake() throws IOException
	{
		handshaker.handshakeIfNeeded();
	}

	private void closeInbound() throws SSLException
	{
		engine.closeInbound();
	}

	private void closeOutbound()
	{
		engine.closeOutbound();
	}

	/*
	 * -----------------------------------------------------------------------------------------------------------
	 *  Stream implementations
	 * -----------------------------------------------------------------------------------------------------------
	 */

	private final class SocketInputStream extends InputStream
	{
		// decrypted application data not yet handed to the caller
		private ByteBuffer appData;

		@Override
		public int read() throws IOException
		{
			ByteBuffer buffer = ByteBuffer.allocate(1);
			int read = read(buffer.array());
			return read < 0 ? -1 : buffer.get(0) & 0xFF;
		}

		@Override
		public int read(byte[] b) throws IOException
		{
			return read(b, 0, b.length);
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException
		{
			if (len == 0)
				return 0;

			if (appData == null)
			{
				appData = SslBuffers.APPLICATION.allocate(engine);
				appData.flip();
			}

			if (!appData.hasRemaining())
			{
				appData.clear();
				appData = pumpInbound(appData);

				// nothing was unwrapped, so the inbound side has closed
				if (!appData.hasRemaining())
					return -1;
			}

			int count = Math.min(len, appData.remaining());
			appData.get(b, off, count);
			return count;
		}

		@Override
		public void close() throws IOException
		{
			closeInbound();
		}
	}

	private final class SocketOutputStream extends OutputStream
	{
		@Override
		public void write(int b) throws IOException
		{
			write(new byte[] { (byte) b });
		}

		@Override
		public void write(byte[] b) throws IOException
		{
			write(b, 0, b.length);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			if (!outbound.isClosed())
			{
				ByteBuffer plainBuffer = ByteBuffer.wrap(b, off, len);
				pumpOutbound(plainBuffer);
			}
		}

		@Override
		public void flush() throws IOException
		{
			// wrapped data is written to the transport as soon as it is produced
		}

		@Override
		public void close() throws IOException
		{
			closeOutbound();
		}
	}

}
