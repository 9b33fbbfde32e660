package com.elrorio.inet.https;

import com.elrorio.inet.headers.HttpRequest;
import com.elrorio.inet.headers.RequestException2;
import com.elrorio.inet.headers.Response;
import com.elrorio.inet.headers.TransferClient;
import com.elrorio.inet.j.HostAddress;
import com.elrorio.inet.j.SocketFactory;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureClient extends TransferClient {

    @Override
    protected void connect() throws IOException {
        synchronized (this) {
            HostAddress address = new HostAddress(request.getUrl());
            int port = address.getPort() == -1 ? 443 : address.getPort();
            Socket plain = SocketFactory.createSocket(address.getHost(), port, timeout);
            SSLSocket secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(plain, address.getHost(), port, true);
            SSLParameters params = secure.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            secure.setSSLParameters(params);
            if (timeout > 0) {
                secure.setSoTimeout(timeout);
            }
            secure.startHandshake();
            socket = secure;
            output = secure.getOutputStream();
            input = secure.getInputStream();
            fireStatus(request.getUrl());
        }
    }

    public Response execute(HttpRequest request) throws RequestException2 {
        return dispatch(request);
    }
}
