package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

// ATTRS of SFTP versions 1 to 3; each field is present when its flag is set.
public class SftpFileAttributes {

    public static boolean singleIteration;

    public static final int SIZE = 0x1;
    public static final int UIDGID = 0x2;
    public static final int PERMISSIONS = 0x4;
    public static final int ACMODTIME = 0x8;
    public static final int EXTENDED = 0x80000000;

    protected static final int S_IFMT = 0170000;
    protected static final int S_IFDIR = 0040000;
    protected static final int S_IFLNK = 0120000;

    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long atime;
    protected long mtime;
    protected final Map extended = new LinkedHashMap();

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        final SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.flags = SshUint32.readIntFrom(in);
        if (attrs.has(SIZE)) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if (attrs.has(UIDGID)) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if (attrs.has(PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if (attrs.has(ACMODTIME)) {
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        attrs.readExtended(in, charset);
        return attrs;
    }

    protected void readExtended(InputStream in, String charset) throws IOException {
        if (has(EXTENDED)) {
            for (int i = SshUint32.readIntFrom(in); i > 0; i--) {
                extended.put(SshString.readValue(in, charset), SshString.readValue(in));
            }
        }
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if (has(SIZE)) {
            SshUint64.writeLongTo(size, out);
        }
        if (has(UIDGID)) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if (has(PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        if (has(ACMODTIME)) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        writeExtended(out, charset);
    }

    protected void writeExtended(OutputStream out, String charset) throws IOException {
        if (has(EXTENDED)) {
            SshUint32.writeIntTo(extended.size(), out);
            for (java.util.Iterator i = extended.entrySet().iterator(); i.hasNext(); ) {
                final Map.Entry entry = (Map.Entry) i.next();
                SshString.writeValue((String) entry.getKey(), charset, out);
                SshString.writeValue((byte[]) entry.getValue(), out);
            }
        }
    }

    protected boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public long getSize() {
        return has(SIZE) ? size : -1;
    }

    public int getPermissions() {
        return has(PERMISSIONS) ? permissions : 0;
    }

    public long getModifiedTime() {
        return has(ACMODTIME) ? mtime : -1;
    }

    public boolean isDirectory() {
        return (getPermissions() & S_IFMT) == S_IFDIR;
    }

    public boolean isLink() {
        return (getPermissions() & S_IFMT) == S_IFLNK;
    }

    public String getOwner() {
        return has(UIDGID) ? String.valueOf(uid & 0xffffffffL) : null;
    }

    public String getGroup() {
        return has(UIDGID) ? String.valueOf(gid & 0xffffffffL) : null;
    }
}
