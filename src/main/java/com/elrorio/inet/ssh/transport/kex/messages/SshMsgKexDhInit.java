/*
 * Models the client's Diffie-Hellman key exchange initiation, message number 30, whose only
 * payload is the client's public value e held as a BigInteger. readFrom builds an instance from
 * one mpint on the stream. writeTo emits the Message header followed by that same mpint, so the
 * two match once the header has been consumed.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {

    private static final String TO_STRING_PREFIX = decode("");
    public static final int     TYPE = 30;

    private final BigInteger publicValue;

    /**
     * Reads just one mpint, so the stream must already be positioned past the message header; a
     * null stream is rejected before anything is read.
     */
    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        Checks.checkNotNull(in);
        BigInteger publicValue = SshMpint.readBigIntegerFrom(in);

        SshMsgKexDhInit result = new SshMsgKexDhInit(publicValue);
        return result;
    }

    public SshMsgKexDhInit(BigInteger publicValue) {
        super(TYPE);
        Checks.checkNotNull(publicValue);
        this.publicValue = publicValue;
    }

    public BigInteger getE() {
        return this.publicValue;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Header first, then e; this is the layout readFrom expects after the header.
        super.writeTo(out);
        SshMpint.writeBigIntegerTo(this.publicValue, out);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + this.publicValue;
    }

    // Reverses the XOR masking applied to the stored string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with period five through i % 5, so index 7 gets the same mask as
            // index 2.
            switch (i % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
