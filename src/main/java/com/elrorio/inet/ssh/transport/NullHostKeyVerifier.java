package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

public class NullHostKeyVerifier implements HostKeyVerifier {

    public void verify(InetAddress host, byte[] hostKey) {
    }
}
