/*
 * Pairs how a control connection is created with how login is done over it. This lets plain,
 * explicit-security and implicit-connection variants be swapped.
 */
package com.elrorio.inet.transfer;

import com.elrorio.net.endpoint.HostPort;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

public interface SocketStrategy {

    void configure(FtpConnection connection, String user, String password, String account) throws ListingException;

    FtpConnection createSocket(SecureFtpClient session, HostPort serverAddress, SSLContext verifier, String[] cypherSuites, Logger2 logger) throws ListingException;

}
