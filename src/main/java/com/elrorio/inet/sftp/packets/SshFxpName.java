package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final SftpName[] names;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final SftpName[] names = new SftpName[SshUint32.readIntFrom(in)];
        for (int i = 0; i < names.length; i++) {
            final byte[] fileName = SshString.readValue(in);
            final String longName = SshString.readValue(in, charset);
            names[i] = new SftpName(fileName, longName, SftpFileAttributes.readFrom(in, charset));
        }
        return new SshFxpName(id, names);
    }

    protected SshFxpName(long id, SftpName[] names) {
        super(TYPE);
        setId(id);
        this.names = names;
    }

    public SftpName[] getNames() {
        return names;
    }
}
