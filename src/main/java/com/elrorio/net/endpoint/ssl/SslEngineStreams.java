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
	final SSLEngine engine;
	final InboundReader inbound;
	final OutboundWriter outbound;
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
		this.inputStream = new SocketInputStream(this);
		this.outputStream = new SocketOutputStream(this);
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

	void pumpOutbound(ByteBuffer appData) throws IOException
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
	ByteBuffer pumpInbound(ByteBuffer netBuffer) throws IOException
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

	void closeInbound() throws SSLException
	{
		engine.closeInbound();
	}

	void closeOutbound()
	{
		engine.closeOutbound();
	}
}
