package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFstat;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        flags.writeTo(out);
    }
}
