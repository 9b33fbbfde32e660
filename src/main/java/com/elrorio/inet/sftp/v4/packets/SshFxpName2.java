package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpName2 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final SftpName[] names = new SftpName[SshUint32.readIntFrom(in)];
        for (int i = 0; i < names.length; i++) {
            final byte[] fileName = SshString.readValue(in);
            names[i] = new SftpName(fileName, null, SftpFileAttributes2.readFrom(in, charset));
        }
        return new SshFxpName2(id, names);
    }

    protected SshFxpName2(long id, SftpName[] names) {
        super(id, names);
    }
}
