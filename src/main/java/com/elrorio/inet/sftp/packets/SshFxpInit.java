package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpInit
 * 
 * 
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 1;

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
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    // -- Instance variables ---------------------------------------------------

    private final int version;

    // -- Constructors ---------------------------------------------------------

    /**
     * Creates a new SshFxpInit
     * 
     * @param version
     *            int
     */
    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    // -- SshFxpInit methods ---------------------------------------------------

    /**
     * 
     * @return int
     */
    public int getVersion() {
        return version;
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
        Checks.requireNonNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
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
        return pd.onSshFxpInit(this);
    }

    // -- Object methods -------------------------------------------------------

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        return "" + version;
    }
}
