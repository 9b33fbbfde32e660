package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpLstat
 * 
 * 
 */
public class SshFxpLstat extends SftpPacket implements Dispatchable {

    // -- Static members -------------------------------------------------------

    /**
     * Type of this packet
     */
    public static final int TYPE = 7;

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
        SftpPacket packet = new SshFxpLstat(SshString.readValue(in, charset));
        packet.setId(id);
        return packet;
    }

    // -- Instance variables ---------------------------------------------------

    private final String path;

    // -- Constructors ---------------------------------------------------------

    /**
     * Creates a new SshFxpLstat
     * 
     * @param path
     *            String
     */
    public SshFxpLstat(String path) {
        super(TYPE);
        Checks.requireNonNull((Object) path);
        this.path = path;
    }

    // -- SshFxpLstat methods --------------------------------------------------

    /**
     * 
     * @return String
     */
    public String getPath() {
        return path;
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
        return pd.onSshFxpLstat(this);
    }

    // -- Object methods -------------------------------------------------------

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        return "" + path;
    }
}
