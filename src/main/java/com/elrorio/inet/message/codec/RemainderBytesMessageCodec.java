/*
 * Fallback codec for unregistered type ids. It reads a commandId, then takes whatever the stream
 * reports as available as the payload, and writes both back with no length framing.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.RemainderBytesMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemainderBytesMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        int commandId = IntField.read(input);
        // The payload length is input.available(), so the result depends on how much the stream
        // reports it can supply without blocking. When nothing is available, the buffer has length
        // zero.
        byte[] bytes = IoUtils.readFully(new byte[input.available()], input);
        return new RemainderBytesMessage(commandId, bytes);
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        RemainderBytesMessage remainderBytes = (RemainderBytesMessage)message;
        IntField.write(remainderBytes.commandId, output);
        // No length prefix is written, so a reader can only recover the payload by consuming the
        // rest of the stream.
        output.write(remainderBytes.payload);
    }
}
