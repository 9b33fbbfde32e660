package com.elrorio.inet.stream.protocol.transfer;

import com.elrorio.inet.message.codec.MessageCodecRegistry;
import com.elrorio.util.Timeout;

public class SessionFactory {

    private static final Timeout RECEIVE_TIMEOUT = Timeout.seconds(30L);

    public TransferSession createSession() {
        return new TransferSession(MessageCodecRegistry.createDefault(), RECEIVE_TIMEOUT);
    }
}
