/*
 * Wraps a Header in a FlagMessage: both read and write delegate all byte handling to a
 * RecordCodec, so the message's wire form is exactly that codec's encoding of the header.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.transfer.protocol.message.FlagMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WrappedCodec extends BaseCodec {

    /**
     * A single RecordCodec instance is created with each WrappedCodec and reused for every read
     * and write.
     */
    private final RecordCodec headerCodec = new RecordCodec();

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        Header header = headerCodec.read(stream);
        return new FlagMessage(header);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any message other than FlagMessage.
        FlagMessage headerMessage = (FlagMessage) message;
        headerCodec.write(headerMessage.header, stream);
    }
}
