package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.binary.IntFormat;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageBCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        return new IntMessageB(IntFormat.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        IntMessageB intMessageB = (IntMessageB)message;
        IntFormat.write(intMessageB.commandId, output);
    }
}
