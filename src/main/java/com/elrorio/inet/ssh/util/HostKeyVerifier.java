package com.elrorio.inet.ssh.util;

import java.io.Serializable;
import java.net.InetAddress;

/** Any exception refuses the host key. */
public interface HostKeyVerifier extends Serializable {

    void verify(InetAddress host, byte[] hostKey) throws Exception;
}
