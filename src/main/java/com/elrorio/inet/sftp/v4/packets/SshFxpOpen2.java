package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

public class SshFxpOpen2 extends SshFxpOpen {

    public SshFxpOpen2(String path, AccessMode mode, OpenOptions options, SftpFileAttributes2 attrs) {
        super(path, mode, options, attrs);
    }
}
