package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.ssh.types.SshUint32;
import java.io.IOException;
import java.io.OutputStream;

public class SshFxpOpen extends SftpPacket {

    public static final int TYPE = 3;

    private final String path;
    private final int pflags;
    private final SftpFileAttributes attrs;

    public SshFxpOpen(String path, AccessMode mode, OpenOptions options, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        this.pflags = mode.getFlags() | options.getFlags();
        this.attrs = attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        SshUint32.writeIntTo(pflags, out);
        attrs.writeTo(out, charset);
    }
}
