package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

public class SftpFile4 extends SftpFile3 {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String name, SftpClient4 client) {
        super(parent, name, client);
    }

    public SftpFile4(SftpFile4 parent, String name, SftpFileAttributes2 attributes, SftpClient4 client) {
        super(parent, name, attributes, client);
    }
}
