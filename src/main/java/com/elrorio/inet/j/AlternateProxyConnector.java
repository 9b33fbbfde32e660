package com.elrorio.inet.j;

import com.elrorio.util.DelimitedInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.StringTokenizer;

// Connects through an HTTP proxy with CONNECT (RFC 2817 section 5).
class AlternateProxyConnector implements ProxyConnector {
    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    AlternateProxyConnector(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void connect(Object context, String host, int port, long timeout) throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(proxyHost, proxyPort), (int) timeout);
            StringBuffer request = new StringBuffer();
            request.append("CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
            request.append("Host: " + host + ":" + port + "\r\n");
            if (user != null) {
                String credentials = user + ":" + (password == null ? "" : password);
                request.append("Proxy-Authorization: Basic "
                        + new String(new Base64Encoder().encode(credentials.getBytes("ISO-8859-1"))) + "\r\n");
            }
            request.append("\r\n");
            OutputStream out = s.getOutputStream();
            out.write(request.toString().getBytes("ISO-8859-1"));
            out.flush();
            DelimitedInputStream in = new DelimitedInputStream(s.getInputStream());
            String status = in.readLine();
            if (status == null) {
                throw new IOException("HTTP proxy closed the connection");
            }
            StringTokenizer tokens = new StringTokenizer(status, " ");
            tokens.nextToken();
            if (!tokens.hasMoreTokens() || !tokens.nextToken().startsWith("2")) {
                throw new IOException("HTTP proxy refused CONNECT: " + status);
            }
            // the rest of the proxy's header ends with an empty line
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
            }
            socket = s;
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
