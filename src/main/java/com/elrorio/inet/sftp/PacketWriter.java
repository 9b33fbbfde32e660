package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PacketWriter {

    private final OutputStream out;

    public PacketWriter(OutputStream out) {
        this.out = out;
    }

    public synchronized void writePacket(SftpPacket packet, String charset) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, charset);
        final ByteArrayOutputStream framed = new ByteArrayOutputStream(body.size() + 4);
        SshUint32.writeIntTo(body.size(), framed);
        body.writeTo(framed);
        framed.writeTo(out);
        out.flush();
    }

    public void close() {
        IoUtils.closeQuietly(out);
    }
}
