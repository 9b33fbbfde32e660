package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpLstat;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpLstat2 extends SshFxpLstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        flags.writeTo(out);
    }
}
