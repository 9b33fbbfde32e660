/*
 * Plain control-connection strategy. createSocket builds a connection and copies the session's
 * command timeout and session-reuse flag onto it. configure logs in with the user name, sends the
 * password only when the server asks for it, and sends the account if one is given.
 */
package com.elrorio.inet.transfer;

import com.elrorio.net.endpoint.HostPort;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

class BaseStrategy implements SocketStrategy {

    @Override
    public void configure(FtpConnection connection, String user, String password, String account) throws ListingException {
        // A reply code of 331 leads to sending the password, while 230 or exactly 300 skips it.
        if (connection.sendUser(user).getCode() > 300) {
            connection.sendPassword(password);
        }
        if (account != null) {
            connection.sendAccount(account);
        }
    }

    @Override
    public FtpConnection createSocket(SecureFtpClient    session, HostPort serverAddress, SSLContext verifier, String[] cypherSuites, Logger2 logger) throws ListingException {
        FtpConnection result = FtpConnection.create(session, serverAddress, verifier, cypherSuites, logger);
        result.setCommandTimeout(session.getCommandTimeout());
        result.setSessionReuse(session.getSessionReuse());
        return result;
    }
}
