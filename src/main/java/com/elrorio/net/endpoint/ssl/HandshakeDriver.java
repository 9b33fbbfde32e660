/*
 * Drives an SSLEngine through its handshake, using the InboundReader and OutboundWriter it is
 * given for transport. handshakeIfNeeded loops while the handshake status is neither
 * NOT_HANDSHAKING nor FINISHED. Each pass runs delegated tasks and then wraps, or only wraps, or
 * reads and unwraps, as the status asks. beginHandshake instead wraps until the engine's outbound
 * side is done. Both public methods are synchronized and set handshakeBuffer only for the length
 * of one run.
 */
package com.elrorio.net.endpoint.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

class HandshakeDriver
{
	private final SSLEngine engine;
	private final InboundReader inboundReader;
	private final OutboundWriter outboundWriter;
	/**
	 * Null between runs; the private wrap and unwrap helpers rely on a run having set it.
	 */
	private ByteBuffer handshakeBuffer;

	HandshakeDriver(SSLEngine engine, InboundReader inboundReader, OutboundWriter outboundWriter)
	{
		this.engine = engine;
		this.inboundReader = inboundReader;
		this.outboundWriter = outboundWriter;
	}

	public synchronized void handshakeIfNeeded() throws IOException
	{
		if (needsHandshake())
		{
			runHandshakeLoop();
		}
	}

	/*
	 * Wraps and sends until the engine's outbound side is done.
	 */
	public synchronized void beginHandshake() throws IOException
	{
		// allocate net buffer
		handshakeBuffer = SslBuffers.APPLICATION.allocate(engine);

		do
		{
			wrapAndSend();

		} while (!engine.isOutboundDone());

		// release net buffer
		handshakeBuffer = null;
	}

	private boolean needsHandshake()
	{
		SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
		return status != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
			&& status != SSLEngineResult.HandshakeStatus.FINISHED;
	}

	private void runHandshakeLoop() throws IOException
	{
		// allocate net buffer
		handshakeBuffer = SslBuffers.APPLICATION.allocate(engine);

		loop:
		for (;;)
		{
			if (needsTask())
			{
				runDelegatedTasks();
				// A wrap follows the tasks at once, without rechecking the status.
				wrapAndSend();
			}
			else if (needsWrap())
			{
				wrapAndSend();
			}
			else if (needsUnwrap())
			{
				readAndUnwrap();
			}

			if (!needsHandshake())
			{
				break loop;
			}
		}

		// release net buffer
		handshakeBuffer = null;
	}

	private boolean needsTask()
	{
		return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK;
	}

	private void runDelegatedTasks()
	{
		for (;;)
		{
			Runnable delegatedTask;
			if ((delegatedTask = engine.getDelegatedTask()) != null)
			{
				delegatedTask.run();
			}
			else break;
		}
	}

	private boolean needsWrap()
	{
		return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP;
	}

	private void wrapAndSend() throws IOException
	{
		// empty the buffer
		handshakeBuffer.clear();
		// clear then flip leaves position and limit at zero, so the writer is handed no remaining
		// bytes.
		handshakeBuffer.flip();

		// write data
		outboundWriter.write(handshakeBuffer);
	}

	private boolean needsUnwrap()
	{
		return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
	}

	private void readAndUnwrap() throws IOException
	{
		// empty the buffer
		handshakeBuffer.clear();

		// read and unwrap data
		handshakeBuffer = inboundReader.unwrap(handshakeBuffer);
	}
}
