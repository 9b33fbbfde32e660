package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

// The flags uint32 of SFTP version 4 STAT, LSTAT and FSTAT: the attributes wanted.
public class AttributePresenceFlags2 {

    private int flags;

    public void setSizePresent() {
        flags |= SftpFileAttributes2.SIZE;
    }

    public void setPermissionsPresent() {
        flags |= SftpFileAttributes2.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        flags |= SftpFileAttributes2.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= SftpFileAttributes2.OWNERGROUP;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(flags, out);
    }
}
