package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpHandle
 * 
 * 
 */
public class SshFxpHandle extends SftpPacket {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 102;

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
        byte[] handle = SshString.readValue(in);
        return new SshFxpHandle(id, handle);
    }

    // -- Instance variables ---------------------------------------------------

    private final byte[] handle;

    // -- Constructors ---------------------------------------------------------

    /**
     * 
     * @param id
     *            long
     * @param handle
     *            byte[]
     */
    private SshFxpHandle(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    /**
     * Creates a new SshFxpHandle
     * 
     * @param handle
     *            byte[]
     */
    public SshFxpHandle(byte[] handle) {
        super(TYPE);
        Checks.requireNonNull(handle);
        this.handle = handle;
    }

    // -- SshFxpHandle methods -------------------------------------------------

    /**
     * 
     * @return byte[]
     */
    public byte[] getHandle() {
        return handle;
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
        SshString.writeValue(handle, out);
    }

    // -- Object methods -------------------------------------------------------

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("");
        for (int i = 0; i < handle.length; i++) {
            buf.append(handle[i]);
            if (i < handle.length - 1)
                buf.append(' ');
        }
        return buf.toString();
    }
}
