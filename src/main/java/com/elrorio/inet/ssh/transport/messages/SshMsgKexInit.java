package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Written back byte for byte as read, since the exchange hash covers it. */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    private final byte[] cookie;
    private final SshNameList[] lists;
    private final boolean firstKexPacketFollows;
    private final long reserved;

    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        Checks.notNull(in);
        byte[] cookie = new byte[16];
        new DataInputStream(in).readFully(cookie);
        SshNameList[] lists = new SshNameList[10];
        for (int i = 0; i < lists.length; i++)
            lists[i] = SshNameList.readFrom(in);
        boolean follows = SshByte.readIntFrom(in) != 0;
        return new SshMsgKexInit(cookie, lists, follows, SshUint32.readLongFrom(in));
    }

    public SshMsgKexInit(byte[] cookie, SshNameList[] lists, boolean firstKexPacketFollows, long reserved) {
        super(TYPE);
        Checks.checkArgument(cookie.length == 16 && lists.length == 10, "Malformed KEXINIT");
        this.cookie = cookie;
        this.lists = lists;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    public SshNameList getKexAlgorithms() {
        return lists[0];
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return lists[1];
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return lists[2];
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return lists[3];
    }

    public SshNameList getClientServerMacAlgorithms() {
        return lists[4];
    }

    public SshNameList getServerClientMacAlgorithms() {
        return lists[5];
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return lists[6];
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return lists[7];
    }

    public SshNameList getClientServerLnguages() {
        return lists[8];
    }

    public SshNameList getServerClientLanguages() {
        return lists[9];
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(cookie);
        for (SshNameList list : lists)
            list.writeTo(out);
        SshByte.writeIntTo(firstKexPacketFollows ? 1 : 0, out);
        SshUint32.writeLongTo(reserved, out);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("SSH_MSG_KEXINIT");
        for (SshNameList list : lists)
            sb.append(' ').append(list);
        return sb.toString();
    }
}
