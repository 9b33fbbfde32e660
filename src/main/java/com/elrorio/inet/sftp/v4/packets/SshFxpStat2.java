package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpStat;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpStat2 extends SshFxpStat {

    private final AttributePresenceFlags2 flags;

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        flags.writeTo(out);
    }
}
