/*
 * Creates S3 sessions: createSession copies socket buffer hints, the connection and retry limits
 * from the shared TransferFactory.browser into an HTTP ClientConfiguration, then passes it to
 * S3Transfer with the profile's user, password and sslExplicit flag.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.S3Transfer;

public class AwsTransferFactory
        implements SessionFactory {

    public FileTransferSession createSession(SiteProfileNode request)
            throws AppletException {
        ClientConfiguration config = new ClientConfiguration();
        // TransferFactory.browser must be assigned before this runs; if it is null, the next call
        // throws NullPointerException.
        FtpBrowser manager = TransferFactory.browser;
        config.setSocketBufferSizeHints(
                manager.getSocketSendBufferSizeHint(),
                manager.getSocketReceiveBufferSizeHint());
        config.setMaxConnections(manager.getPortNumber());
        config.setMaxErrorRetry(manager.getLastError());
        config.setProtocol(
                Protocol.HTTP);
        return new S3Transfer(request.getUser(),
                request.getPassword(), config, request.isSslExplicit());
    }
}
