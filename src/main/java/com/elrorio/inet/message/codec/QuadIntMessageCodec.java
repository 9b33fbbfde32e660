/*
 * Encodes QuadIntMessage as four int fields, commandId through fourthValue. read relies on Java's
 * left-to-right argument evaluation to consume them in the order write emits them.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuadIntMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        return new QuadIntMessage(
                IntField.read(input),
                IntField.read(input),
                IntField.read(input),
                IntField.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // Writes the same four-field order that read expects. Reordering either side breaks the
        // round trip.
        QuadIntMessage quadIntMessage = (QuadIntMessage)message;
        IntField.write(quadIntMessage.commandId, output);
        IntField.write(quadIntMessage.secondValue, output);
        IntField.write(quadIntMessage.thirdValue, output);
        IntField.write(quadIntMessage.fourthValue, output);
    }
}
