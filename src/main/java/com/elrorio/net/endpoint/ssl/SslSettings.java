package com.elrorio.net.endpoint.ssl;

import com.elrorio.util.Checks;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Captures the algorithm and provider used to instantiate SSL/TLS components, together with an optional key store
 * value.
 */
public class SslSettings
{
	public static String defaultAlgorithm = "SunX509";
	public static String defaultProvider = "SunJSSE";
	public static String defaultKeyStore = null;

	/**
	 * Algorithm identifier passed to JSSE factories.
	 */
	public final String algorithm;

	/**
	 * Security provider name used to locate implementations.
	 */
	public final String provider;

	/**
	 * Optional key store value.
	 */
	public final String keyStore;

	/**
	 * Builds a {@code SslSettings} instance from the current defaults.
	 *
	 * @return defaults sourced from {@link #defaultAlgorithm}, {@link #defaultProvider}, and {@link #defaultKeyStore}
	 */
	public static SslSettings defaults()
	{
		return new SslSettings(defaultAlgorithm, defaultProvider, defaultKeyStore);
	}

	/**
	 * Creates settings from the given values.
	 *
	 * @param algorithm JSSE algorithm name
	 * @param provider provider responsible for the algorithm
	 * @param keyStore optional key store value
	 */
	public SslSettings(String algorithm, String provider, String keyStore)
	{
		Checks.notNull(provider);

		this.provider = provider;

		Checks.notNull(algorithm);

		this.algorithm = algorithm;
		this.keyStore = keyStore;
	}

	/**
	 * Instantiates a {@link javax.net.ssl.KeyManagerFactory} configured with {@link #algorithm} and {@link #provider}.
	 *
	 * @return factory from the configured provider
	 * @throws Exception when the provider is unavailable or the algorithm is unsupported
	 */
	public KeyManagerFactory createKeyManagerFactory() throws Exception
	{
		return KeyManagerFactory.getInstance(algorithm, provider);
	}

	/**
	 * Instantiates a {@link javax.net.ssl.TrustManagerFactory} configured with {@link #algorithm} and {@link #provider}.
	 *
	 * @return factory from the configured provider
	 * @throws Exception when the provider is unavailable or the algorithm is unsupported
	 */
	public TrustManagerFactory createTrustManagerFactory() throws Exception
	{
		return TrustManagerFactory.getInstance(algorithm, provider);
	}

	/**
	 * Resolves an {@link javax.net.ssl.SSLContext} for the requested protocol using the configured provider.
	 *
	 * @param protocol protocol name
	 * @return uninitialised {@code SSLContext}
	 * @throws Exception when the provider does not implement the requested protocol
	 */
	public SSLContext createSslContext(String protocol) throws Exception
	{
		return SSLContext.getInstance(protocol, provider);
	}

	/**
	 * Textual representation of algorithm, provider and keyStore.
	 */
	@Override
	public String toString()
	{
		return "SslSettings{algorithm='" +
		       algorithm + '\'' +
		       ", provider='" +
		       provider + '\'' +
		       ", keyStore='" +
		       keyStore + '\'' +
		       '}';
	}

	// Obfuscation helpers
	private static char[] maskToChars(String plainValue)
	{
		char[] chars = plainValue.toCharArray();
		if (chars.length < 2) chars[0] ^= 'm';
		return chars;
	}

	private static String unmaskToString(char[] maskedChars)
	{
		char[] chars = maskedChars;
		for (int i = 0, length = chars.length; i < length; i++)
		{
			char xorMask;
			switch (i % 5)
			{
				case 0: xorMask = '%'; break;
				case 1: xorMask = 'z'; break;
				case 2: xorMask = '/'; break;
				case 3: xorMask = 'e'; break;
				default: xorMask = 'm'; break;
			}
			chars[i] ^= xorMask;
		}
		return new String(chars).intern();
	}
}
