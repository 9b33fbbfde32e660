/*
 * Opens a socket on a background thread, either directly to a host (by address or name, optionally
 * bound to a local address and port) or through a proxy connector chosen by type name, and reports
 * completion to a listener. A caller builds the thread with a constructor, attaches a listener
 * with attachListener, then starts it. run keeps retrying while connecting is true and the
 * connection is refused or the proxy path gives no socket. Another thread can end the retries with
 * setConnecting(false) and poll isConnected, hasException, getSocket and getException; socket is
 * set only at the end of run, before the listener is told it has finished.
 */
package com.elrorio.inet.j;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class ProxySocketThread extends Thread
{
    /**
     * Volatile so the socket stored at the end of run is seen by polling threads; null until then.
     */
    private volatile Socket socket;
    /**
     * Destination address; when null, hostName is used instead, and port is the destination port
     * on every path.
     */
    private InetAddress address;
    private int port;
    /**
     * The IOException that ended the attempt; other exceptions are wrapped into one.
     */
    private IOException exception;
    private long timeout;
    private InetAddress localAddress;
    private int localPort;
    /**
     * Loop flag for run: retries go on while it is true.
     */
    private boolean connecting;
    /**
     * Values of zero or less leave the socket's own buffer sizes unchanged (see configureSocket).
     */
    private int sendBufferSize;
    private int receiveBufferSize;
    /**
     * Set only by the two proxy constructors; makes run use createSocket instead of a direct
     * socket.
     */
    private boolean authenticated;
    private String username;
    /**
     * Defaults to 1080 when no proxy constructor sets it.
     */
    private int proxyPort;
    private String password;
    private String passwordValue;
    /**
     * Selects the connector in createSocket; defaults to "SOCKS".
     */
    private String proxyType;
    private String hostName;
    /**
     * Must be attached before start, because run calls it when done without a null check.
     */
    private ConnectionListener listener;
    /**
     * Proxy type names and the message for an unsupported type.
     */
    private static final String STRINGS[];

    static
    {
        String strings[] = new String[3];
        char chars[] = "".toCharArray();
        int length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 123;
                break;

            case 1:
                key = 121;
                break;

            case 2:
                key = 46;
                break;

            case 3:
                key = 83;
                break;

            default:
                key = 40;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[0] = "SOCKS";
        chars = "".toCharArray();
        length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 123;
                break;

            case 1:
                key = 121;
                break;

            case 2:
                key = 46;
                break;

            case 3:
                key = 83;
                break;

            default:
                key = 40;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[1] = "HTTP";
        chars = "".toCharArray();
        length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 123;
                break;

            case 1:
                key = 121;
                break;

            case 2:
                key = 46;
                break;

            case 3:
                key = 83;
                break;

            default:
                key = 40;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[2] = "Unknown proxy type";
        STRINGS = strings;
    }

    /**
     * Each constructor first resets every field to its default and then stores its own arguments,
     * so unset options keep -1 buffer sizes, no local binding and a direct connection.
     */
    public ProxySocketThread(InetAddress address, int port, long timeout)
    {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0L;
        localAddress = null;
        localPort = 0;
        connecting = false;
        sendBufferSize = -1;
        receiveBufferSize = -1;
        authenticated = false;
        proxyPort = 1080;
        proxyType = STRINGS[0];
        hostName = null;
        listener = null;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Name-based destination: run then connects with new Socket(hostName, port), and createSocket
     * passes the name to the connector.
     */
    public ProxySocketThread(String hostName, int port, long timeout)
    {
        socket = null;
        address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0L;
        localAddress = null;
        localPort = 0;
        connecting = false;
        sendBufferSize = -1;
        receiveBufferSize = -1;
        authenticated = false;
        proxyPort = 1080;
        proxyType = STRINGS[0];
        this.hostName = null;
        listener = null;
        this.hostName = hostName;
        this.port = port;
        this.timeout = timeout;
    }

    public ProxySocketThread(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize)
    {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0L;
        localAddress = null;
        localPort = 0;
        connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        authenticated = false;
        proxyPort = 1080;
        proxyType = STRINGS[0];
        hostName = null;
        listener = null;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * With a local address and port, run takes the local-binding path whatever authenticated is,
     * and connects to address, not hostName.
     */
    public ProxySocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout)
    {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0L;
        this.localAddress = null;
        this.localPort = 0;
        connecting = false;
        sendBufferSize = -1;
        receiveBufferSize = -1;
        authenticated = false;
        proxyPort = 1080;
        proxyType = STRINGS[0];
        hostName = null;
        listener = null;
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    public ProxySocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendBufferSize, int receiveBufferSize)
    {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0L;
        this.localAddress = null;
        this.localPort = 0;
        connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        authenticated = false;
        proxyPort = 1080;
        proxyType = STRINGS[0];
        hostName = null;
        listener = null;
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * Chains to the direct constructor, then turns on the proxy path; the arguments go unchanged
     * to the connector in createSocket.
     */
    public ProxySocketThread(InetAddress address, int port, long timeout, String username, int proxyPort, String password, String passwordValue, String proxyType)
    {
        this(address, port, timeout);
        authenticated = true;
        this.username = username;
        this.password = password;
        this.proxyPort = proxyPort;
        this.passwordValue = passwordValue;
        this.proxyType = proxyType;
    }

    public ProxySocketThread(String hostName, int port, long timeout, String username, int proxyPort, String password, String passwordValue, String proxyType)
    {
        this(hostName, port, timeout);
        authenticated = true;
        this.username = username;
        this.password = password;
        this.proxyPort = proxyPort;
        this.passwordValue = passwordValue;
        this.proxyType = proxyType;
    }

    /**
     * Loops until a socket is made, an error ends the attempt, or another thread clears
     * connecting; it then stores the result and notifies the listener.
     */
    public void run()
    {
        Socket socket1 = null;
        // Set here as well as by callers, so a setConnecting(false) made before start has no
        // effect.
        connecting = true;
        do
        {
            if(!connecting)
                break;
            try
            {
                if(localAddress == null)
                {
                    if(!authenticated)
                        socket1 = address == null ? new Socket(hostName, port) : new Socket(address, port);
                    else
                        socket1 = createSocket();
                    // no proxy connection yet, try again
                    if(socket1 == null)
                        continue;
                    // Buffer sizes are applied after the connection is open.
                    configureSocket(socket1);
                    connecting = false;
                } else
                {
                    // With a local binding the socket is always created directly, never through a
                    // proxy.
                    socket1 = new Socket(address, port, localAddress, localPort);
                    configureSocket(socket1);
                    connecting = false;
                }
            }
            catch(ConnectException ignored) { }
            catch(IOException ioexception)
            {
                // A ConnectException above leaves connecting true and loops again with no pause;
                // any other IOException is kept and ends the loop.
                exception = ioexception;
                connecting = false;
            }
            catch(Exception ex)
            {
                // Non-IO failures, such as an unknown proxy type from createSocket, are printed
                // and wrapped so callers only ever see an IOException.
                ex.printStackTrace();
                exception = new IOException(ex.getMessage());
                connecting = false;
            }
        } while(true);
        // Stores whatever the last iteration produced; callers check hasException as well as
        // isConnected.
        socket = socket1;
        listener.setFinished(true);
    }

    /**
     * Picks the connector by proxyType ("HTTP" or "SOCKS", with null treated as "SOCKS"), asks it
     * to connect to the destination and returns its socket; an unknown type throws.
     */
    public Socket createSocket()
        throws Exception
    {
        Object obj = null;
        Socket socket1 = null;
        if(proxyType == null)
            proxyType = STRINGS[0];
        if(proxyType.equals(STRINGS[1]))
        {
            AlternateProxyConnector alternateConnector = new AlternateProxyConnector(username, proxyPort);
            alternateConnector.setCredentials(password, passwordValue);
            obj = alternateConnector;
        } else
        if(proxyType.equals(STRINGS[0]))
        {
            DefaultProxyConnector defaultConnector = new DefaultProxyConnector(username, proxyPort);
            defaultConnector.setCredentials(password, passwordValue);
            obj = defaultConnector;
        } else
        {
            throw new Exception(STRINGS[2]);
        }
        // The address form is used when present; otherwise the name is passed on unresolved.
        String host = address == null ? hostName : address.getHostAddress();
        try
        {
            ((ProxyConnector) (obj)).connect(null, host, port, timeout);
            socket1 = ((ProxyConnector) (obj)).getSocket();
        }
        catch(Exception ex)
        {
            // Every connect failure, not only a refusal, becomes null here, so run keeps retrying
            // until stopped.
            socket1 = null;
        }
        return socket1;
    }

    /**
     * True only after run has finished with a socket.
     */
    public boolean isConnected()
    {
        return socket != null;
    }

    public boolean isConnecting()
    {
        return connecting;
    }

    /**
     * Passing false makes run stop after its current attempt.
     */
    public void setConnecting(boolean flag)
    {
        connecting = flag;
    }

    public boolean hasException()
    {
        return exception != null;
    }

    public Socket getSocket()
    {
        return socket;
    }

    public IOException getException()
    {
        return exception;
    }

    /**
     * Applies the buffer sizes only when positive, so the -1 defaults leave the socket's own
     * sizes.
     */
    private void configureSocket(Socket socket1)
        throws SocketException
    {
        if(sendBufferSize > 0)
            socket1.setSendBufferSize(sendBufferSize);
        if(receiveBufferSize > 0)
            socket1.setReceiveBufferSize(receiveBufferSize);
    }

    private void setListener(ConnectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Static entry for package code to set the private listener; call it before start.
     */
    static void attachListener(ProxySocketThread thread, ConnectionListener listener)
    {
        thread.setListener(listener);
    }
}
