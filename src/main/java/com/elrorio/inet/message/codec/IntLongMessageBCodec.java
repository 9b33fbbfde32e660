/*
 * Encodes IntLongMessageB as an int commandId followed by a long value. The byte layout matches
 * IntLongMessageCodec, so only the type id byte written by the registry tells the two apart on the
 * wire.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.util.stream.fields.LongField;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntLongMessageBCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        return new IntLongMessageB(IntField.read(input), LongField.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // When called through the registry, which looks codecs up by exact class, the message is
        // an IntLongMessageB. Any other Message2 fails this cast.
        IntLongMessageB intLongMsg = (IntLongMessageB)message;
        IntField.write(intLongMsg.commandId, output);
        LongField.write(intLongMsg.longValue, output);
    }
}
