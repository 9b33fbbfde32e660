package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.binary.IntFormat;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.TripleIntMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TripleIntMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        return new TripleIntMessage(
                IntFormat.read(input),
                IntFormat.read(input),
                IntFormat.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        TripleIntMessage tripleInt = (TripleIntMessage)message;
        IntFormat.write(tripleInt.commandId, output);
        IntFormat.write(tripleInt.secondValue, output);
        IntFormat.write(tripleInt.thirdValue, output);
    }
}
