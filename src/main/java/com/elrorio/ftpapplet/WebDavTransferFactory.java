/*
 * Creates WebDAV sessions from a site profile's host, user and password. It then applies the key
 * store and password that KeyStoreLoader stored in TransferFactory, if any, along with the
 * browser's debug setting.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.WebDavFileTransfer;

public class WebDavTransferFactory implements SessionFactory {

    @Override
    public FileTransferSession createSession(SiteProfileNode profile) throws AppletException {
        WebDavFileTransfer result;
        try {
            result = new WebDavFileTransfer(profile.getHost(), profile.getUser(), profile.getPassword());
            configure(result);
        } catch (Exception e) {
            // Any failure in construction or setup is wrapped in AppletException, so callers
            // handle one checked type.
            throw new AppletException(e);
        } 
        return result;
    }

    private void configure(WebDavFileTransfer webdav) throws Exception {
        applyProxy(webdav);
        webdav.setDebug(TransferFactory.browser.isDebug());
    }

    private void applyProxy(WebDavFileTransfer webdav) throws FileTransferException {
        if (TransferFactory.keyStore != null) {
            webdav.setKeyStore(TransferFactory.keyStore, new String(TransferFactory.keyStorePassword));
        }
    }
}
