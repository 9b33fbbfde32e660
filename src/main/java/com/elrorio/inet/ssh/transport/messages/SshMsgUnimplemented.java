/*
 * Models the SSH transport message number 3, whose payload is one unsigned 32-bit value held in a
 * long. It is read through SshUint32 from a raw stream or through SshReader.readUint32. It is
 * written the matching way after the base class writes its part. toString appends the number to a
 * fixed text.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;

    /**
     * A long is used because Java's int cannot hold unsigned 32-bit values above 2147483647; for
     * example 4294967295 fits only in a long.
     */
    private final long messageNo;

    private static final String TEXT;

    // text is stored XOR-encoded and decoded at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TEXT = new String(chars).intern();
    }

    public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        long messageNo = SshUint32.readLongFrom(in);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Checks.notNull(reader);

        long messageNo = reader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    /**
     * No range check is made, so any long is stored, including values below 0 or above 4294967295;
     * what writeTo then emits for such a value is up to SshUint32 and SshWriter.
     */
    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);

        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(messageNo, out);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    @Override
    public String toString() {
        // String concatenation prints the number in decimal straight after the fixed text.
        return TEXT + messageNo;
    }
}
