/*
 * Models the SSH transport message number 2, whose only payload is one length-prefixed byte
 * string. It can be parsed from a raw InputStream or through an SshReader, and written through an
 * OutputStream or an SshWriter; in both writeTo methods the base class writes its part first and
 * the payload string follows. A transport dispatcher receives it through accept, which calls
 * onSshMsgIgnore and hands back the dispatcher's boolean.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore extends Message implements TransportDispatchable {

    public static final int TYPE = 2;

    /**
     * Held by reference: the constructor keeps the caller's array and getData returns that same
     * array, so any change to it shows up in later writeTo output.
     */
    private final byte[] data;

    private static final String TEXT;

    // text is stored XOR-encoded and decoded at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TEXT = new String(chars).intern();
    }

    /**
     * Any exception while reading, not only IOException, yields a message with an empty payload
     * instead of propagating, unlike the SshReader overload below, which throws.
     */
    public static SshMsgIgnore readFrom(InputStream in) {
        try {
            byte[] str = SshString.readValue(in);
            return new SshMsgIgnore(str);
        } catch (Exception e) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Checks.notNull(reader);

        byte[] str = reader.readStringAsByteArray();
        return new SshMsgIgnore(str);
    }

    public SshMsgIgnore(byte[] data) {
        super(TYPE);
        Checks.notNull(data);

        this.data = data;
    }

    public byte[] getData() {
        return data;
    }


    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(data, out);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgIgnore(this);
    }

    @Override
    public String toString() {
        // The payload plays no part here; every instance returns the same fixed text set up at
        // class load.
        return TEXT;
    }
}
