package com.elrorio.filetransfer;

import com.elrorio.net.endpoint.ssl.SslContexts;
import com.elrorio.net.endpoint.ssl.SslSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

// httpclient's "https" protocol while a WebDAV session with a key or trust store is open
public class SecureSocketFactory implements SecureProtocolSocketFactory
{

    private static final String SCHEME = "https";
    private static final int DEFAULT_PORT = 443;
    private static final String PROTOCOL = "TLS";
    private KeyStore keyStore;
    private String keyStorePassword;
    private KeyStore trustStore;
    private SSLContext context;
    private boolean registered;

    public SecureSocketFactory()
    {
    }

    public synchronized void setKeyStore(KeyStore store, char password[])
    {
        keyStore = store;
        keyStorePassword = password != null ? new String(password) : null;
        context = null;
    }

    public synchronized void setTrustStore(KeyStore store)
    {
        trustStore = store;
        context = null;
    }

    public synchronized void enableSecureProtocol(String url)
    {
        if(!isSecure(url) || keyStore == null && trustStore == null)
            return;
        Protocol.registerProtocol(SCHEME, new Protocol(SCHEME, (ProtocolSocketFactory)this, DEFAULT_PORT));
        registered = true;
    }

    public synchronized void disableSecureProtocol(String url)
    {
        if(!isSecure(url) || !registered)
            return;
        Protocol.unregisterProtocol(SCHEME);
        registered = false;
    }

    public Socket createSocket(String host, int port)
        throws IOException
    {
        return getContext().getSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        return getContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
        throws IOException
    {
        Socket socket = getContext().getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), params.getConnectionTimeout());
        return socket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException
    {
        return getContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    private static boolean isSecure(String url)
    {
        return url != null && url.regionMatches(true, 0, SCHEME + ":", 0, SCHEME.length() + 1);
    }

    // The key store holds the client key and, unless a trust store is given, the trusted certificates too
    private synchronized SSLContext getContext()
        throws IOException
    {
        if(context != null)
            return context;
        try
        {
            if(keyStore == null || trustStore == null)
            {
                context = SslContexts.createContext(PROTOCOL, keyStore != null ? keyStore : trustStore, keyStorePassword, SslContexts.defaultProvider, false);
            } else
            {
                SslSettings settings = SslContexts.defaultProvider;
                KeyManagerFactory keys = settings.createKeyManagerFactory();
                keys.init(keyStore, keyStorePassword != null ? keyStorePassword.toCharArray() : new char[0]);
                TrustManagerFactory trust = settings.createTrustManagerFactory();
                trust.init(trustStore);
                SSLContext created = settings.createSslContext(PROTOCOL);
                created.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
                context = created;
            }
            return context;
        }
        catch(Exception exception)
        {
            throw new IOException(exception.getMessage(), exception);
        }
    }
}
