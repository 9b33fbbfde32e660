/*
 * An SFTP request packet of type 10 that carries a file handle and a set of file attributes.
 * readFrom decodes the request id, handle and attributes from a stream, and writeTo emits them
 * after the superclass part in the same order, so the two stay symmetric. accept hands the packet
 * to a PacketDispatcher through onSshFxpFsetstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpFsetstat
 * 
 * 
 */
public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 10;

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
        // The id comes first on the wire, ahead of the handle and attributes.
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // Attributes follow the handle and are decoded with the same charset passed in.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        // The public constructor takes no id, so it is set afterwards.
        packet.setId(id);
        return packet;
    }

    // -- Instance variables ---------------------------------------------------

    private final byte[] handle;

    private final SftpFileAttributes attrs;

    // -- Constructors ---------------------------------------------------------

    /**
     * Creates a new SshFxpFsetstat
     * 
     * @param handle
     *            byte[]
     * @param attrs
     *            SftpFileAttributes
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.requireNonNull(handle);
        Checks.requireNonNull(attrs);
        // The handle array is stored as given, not copied, so later changes by the caller show in
        // this packet.
        this.handle = handle;
        this.attrs = attrs;
    }

    // -- SshFxpFsetstat methods -----------------------------------------------

    /**
     * 
     * @return byte[]
     */
    public byte[] getHandle() {
        // Returns the stored array itself, so callers share it with the packet.
        return handle;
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
        // The superclass part is written first, then the handle and attributes, matching the order
        // readFrom expects.
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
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
        // The packet's result is whatever the dispatcher's handler returns.
        return pd.onSshFxpFsetstat(this);
    }

    // -- Object methods -------------------------------------------------------

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("");
        // Bytes are appended as signed decimals joined by single spaces with none trailing, so {1,
        // (byte) 0xFE} gives "1 -2".
        for (int i = 0; i < handle.length; i++) {
            buf.append(handle[i]);
            if (i < handle.length - 1)
                buf.append(' ');
        }
        buf.append("").append(attrs);
        return buf.toString();
    }
}
