/*
 * Turns TLS records read from the transport stream into plaintext with SSLEngine.unwrap, keeping
 * received bytes in netBuffer in read mode between calls. unwrap keeps looping while the engine
 * reports BUFFER_OVERFLOW, which enlarges the caller's buffer, or BUFFER_UNDERFLOW, which compacts
 * netBuffer and reads more. Any other status ends the call, and CLOSED also marks the reader
 * closed.
 */
package com.elrorio.net.endpoint.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Maintains inbound TLS state, performing unwrap operations and buffer orchestration.
 */
class InboundReader
{
	private final SSLEngine engine;
	private final ReadableByteChannel channel;

	private ByteBuffer netBuffer;
	private SSLEngineResult lastResult;
	private boolean closed;

	InboundReader(SSLEngine engine, InputStream transportIn)
	{
		this.engine = engine;
		this.channel = Channels.newChannel(transportIn);
		this.netBuffer = SslBuffers.PACKET.allocate(this.engine);
		// Flip puts the buffer in read mode, so the first unwrap sees only bytes a later read has
		// added.
		this.netBuffer.flip();
	}

	/**
	 * Callers must keep the returned buffer, which differs from the argument after an overflow.
	 */
	public synchronized ByteBuffer unwrap(ByteBuffer plainBuffer) throws IOException
	{
		for (;;)
		{
			unwrapInto(plainBuffer);

			if (isOverflow()) { plainBuffer = prepareAppBuffer(plainBuffer); }
			else if (isUnderflow()) { compactNetBuffer(); readChannel(); }

			if (!canProceed()) { markClosed(); break; }
		}

		return plainBuffer;
	}

	public boolean isClosed()
	{
		return closed;
	}

	private void unwrapInto(ByteBuffer plainBuffer) throws SSLException
	{
		lastResult = engine.unwrap(netBuffer, plainBuffer);
	}

	private boolean isOverflow()
	{
		return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
	}

	private ByteBuffer prepareAppBuffer(ByteBuffer plainBuffer)
	{
		plainBuffer.flip();
		return SslBuffers.APPLICATION.enlarge(engine, plainBuffer);
	}

	private boolean isUnderflow()
	{
		return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
	}

	private void compactNetBuffer()
	{
		// Remaining equal to capacity means the buffer is full yet still too short for the engine,
		// so it is enlarged instead of compacted.
		boolean fullyExhausted = netBuffer.remaining() == netBuffer.capacity();
		if (fullyExhausted)
		{
			netBuffer = SslBuffers.PACKET.enlarge(engine, netBuffer);
		}
		else if (netBuffer.hasRemaining())
		{
			// compact moves the unread tail to the front and leaves the buffer in write mode for
			// the read that follows.
			netBuffer.compact();
		}
		else
		{
			netBuffer.clear();
		}
	}

	private boolean canProceed()
	{
		return isOverflow() || isUnderflow();
	}

	private void readChannel() throws IOException
	{
		// at the end of the stream the engine closes, and refuses a cut record
		if (channel.read(netBuffer) == -1) { engine.closeInbound(); }
		netBuffer.flip();
	}

	private void markClosed()
	{
		if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED)
		{
			closed = true;
		}
	}
}
