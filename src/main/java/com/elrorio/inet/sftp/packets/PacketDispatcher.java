package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

// Server side of SFTP version 1.
public interface PacketDispatcher {
    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;
}
