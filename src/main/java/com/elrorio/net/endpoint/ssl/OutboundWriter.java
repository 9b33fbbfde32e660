/*
 * Encrypts plaintext with SSLEngine.wrap into a private netBuffer and writes the result to the
 * transport stream. Each write clears netBuffer and wraps. On BUFFER_OVERFLOW it enlarges
 * netBuffer and wraps again until the status changes. A final CLOSED status then marks the writer
 * closed, and any produced bytes are written.
 */
package com.elrorio.net.endpoint.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Maintains outbound TLS state, performing wrap operations and buffer management.
 */
class OutboundWriter
{
	private final SSLEngine engine;
	private final WritableByteChannel channel;

	private ByteBuffer netBuffer;
	private SSLEngineResult lastResult;
	private boolean closed;

	OutboundWriter(SSLEngine engine, OutputStream transportOut)
	{
		this.engine = engine;
		this.channel = Channels.newChannel(transportOut);
		this.netBuffer = SslBuffers.PACKET.allocate(this.engine);
	}

	public synchronized void write(ByteBuffer plainBuffer) throws IOException
	{
		wrapInto(plainBuffer);
		flushChannel();
	}

	public boolean isClosed()
	{
		return closed;
	}

	private void wrapInto(ByteBuffer plainBuffer) throws SSLException
	{
		// Resets the position to zero so this call's records start at the front.
		netBuffer.clear();

		do
		{
			wrapOnce(plainBuffer);

			if (isOverflow())
			{
				growNetBuffer();
			}

		} while (isOverflow());

		markClosed();
	}

	private void flushChannel() throws IOException
	{
		if (netBuffer.hasRemaining())
		{
			channel.write(netBuffer);
		}
	}

	private void wrapOnce(ByteBuffer plainBuffer) throws SSLException
	{
		lastResult = engine.wrap(plainBuffer, netBuffer);
		// Flip after each wrap makes the produced bytes readable for flushChannel.
		netBuffer.flip();
	}

	private boolean isOverflow()
	{
		return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
	}

	private void growNetBuffer()
	{
		netBuffer = SslBuffers.PACKET.enlarge(engine, netBuffer);
	}

	private void markClosed()
	{
		// Only CLOSED sets the flag, and nothing here ever clears it.
		if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED)
		{
			closed = true;
		}
	}
}
