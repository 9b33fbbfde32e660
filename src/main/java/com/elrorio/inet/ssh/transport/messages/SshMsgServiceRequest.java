/*
 * Models the SSH transport message number 5, which carries the name of a requested service as a
 * length-prefixed string. Its layout and its two read and write paths match the service-accept
 * message, but here read failures reach the caller as IOException instead of producing an empty
 * name. The stream path decodes and encodes the name with the charset in TEXTS[1], and toString
 * joins TEXTS[0] and the name.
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

public class SshMsgServiceRequest extends Message {

    public static final int TYPE = 5;

    private final String serviceName;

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
                        key = 81;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            texts[n] = new String(chars).intern();
        }
        // Replaces slot 1 after decoding, so the stream path always uses UTF-8 for the name bytes.
        texts[1] = "UTF-8";
        TEXTS = texts;
    }

    public static SshMsgServiceRequest readFrom(InputStream in) throws IOException {
		Checks.notNull(in);

        // If the bytes are not valid UTF-8, this String constructor substitutes replacement
        // characters rather than throwing, so only errors from reading the stream reach the
        // caller.
        String serviceName = new String(SshString.readValue(in), TEXTS[1]);
		return new SshMsgServiceRequest(serviceName);
	}

    public static Message readFrom(SshReader reader) throws IOException {
        Checks.notNull(reader);
        String serviceName = reader.readString();
        return new SshMsgServiceRequest(serviceName);
    }
    /**
     * Both readFrom overloads pass the decoded string straight in here, and it is stored as given.
     */
    public SshMsgServiceRequest(String serviceName) {
        super(TYPE);
        Checks.notNull((Object) serviceName);

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serviceName.getBytes(TEXTS[1]), out);
    }

    @Override
    public void writeTo(SshWriter to) throws IOException {
        super.writeTo(to);
        to.writeString(serviceName);
    }

    @Override
    public String toString() {
        return TEXTS[0] + serviceName;
    }
}
