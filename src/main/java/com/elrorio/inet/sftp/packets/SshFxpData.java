package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpData
 * 
 * 
 */
public class SshFxpData extends SftpPacket {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 103;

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
        byte[] data = SshString.readValue(in);
        return new SshFxpData(id, data);
    }

    // -- Instance variables ---------------------------------------------------

    private final byte[] data;

    // -- Constructors ---------------------------------------------------------

    /**
     * 
     * @param id
     *            long
     * @param data
     *            byte[]
     */
    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    /**
     * Creates a new SshFxpData
     * 
     * @param data
     *            byte[]
     */
    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Creates a new SshFxpData
     * 
     * @param data
     *            byte[]
     * @param offset
     *            int
     * @param length
     *            int
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    // -- SshFxpData methods ---------------------------------------------------

    /**
     * 
     * @return byte[]
     */
    public byte[] getData() {
        return data;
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
        SshString.writeValue(data, out);
    }

    // -- Object methods -------------------------------------------------------

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        return "";
    }
}
