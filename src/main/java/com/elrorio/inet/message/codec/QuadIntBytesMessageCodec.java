package com.elrorio.inet.message.codec;

import com.elrorio.util.FlowFlags;
import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.binary.BytesFormat;
import com.elrorio.util.stream.binary.IntFormat;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuadIntBytesMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        int flow = MessageCodecRegistry.flowState;
        Message2 message = new QuadIntBytesMessage(
                IntFormat.read(input),
                IntFormat.read(input),
                IntFormat.read(input),
                IntFormat.read(input),
                BytesFormat.read(input));
        if (FlowFlags.enabled) {
            flow++;
            MessageCodecRegistry.flowState = flow;
        }
        return message;
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        int flow = MessageCodecRegistry.flowState;
        QuadIntBytesMessage quadBytesMsg = (QuadIntBytesMessage)message;
        IntFormat.write(quadBytesMsg.commandId, output);
        IntFormat.write(quadBytesMsg.secondValue, output);
        IntFormat.write(quadBytesMsg.thirdValue, output);
        IntFormat.write(quadBytesMsg.fourthValue, output);
        BytesFormat.write(quadBytesMsg.data, output);
        if (flow != 0)
            FlowFlags.enabled = !FlowFlags.enabled;
    }
}
