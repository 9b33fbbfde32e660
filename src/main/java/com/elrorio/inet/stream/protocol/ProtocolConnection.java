package com.elrorio.inet.stream.protocol;

import com.elrorio.c.stream.Channel2;
import com.elrorio.c.stream.Codec;
import com.elrorio.inet.stream.StreamIOException;
import com.elrorio.inet.transfer.protocol.message.HeaderMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.net.endpoint.Endpoint;
import com.elrorio.net.endpoint.EndpointInputStream;
import com.elrorio.net.endpoint.EndpointOutputStream;
import com.elrorio.net.endpoint.HostPort;
import com.elrorio.util.Checks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A server answers a failed request with a {@link HeaderMessage} that holds the error. */
public class ProtocolConnection {

    private final Endpoint endpoint;
    private final Codec<Message2> codec;
    private final int version;
    private final Logger logger;
    private final InputStream input;
    private final OutputStream output;

    public ProtocolConnection(Endpoint endpoint, Codec<Message2> codec, int version, Pool<Channel2<Message2>> pool, Logger logger) {
        Checks.checkNotNull(endpoint);
        this.endpoint = endpoint;
        Checks.checkNotNull(codec);
        this.codec = codec;
        this.version = version;
        Checks.checkNotNull(logger);
        this.logger = logger;
        this.input = new BufferedInputStream(new EndpointInputStream(endpoint));
        this.output = new BufferedOutputStream(new EndpointOutputStream(endpoint));
    }

    public int getVersion() {
        return version;
    }

    public Message2 request(Message2 message) throws IOException {
        write(message);
        Message2 reply = receive();
        checkReply(reply);
        return reply;
    }

    public Message2 receive() throws IOException {
        Message2 message = codec.read(input);
        logger.log(Level.FINE, "received {0}", message.getClass().getSimpleName());
        return message;
    }

    public void checkReply(Message2 reply) throws IOException {
        if (reply instanceof HeaderMessage) {
            throw new StreamIOException(((HeaderMessage) reply).value);
        }
    }

    public void send(Message2 message) {
        try {
            write(message);
        } catch (IOException e) {
            logger.log(Level.FINE, "sending failed", e);
        }
    }

    public void close() {
        endpoint.close();
    }

    public HostPort getLocalEndpoint() {
        return endpoint.getLocalEndpoint();
    }

    public HostPort getRemoteEndpoint() {
        return endpoint.getRemoteEndpoint();
    }

    private void write(Message2 message) throws IOException {
        logger.log(Level.FINE, "sending {0}", message.getClass().getSimpleName());
        codec.write(message, output);
    }
}
