package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpFstat
 * 
 * 
 */
public class SshFxpFstat extends SftpPacket implements Dispatchable {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 8;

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
        SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    // -- Instance variables ---------------------------------------------------

    private final byte[] handle;

    // -- Constructors ---------------------------------------------------------

    /**
     * Creates a new SshFxpFstat
     * 
     * @param handle
     *            byte[]
     */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        Checks.requireNonNull(handle);
        this.handle = handle;
    }

    // -- SshFxpFstat methods --------------------------------------------------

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

    /**
     * 
     * @param pd
     *            PacketDispatcher
     * @return SftpPacket
     * @throws IOException
     */
    public SftpPacket accept(PacketDispatcher pd) throws IOException {
        Checks.requireNonNull(pd);
        return pd.onSshFxpFstat(this);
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
