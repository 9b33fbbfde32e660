package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpMkdir
 * 
 * 
 */
public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 14;

    /**
     * 
     * @param in
     *            InputStream
     * @param charset
     *            String
     * @return SftpPacket
     * @throws IOException
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, charset);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpMkdir(path, attrs);
        packet.setId(id);
        return packet;
    }

    // -- Instance variables ---------------------------------------------------

    private final String path;

    private final SftpFileAttributes attrs;

    // -- Constructors ---------------------------------------------------------

    /**
     * Creates a new SshFxpMkdir
     * 
     * @param path
     *            String
     * @param attrs
     *            SftpFileAttributes
     */
    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.requireNonNull((Object) path);
        Checks.requireNonNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    // -- SshFxpMkdir methods --------------------------------------------------

    /**
     * 
     * @return String
     */
    public String getPath() {
        return path;
    }

    /**
     * 
     * @return SftpFileAttributes
     */
    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    // -- SftpPacket methods ---------------------------------------------------

    /**
     * 
     * @param out
     *            OutputStream
     * @param charset
     *            String
     * @throws IOException
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }

    /**
     * 
     * @param pd
     *            PacketDispatcher
     * @return SftpPacket
     * @throws IOException
     */
    public SftpPacket accept(PacketDispatcher pd) throws IOException {
        Checks.requireNonNull(pd);
        return pd.onSshFxpMkdir(this);
    }

    // -- Object methods -------------------------------------------------------

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("").append(path);
        buf.append("").append(attrs);
        return buf.toString();
    }
}
