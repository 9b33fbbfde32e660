/*
 * Builds an S3Transfer session over HTTPS for a site profile. Client settings such as socket
 * buffer hints come from the browser held in the shared TransferFactory.browser field, so that
 * field must be set before createSession runs. The profile supplies the user, the password and the
 * explicit-SSL flag.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.S3Transfer;

public class HttpsTransferFactory implements SessionFactory
{
    public HttpsTransferFactory()
    {
    }

    public FileTransferSession createSession(SiteProfileNode siteProfileNode)
        throws AppletException
    {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        FtpBrowser browser = TransferFactory.browser;
        clientConfiguration.setSocketBufferSizeHints(browser.getSocketSendBufferSizeHint(), browser.getSocketReceiveBufferSizeHint());
        clientConfiguration.setMaxConnections(browser.getPortNumber());
        clientConfiguration.setMaxErrorRetry(browser.getLastError());
        // HTTPS is fixed here regardless of the profile.
        clientConfiguration.setProtocol(Protocol.HTTPS);

        return new S3Transfer(siteProfileNode.getUser(), siteProfileNode.getPassword(), clientConfiguration, siteProfileNode.isSslExplicit());
    }
}
