package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

public interface Dispatchable {
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
