package com.elrorio.inet.j;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

// Connects through a SOCKS 5 proxy (RFC 1928), with user name and password (RFC 1929) when given.
class DefaultProxyConnector implements ProxyConnector {
    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    DefaultProxyConnector(String proxyHost, int proxyPort) {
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
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // greeting: no authentication, or user name and password as well
            out.write(user == null ? new byte[]{5, 1, 0} : new byte[]{5, 2, 0, 2});
            out.flush();
            in.readUnsignedByte();
            int method = in.readUnsignedByte();
            if (method == 2 && user != null) {
                byte[] name = user.getBytes("ISO-8859-1");
                byte[] pass = (password == null ? "" : password).getBytes("ISO-8859-1");
                out.write(1);
                out.write(name.length);
                out.write(name);
                out.write(pass.length);
                out.write(pass);
                out.flush();
                in.readUnsignedByte();
                if (in.readUnsignedByte() != 0) {
                    throw new IOException("SOCKS proxy refused the user name or password");
                }
            } else if (method != 0) {
                throw new IOException("SOCKS proxy accepts none of the offered authentication methods");
            }
            byte[] target = host.getBytes("ISO-8859-1");
            out.write(new byte[]{5, 1, 0, 3, (byte) target.length});
            out.write(target);
            out.write(new byte[]{(byte) (port >> 8), (byte) port});
            out.flush();
            in.readUnsignedByte();
            int reply = in.readUnsignedByte();
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            if (reply != 0) {
                throw new IOException("SOCKS proxy could not connect, reply " + reply);
            }
            int addressLength = addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[addressLength + 2]);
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
