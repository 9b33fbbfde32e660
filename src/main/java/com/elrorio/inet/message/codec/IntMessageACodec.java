/*
 * Encodes IntMessageA as its int commandId alone. The B, C and D codecs share this body shape, so
 * only the registry's type id byte decides which class read produces.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageA;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageACodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        return new IntMessageA(IntField.read(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // Through the registry, which matches exact classes, only an IntMessageA arrives here.
        // Anything else fails the cast.
        IntMessageA intMessageA = (IntMessageA)message;
        IntField.write(intMessageA.commandId, output);
    }
}
