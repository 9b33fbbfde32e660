package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpFileAttributes2 extends SftpFileAttributes {

    public static final int ACCESSTIME = 0x8;
    public static final int CREATETIME = 0x10;
    public static final int MODIFYTIME = 0x20;
    public static final int ACL = 0x40;
    public static final int OWNERGROUP = 0x80;
    public static final int SUBSECOND_TIMES = 0x100;

    private int fileType = 5;
    private String owner;
    private String group;
    private long createTime;
    private byte[] acl;

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        final SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.flags = SshUint32.readIntFrom(in);
        attrs.fileType = in.read();
        if (attrs.has(SIZE)) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if (attrs.has(OWNERGROUP)) {
            attrs.owner = SshString.readValue(in, charset);
            attrs.group = SshString.readValue(in, charset);
        }
        if (attrs.has(PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if (attrs.has(ACCESSTIME)) {
            attrs.atime = attrs.readTime(in);
        }
        if (attrs.has(CREATETIME)) {
            attrs.createTime = attrs.readTime(in);
        }
        if (attrs.has(MODIFYTIME)) {
            attrs.mtime = attrs.readTime(in);
        }
        if (attrs.has(ACL)) {
            attrs.acl = SshString.readValue(in);
        }
        attrs.readExtended(in, charset);
        return attrs;
    }

    private long readTime(InputStream in) throws IOException {
        final long seconds = SshUint64.readLongFrom(in);
        if (has(SUBSECOND_TIMES)) {
            SshUint32.readIntFrom(in);
        }
        return seconds;
    }

    private void writeTime(long seconds, OutputStream out) throws IOException {
        SshUint64.writeLongTo(seconds, out);
        if (has(SUBSECOND_TIMES)) {
            SshUint32.writeIntTo(0, out);
        }
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        SshByte.writeIntTo(fileType, out);
        if (has(SIZE)) {
            SshUint64.writeLongTo(size, out);
        }
        if (has(OWNERGROUP)) {
            SshString.writeValue(owner, charset, out);
            SshString.writeValue(group, charset, out);
        }
        if (has(PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        if (has(ACCESSTIME)) {
            writeTime(atime, out);
        }
        if (has(CREATETIME)) {
            writeTime(createTime, out);
        }
        if (has(MODIFYTIME)) {
            writeTime(mtime, out);
        }
        if (has(ACL)) {
            SshString.writeValue(acl, out);
        }
        writeExtended(out, charset);
    }

    public void setType(FileType type) {
        fileType = type.getCode();
    }

    @Override
    public long getModifiedTime() {
        return has(MODIFYTIME) ? mtime : -1;
    }

    @Override
    public boolean isDirectory() {
        return fileType == FileType.DIRECTORY.getCode();
    }

    @Override
    public boolean isLink() {
        return fileType == 3;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public String getGroup() {
        return group;
    }
}
