package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMpint {

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] value = SshString.readValue(in);
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
