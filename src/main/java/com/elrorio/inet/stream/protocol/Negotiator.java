package com.elrorio.inet.stream.protocol;

import com.elrorio.inet.stream.StreamIOException;
import com.elrorio.inet.transfer.protocol.message.CountMessage;
import com.elrorio.inet.transfer.protocol.message.CountMessage2;

import java.io.IOException;

public class Negotiator {

    public void negotiate(ProtocolConnection connection, ProtocolOptions options) throws IOException {
        CountMessage2 reply = (CountMessage2) connection.request(new CountMessage(connection.getVersion()));
        if (reply.count != connection.getVersion()) {
            throw new StreamIOException("server speaks protocol version " + reply.count);
        }
    }

    /** The server offers no TLS for the data, so the filter leaves the data unchanged. */
    public StreamFilter createStreamFilter(ProtocolConnection connection, SslConfig sslConfig, String host, int port) {
        return new StreamFilter();
    }
}
