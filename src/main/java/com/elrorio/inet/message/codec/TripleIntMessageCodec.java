/*
 * Encodes TripleIntMessage as three int fields, commandId, secondValue and thirdValue, in the same
 * order for read and write. The default registry assigns it type id 2.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.TripleIntMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TripleIntMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        // Arguments are evaluated left to right, so the first int read becomes the first
        // constructor argument, matching the order write emits.
        return new TripleIntMessage(
                IntField.read(input),
                IntField.read(input),
                IntField.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // Expects a TripleIntMessage, since the registry selects this codec by exact class. Any
        // other Message2 fails the cast.
        TripleIntMessage tripleInt = (TripleIntMessage)message;
        IntField.write(tripleInt.commandId, output);
        IntField.write(tripleInt.secondValue, output);
        IntField.write(tripleInt.thirdValue, output);
    }
}
