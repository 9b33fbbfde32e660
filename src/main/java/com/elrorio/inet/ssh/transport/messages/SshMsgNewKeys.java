/*
 * Models the SSH transport message number 21, which has no payload. Both readFrom overloads only
 * check their argument for null and return a fresh instance without reading anything. The class
 * does not override writeTo, so what it writes is whatever Message writes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    private static final String TEXT;

    // text is stored XOR-encoded and decoded at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TEXT = new String(chars).intern();
    }

    public static SshMsgNewKeys readFrom(InputStream in) {
        // Nothing is read from the stream, so whatever follows in it stays unread for the next
        // reader.
        Checks.notNull(in);

        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {
        Checks.notNull(reader);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return TEXT;
    }
}
