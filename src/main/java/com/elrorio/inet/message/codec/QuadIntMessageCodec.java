package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.binary.IntFormat;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuadIntMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        return new QuadIntMessage(
                IntFormat.read(input),
                IntFormat.read(input),
                IntFormat.read(input),
                IntFormat.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        QuadIntMessage quadIntMessage = (QuadIntMessage)message;
        IntFormat.write(quadIntMessage.commandId, output);
        IntFormat.write(quadIntMessage.secondValue, output);
        IntFormat.write(quadIntMessage.thirdValue, output);
        IntFormat.write(quadIntMessage.fourthValue, output);
    }
}
