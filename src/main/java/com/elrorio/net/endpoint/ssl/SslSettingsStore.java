/*
 * Saves and loads SslSettings as a Properties set through a PropertyStoreAdapter over the given
 * StreamSource; readability and writability come straight from that adapter. write records
 * provider, algorithm and, when present, keyStore under three private keys. read fills any missing
 * entry from the SslSettings static defaults, trims algorithm and provider but not keyStore, and
 * passes them to the SslSettings constructor, which applies Checks.notNull to provider and
 * algorithm. The key names and the toString label are built in static initializers that XOR each
 * character with one of five masks picked by its index modulo 5.
 */
package com.elrorio.net.endpoint.ssl;

import com.elrorio.c.stream.Channel2;
import com.elrorio.c.stream.PropertyStoreAdapter;
import com.elrorio.c.stream.StreamSource;

import java.io.IOException;
import java.util.Properties;

/**
 * {@link Channel2} implementation that persists and retrieves {@link SslSettings} values using a
 * {@link StreamSource}-backed property store.
 */
public class SslSettingsStore implements Channel2<SslSettings>
{
	/**
	 * Property-level store that the settings are converted to and from.
	 */
	private final Channel2<Properties> store;

	/**
	 * Creates a new store using the supplied {@link StreamSource}.
	 *
	 * @param streams {@link StreamSource} providing persistence.
	 */
	public SslSettingsStore(StreamSource streams)
	{
		this.store = new PropertyStoreAdapter(streams);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isWritable()
	{
		return store.isWritable();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isReadable()
	{
		return store.isReadable();
	}

	/**
	 * {@inheritDoc}
	 * @throws IOException when persistence fails.
	 */
	public void write(SslSettings settings) throws IOException
	{
		Properties properties = new Properties();

		properties.setProperty(providerKey, settings.provider);

		properties.setProperty(algorithmKey, settings.algorithm);

		// an absent key store is read back as the default
		if (settings.keyStore != null)
		{
			properties.setProperty(keyStoreKey, settings.keyStore);
		}

		store.write(properties);
	}

	/**
	 * {@inheritDoc}
	 * @throws IOException when persistence fails.
	 */
	public SslSettings read() throws IOException
	{
		Properties properties = store.read();

		// A stored value such as ' abc ' comes back as 'abc'; the default is trimmed too.
		String algorithm = properties.getProperty(algorithmKey, SslSettings.defaultAlgorithm).trim();

		String provider = properties.getProperty(providerKey, SslSettings.defaultProvider).trim();

		// Not trimmed, so surrounding spaces in a stored key store value are kept.
		String keyStore = properties.getProperty(keyStoreKey, SslSettings.defaultKeyStore);


		return new SslSettings(algorithm, provider, keyStore);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return label + store + '}';
	}


	private static final String providerKey;
	static
	{
		char[] obfuscated;

		String value = "";
		obfuscated = value.toCharArray();

		// Each character is XORed with the mask for index i % 5; for example index 6 gives 1, so
		// the second mask, 92, is used.
		for (int i = 0, n1 = obfuscated.length; i < n1; i++)
		{
			switch (i % 5)
			{
				case 0:
					obfuscated[i] ^= 1;
					break;
				case 1:
					obfuscated[i] ^= 92;
					break;
				case 2:
					obfuscated[i] ^= 101;
					break;
				case 3:
					obfuscated[i] ^= 49;
					break;
				default:
					obfuscated[i] ^= 58;
					break;
			}
		}

		// Interned, so the key is the canonical String instance.
		providerKey = new String(obfuscated).intern();

	}

	private static final String algorithmKey;
	static
	{
		char[] obfuscated;

		String value = "";
		obfuscated = value.toCharArray();

		// Same masks and order as for providerKey.
		for (int i = 0, n1 = obfuscated.length; i < n1; i++)
		{
			switch (i % 5)
			{
				case 0:
					obfuscated[i] ^= 1;
					break;
				case 1:
					obfuscated[i] ^= 92;
					break;
				case 2:
					obfuscated[i] ^= 101;
					break;
				case 3:
					obfuscated[i] ^= 49;
					break;
				default:
					obfuscated[i] ^= 58;
					break;
			}
		}

		algorithmKey = new String(obfuscated).intern();

	}

	private static final String keyStoreKey;
	static
	{
		char[] obfuscated;

		String value = "";
		obfuscated = value.toCharArray();

		// Same masks and order as for providerKey.
		for (int i = 0, n1 = obfuscated.length; i < n1; i++)
		{
			switch (i % 5)
			{
				case 0:
					obfuscated[i] ^= 1;
					break;
				case 1:
					obfuscated[i] ^= 92;
					break;
				case 2:
					obfuscated[i] ^= 101;
					break;
				case 3:
					obfuscated[i] ^= 49;
					break;
				default:
					obfuscated[i] ^= 58;
					break;
			}
		}

		keyStoreKey = new String(obfuscated).intern();

	}

	private static final String label;
	static
	{
		char[] obfuscated;

		String value = "";
		obfuscated = value.toCharArray();

		// Same masks and order as for providerKey.
		for (int i = 0, n1 = obfuscated.length; i < n1; i++)
		{
			switch (i % 5)
			{
				case 0:
					obfuscated[i] ^= 1;
					break;
				case 1:
					obfuscated[i] ^= 92;
					break;
				case 2:
					obfuscated[i] ^= 101;
					break;
				case 3:
					obfuscated[i] ^= 49;
					break;
				default:
					obfuscated[i] ^= 58;
					break;
			}
		}

		label = new String(obfuscated).intern();


	}
}
