/*
 * Presents an Endpoint whose byte traffic passes through TLS, while connection details and
 * attributes come straight from the wrapped delegate. The constructor turns the delegate into
 * plain streams, hands them with the engine to SslEngineStreams, and keeps that object's input and
 * output streams. Every read, write and flush goes through those streams and rethrows any
 * exception as an EndpointException. close shuts the streams quietly before closing the delegate,
 * and isClosed reports only the delegate's state.
 */
package com.elrorio.net.endpoint.ssl;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;
import com.elrorio.net.endpoint.Endpoint;
import com.elrorio.net.endpoint.EndpointException;
import com.elrorio.net.endpoint.EndpointInputStream;
import com.elrorio.net.endpoint.EndpointOutputStream;
import com.elrorio.net.endpoint.HostPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.net.ssl.SSLEngine;

public class SslStreamWrapper implements Endpoint
{
	private final Endpoint delegate;
	private final SslEngineStreams sslStreams;
	private final InputStream input;
	private final OutputStream output;

	public SslStreamWrapper(Endpoint delegate, SSLEngine engine)
	{
		Checks.notNull(delegate);

		this.delegate = delegate;
		// The engine is not checked here; SslEngineStreams applies Checks.notNull to it.
		this.sslStreams = new SslEngineStreams(engine, new EndpointInputStream(this.delegate), new EndpointOutputStream(this.delegate));
		this.input = sslStreams.getInputStream();
		this.output = sslStreams.getOutputStream();
	}

	@Override public long getConnectedAt() { return delegate.getConnectedAt(); }
	@Override public HostPort getLocalEndpoint() { return delegate.getLocalEndpoint(); }
	@Override public HostPort getRemoteEndpoint() { return delegate.getRemoteEndpoint(); }

	@Override public <T> T getAttribute(Object key) { return delegate.getAttribute(key); }
	@Override public <T> void setAttribute(Object key, T value) { delegate.setAttribute(key, value); }
	@Override public <T> T removeAttribute(Object key) { return delegate.removeAttribute(key); }
	@Override public Iterator getAttributeKeys() { return delegate.getAttributeKeys(); }

	@Override public boolean isClosed() { return delegate.isClosed(); }

	@Override public void close() { closeStreams(); delegate.close(); }


	@Override public int readByte() throws EndpointException
	{
		// InputStream.read returns -1 at end of stream, passed through unchanged.
		try { return input.read(); }
		catch (Exception e) { throw new EndpointException(e); }
	}

	@Override public int readBytes(byte[] b, int off, int len) throws EndpointException
	{
		try { return input.read(b, off, len); }
		catch (Exception e) { throw new EndpointException(e); }
	}

	@Override public void writeByte(byte b) throws EndpointException
	{
		// The byte widens to int with sign extension and OutputStream.write keeps the low eight
		// bits, so -1 is sent as 0xFF.
		try { output.write(b); }
		catch (Exception e) { throw new EndpointException(e); }
	}

	@Override public void writeBytes(byte[] b, int off, int len) throws EndpointException
	{
		try { output.write(b, off, len); }
		catch (Exception e) { throw new EndpointException(e); }
	}

	@Override public void flush() throws EndpointException
	{
		try { output.flush(); }
		catch (Exception e) { throw new EndpointException(e); }
	}

	/**
	 * Can be called on its own, leaving the delegate open.
	 */
	public void closeStreams()
	{
		IoUtils.closeQuietly(input);
		IoUtils.closeQuietly(output);
	}

	public Endpoint getDelegate() { return delegate; }

	public String toString()
	{
		// toCharArray gives a fresh array on each call, so the in-place XOR in unmaskToString
		// never touches a shared array.
		return unmaskToString("".toCharArray()) + delegate +
				unmaskToString("".toCharArray()) + sslStreams +
				unmaskToString("".toCharArray()) + input +
				unmaskToString("".toCharArray()) + output +
				'}';
	}

	/**
	 * Changes the given array in place, XORing each character with the mask for index i % 5, then
	 * interns the result.
	 */
	private static String unmaskToString(char[] maskedChars)
	{
		char[] chars = maskedChars;
		for (int i = 0, length = chars.length; i < length; i++)
		{
			char xorMask;
			switch (i % 5)
			{
				case 0: xorMask = 14; break;
				case 1: xorMask = 'w'; break;
				case 2: xorMask = 'O'; break;
				case 3: xorMask = '4'; break;
				default: xorMask = 'Y'; break;
			}
			chars[i] ^= xorMask;
		}
		return new String(chars).intern();
	}
}
