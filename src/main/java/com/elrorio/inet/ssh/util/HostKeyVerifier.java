package com.elrorio.inet.ssh.util;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Decides whether a server's host key is trusted; any exception refuses it.
 */
public interface HostKeyVerifier extends Serializable {

    void verify(InetAddress host, byte[] hostKey) throws Exception;
}
