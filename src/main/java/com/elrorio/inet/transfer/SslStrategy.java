/*
 * Implicit-security variant. createSocket opens the connection with FtpConnection.createImplicit
 * and copies only the command timeout, not the session-reuse flag. configure sends no auth
 * request; it asks the listener whether a secure connection is allowed, logs in, then tries to set
 * protection level 'P'.
 */
package com.elrorio.inet.transfer;

import com.elrorio.net.endpoint.HostPort;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

class SslStrategy extends BaseStrategy {

    private static final String errorMessage;

    static {
        errorMessage = "The secure connection was not allowed";
    }

    @Override
    public void configure(FtpConnection connection, String user, String password, String account) throws ListingException {
        boolean success = false;
        TransferEventListener connectListener = connection.getListener();
        // Without a listener, the connection is treated as allowed.
        if (connectListener == null) {
            success = true;
        } else {
            success = connection.getListener().allowSecure();
        }
        if(success) {
            super.configure(connection, user, password, account);
            // Unlike the explicit strategies, a failure in prepareProtection or in setting 'P' has
            // no fallback to 'C'. Login still counts as complete.
            try {
                connection.prepareProtection();
                connection.sendProtectionLevel('P');
            }
            catch(ListingException ee) {
                // a refused protection level is ignored
            }
        }
        else {
            throw new ListingException(errorMessage);
        }
    }

    @Override
    public FtpConnection createSocket(SecureFtpClient session, HostPort serverAddress, SSLContext verifier, String[] cypherSuites, Logger2 logger) throws ListingException {
        FtpConnection result = FtpConnection.createImplicit(session, serverAddress, verifier, cypherSuites, logger);
        result.setCommandTimeout(session.getCommandTimeout());
        return result;
    }

}
