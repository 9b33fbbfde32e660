/*
 * Models the SSH transport message number 6, which carries a single service name as a
 * length-prefixed string. The raw-stream path converts between that string and bytes with the
 * charset name kept in TEXTS[1], while the SshReader and SshWriter path leaves the conversion to
 * those classes. Both readFrom overloads turn an IOException into a message with an empty service
 * name rather than throwing. toString puts the fixed text in TEXTS[0] in front of the name.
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

public class SshMsgServiceAccept extends Message {

    public static final int TYPE = 6;

    private final String serviceName;

    /**
     * Index 0 is the toString prefix; index 1 is the charset name used by the stream-based read
     * and write.
     */
    private static final String[] TEXTS;

    // texts are stored XOR-encoded and decoded at class load
    static {
        String[] texts = new String[2];
        String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            texts[n] = new String(chars).intern();
        }
        // Overwrites whatever the loop produced for slot 1, so the stream path always uses the
        // charset name "UTF-8".
        texts[1] = "UTF-8";
        TEXTS = texts;
    }

    public static SshMsgServiceAccept readFrom(InputStream in) {
        Checks.notNull(in);

        try {
            String serviceName = new String(SshString.readValue(in), TEXTS[1]);
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            // A failed read still yields a usable message, here with an empty name, and callers
            // cannot tell this apart from a peer that really sent an empty name.
            return new SshMsgServiceAccept("");
        }
    }

    public static Message readFrom(SshReader reader) {
        Checks.notNull(reader);
        try {
            String serviceName = reader.readString();
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }
    }
    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);
        Checks.notNull((Object) serviceName);

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream to) throws IOException {
        super.writeTo(to);
        // Encoding with the same charset that readFrom decodes with keeps a name unchanged across
        // a write and a read through the stream path.
        SshString.writeValue(serviceName.getBytes(TEXTS[1]), to);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    @Override
    public String toString() {
        return TEXTS[0] + serviceName;
    }
}
