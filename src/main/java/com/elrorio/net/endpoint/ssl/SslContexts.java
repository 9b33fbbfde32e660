package com.elrorio.net.endpoint.ssl;

import com.elrorio.net.security.KeyStores;
import com.elrorio.c.stream.FileStreamSource;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Creates configured SSL contexts.
 */
public class SslContexts {

    private static final String LOG_MESSAGE = "Cannot load the SSL settings";
    private static final String LOGGER_NAME = "com.elrorio.net.endpoint.ssl";
    private static final String KEY_STORE_TYPE = "JKS";
    private static final String KEY_ALIAS = "key";

    /**
     * Provider, used for SSL context instantiation.
     * Can be either configured explicitly, or loaded from file,
     * via {@link #loadKeyStore(String)} or {@link #loadKeyStore(File)}
     *
     * Default is {@link SslSettings#defaults()}
     *
     * @see SslSettingsStore
     */
    public static SslSettings defaultProvider =
        SslSettings.defaults();

    private final static TrustManager[] trustAllManagers =
        new TrustManager[] { new TrustAllManager() };

    /**
     * Loads {@link SslSettings} instance to {@link #defaultProvider}, using file at specific path.
     *
     * Deserialization is performed using {@link SslSettingsStore}.
     *
     * @see SslSettingsStore
     */
    public static void loadKeyStore(String keyStoreFile) {
        loadKeyStore(new File(keyStoreFile));
    }

    /**
     * @see #loadKeyStore(String)
     */
    public static void loadKeyStore(File keyStoreFile) {

        try {

            SslSettingsStore store =
                 new SslSettingsStore(new FileStreamSource(keyStoreFile));

            if (store.isReadable()) {
                defaultProvider = store.read();
            }
        } catch (Exception ex) {

            Logger.getLogger(LOGGER_NAME).log(
                Level.WARNING, LOG_MESSAGE, ex
            );
        }
    }

    /**
     * Provides configured {@link SSLContext}.
     *
     * Constructs key store and {@link SSLContext} out of provided cryptographic objects.
     *
     * Optionally may bypass certificate validation ({@code skipCertificateCheck} flag).
     *
     * @throws SocketIoException (wrapping the original exception) if something went wrong
     *
     * @return new instance of {@link SSLContext}
     */
    public static SSLContext createContextFromKey(
        String protocol, PrivateKey privateKey, Certificate[] certificateChain,
        Certificate[] certificateAuthorities, SslSettings provider, boolean skipCertificateCheck) throws SocketIoException {

        try {

            return
                createContext(
                    protocol,
                    createKeyStore(
                        KEY_ALIAS, privateKey,
                        certificateChain, certificateAuthorities, provider.keyStore
                    ),
                    "", provider, skipCertificateCheck
                );
        } catch (SocketIoException e) {
            throw e;
        } catch (Exception e) {
            throw new SocketIoException(e);
        }
    }

    /**
     * Provides configured {@link SSLContext}.
     *
     * @param protocol execution protocol
     * @param keystore {@link KeyStore} instance
     * @param keyStorePassword password to access the key store, {@code null} for none
     * @param provider settings used to create the factories and the context
     * @param skipCertificateCheck {@code true} to skip check
     *
     * @throws SocketIoException (wrapping the original exception) if something went wrong
     *
     * @return new instance of {@link SSLContext}
     */
    public static SSLContext createContext(
        String protocol, KeyStore keystore, String keyStorePassword,
            SslSettings provider, boolean skipCertificateCheck) throws SocketIoException {

        try {

            // Key management

            KeyManagerFactory factory =
                provider.createKeyManagerFactory();

            factory.init(keystore,
                (keyStorePassword != null)
                    ? keyStorePassword.toCharArray()
                    : new char[ 0 ]);

            KeyManager[] keyManagers =
                factory.getKeyManagers();


            // Trust managers

            TrustManager[] trustManagers =
                trustAllManagers;

            if (!skipCertificateCheck) {

                TrustManagerFactory trustFactory =
                    provider.createTrustManagerFactory();

                trustFactory.init(keystore);

                trustManagers =
                    trustFactory.getTrustManagers();

            }

            // SSL context creation

            SSLContext context =
                provider.createSslContext(protocol);

            context.init(keyManagers, trustManagers, new SecureRandom());

            return context;

        } catch (Exception e)  {
            throw new SocketIoException(e);
        }
    }

    private static KeyStore createKeyStore(
        String prefix, PrivateKey privateKey,
        Certificate[] certificateChain, Certificate[] trustedStore, String storePassword) throws Exception {

        String type =
            KEY_STORE_TYPE;

        KeyStore keyStore =
            KeyStores.create(type, "", storePassword);

        keyStore.setKeyEntry(prefix, privateKey, new char[0], certificateChain);

        int index = 0;

        for (; (trustedStore != null) && (index < trustedStore.length); index++) {

            keyStore.setCertificateEntry(Integer.toString(index), trustedStore[index]);
        }

        return keyStore;
    }

    // Restores a string constant stored in masked form.
    private static String decode(String encoded, int... key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % key.length];
        }
        return new String(chars).intern();
    }
}
