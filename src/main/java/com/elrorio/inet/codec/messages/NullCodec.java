package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.NullMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NullCodec extends BaseCodec {

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        return new NullMessage();
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {

    }
}
