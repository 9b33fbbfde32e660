/*
 * Models the server's Diffie-Hellman reply, message number 31, which holds the host key blob, the
 * server public value f and the signature blob. readFrom reads them as string, mpint, string.
 * writeTo writes them in that same order after the Message header, so a written message reads back
 * once the header is consumed. The byte arrays are stored and returned by reference, not copied,
 * so changing an array that a caller passed in or got from a getter changes this message.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {

    private static final String[] TO_STRING_PARTS = { decode(""), decode("") };
    public static final int     TYPE = 31;

    private final byte[]     serverHostKey;
    private final BigInteger serverPublicValue;
    private final byte[]     signature;
    public static boolean    flag;

    /**
     * The field order here must match writeTo, and nothing before the host key string is read, so
     * the stream must start at the payload.
     */
    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        Checks.checkNotNull(in);
        byte[] serverHostKey = SshString.readValue(in);
        BigInteger serverPublicValue = SshMpint.readBigIntegerFrom(in);
        byte[] signature = SshString.readValue(in);

        SshMsgKexDhReply result = new SshMsgKexDhReply(serverHostKey, serverPublicValue, signature);
        return result;
    }

    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger serverPublicValue, byte[] signature) {
        super(TYPE);
        boolean currentFlag = SshMsgKexDhReply.flag;
        // All three parts are checked for null, so the getters and writeTo never see a null field.
        Checks.checkNotNull(serverHostKey);
        Checks.checkNotNull(serverPublicValue);
        Checks.checkNotNull(signature);

        this.serverHostKey = serverHostKey;
        this.serverPublicValue = serverPublicValue;
        this.signature = signature;
        if (currentFlag)
            Checks.flag = !Checks.flag;
    }

    public byte[] getServerHostKey() {
        return this.serverHostKey;
    }

    public BigInteger getF() {
        return this.serverPublicValue;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(this.serverHostKey, out);
        SshMpint.writeBigIntegerTo(this.serverPublicValue, out);
        SshString.writeValue(this.signature, out);
    }

    @Override
    public String toString() {
        boolean currentFlag = SshMsgKexDhReply.flag;
        StringBuffer sb = new StringBuffer();
        sb.append(TO_STRING_PARTS[0]);
        // Only f goes into the text; the host key and signature bytes are left out.
        sb.append(TO_STRING_PARTS[1]).append(this.serverPublicValue);
        String result = sb.toString();
        if (Checks.flag)
            SshMsgKexDhReply.flag = !currentFlag;
        return result;
    }

    // Reverses the XOR masking applied to the stored string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // This uses the same five-step mask cycle as the init message but with its own mask
            // values, so index 5 reuses the index 0 mask.
            switch (i % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
