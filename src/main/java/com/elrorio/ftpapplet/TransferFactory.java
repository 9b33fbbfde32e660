package com.elrorio.ftpapplet;

import java.security.KeyStore;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.filetransfer.SftpTransfer;

/**
 * The one static holder of the running browser and of the client certificate, and the maker of the
 * session for a site's protocol (FTP, FTPS explicit or implicit, SFTP, WebDAV over HTTP or HTTPS,
 * Amazon S3 over HTTP or HTTPS).
 */
public class TransferFactory {
    static FtpBrowser browser;
    static KeyStore keyStore;
    static char[] keyStorePassword;
    /** The browser's retry and debug-output settings, handed on by the transfers. */
    static boolean retryEnabled = true;
    static boolean debugOutput;

    /** The client-certificate keystore the FTPS and WebDAV sessions made from now on present. */
    static void setKeyStore(KeyStore store, char[] password) {
        keyStore = store;
        keyStorePassword = password;
    }

    /** A session for the site's protocol, with its host, user, password and port, not yet logged in. */
    static FileTransferSession createTransfer(SiteProfileNode site) throws Exception {
        String password = SessionToken.getToken() != null ? SessionToken.getToken() : site.getPassword();
        String protocol = site.getProtocol();
        if (protocol.equals("FTP")) {
            return new FtpTransfer(site.getHost(), site.getUser(), password, site.getPort());
        }
        if (protocol.equals("FTPS")) {
            if (SecurityMode.fromName(site.getSecurityMode()) == SecurityMode.IMPLICIT) {
                return new FtpsImplicitTransfer(site.getHost(), site.getUser(), password, site.getPort());
            }
            return new FtpsTransferFactory().createSession(site);
        }
        if (protocol.equals("SFTP")) {
            return new SftpTransfer(site.getHost(), site.getUser(), password, site.getPort());
        }
        if (protocol.equals("WEBDAV") || protocol.equals("WEBDAVS")) {
            return new WebDavTransferFactory().createSession(site);
        }
        if (protocol.equals("S3")) {
            return new AwsTransferFactory().createSession(site);
        }
        if (protocol.equals("S3S")) {
            return new HttpsTransferFactory().createSession(site);
        }
        throw new FileTransferException(browser.translateMessage("login.protocol") + " " + protocol);
    }
}
