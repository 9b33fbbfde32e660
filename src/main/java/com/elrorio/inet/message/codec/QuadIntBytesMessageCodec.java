/*
 * Encodes QuadIntBytesMessage as four int fields followed by a byte array written through
 * ByteArrayField, in the same order for read and write. Both methods also touch shared static
 * state: read may advance MessageCodecRegistry.flowState, and write may toggle FlowFlags.enabled.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.util.FlowFlags;
import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.ByteArrayField;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuadIntBytesMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        // flowState is captured before any decoding. If FlowFlags.enabled is set once the message
        // is built, flowState becomes this captured value plus one, for example 0 to 1.
        int flow = MessageCodecRegistry.flowState;
        Message2 message = new QuadIntBytesMessage(
                IntField.read(input),
                IntField.read(input),
                IntField.read(input),
                IntField.read(input),
                ByteArrayField.read(input));
        if (FlowFlags.enabled) {
            flow++;
            MessageCodecRegistry.flowState = flow;
        }
        return message;
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // This value is captured before writing. If it was nonzero, FlowFlags.enabled is flipped
        // after all fields and bytes are written.
        int flow = MessageCodecRegistry.flowState;
        QuadIntBytesMessage quadBytesMsg = (QuadIntBytesMessage)message;
        IntField.write(quadBytesMsg.commandId, output);
        IntField.write(quadBytesMsg.secondValue, output);
        IntField.write(quadBytesMsg.thirdValue, output);
        IntField.write(quadBytesMsg.fourthValue, output);
        ByteArrayField.write(quadBytesMsg.data, output);
        if (flow != 0)
            FlowFlags.enabled = !FlowFlags.enabled;
    }
}
