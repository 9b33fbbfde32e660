package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.codec.model.IntMessage;
import com.elrorio.util.io.binary.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec2 extends BaseCodec {

    @Override
    public com.elrorio.inet.transfer.codec.model.Message2 read(InputStream stream) throws IOException {
        int value = IntSerializer.read(stream);

        return new IntMessage(value);
    }

    @Override
    public void write(com.elrorio.inet.transfer.codec.model.Message2 message, OutputStream stream) throws IOException {
        IntMessage intMessage = (IntMessage) message;
        IntSerializer.write(intMessage.value, stream);
    }
}
