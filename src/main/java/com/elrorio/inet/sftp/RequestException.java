package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

public class RequestException extends SftpException {

    private final SftpPacket request;
    private final SftpPacket response;

    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    public SftpPacket getRequest() {
        return request;
    }

    public SftpPacket getResponse() {
        return response;
    }

    public int getStatusCode() {
        if (response instanceof SshFxpStatus) {
            return ((SshFxpStatus) response).getCode();
        }
        return -1;
    }
}
