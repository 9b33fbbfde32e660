package com.elrorio.ftpapplet;

import java.io.File;
import java.security.KeyStore;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.inet.ssh.util.SshParameters;

public class TransferFactory {
    static FtpBrowser browser;
    static KeyStore keyStore;
    static char[] keyStorePassword;
    static boolean retryEnabled = true;
    static boolean debugOutput;

    static void setKeyStore(KeyStore store, char[] password) {
        keyStore = store;
        keyStorePassword = password;
    }

    /** The session is not yet logged in. */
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
            if (site.isKeyEnabled() && site.getKeyPath() != null && site.getKeyPath().length() > 0) {
                return new SftpTransfer(new SshParameters(site.getHost(), site.getPort(), site.getUser(),
                        site.getKeyPassword(), new File(site.getKeyPath())));
            }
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
