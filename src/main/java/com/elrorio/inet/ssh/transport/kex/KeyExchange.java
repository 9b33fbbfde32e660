package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {

    protected final Transport transport;
    protected final String algorithm;

    protected KeyExchange(String algorithm, Transport transport) {
        Checks.checkNotNull((Object) algorithm);
        Checks.checkNotNull(transport);
        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Performs the key exchange from the client side.
     *
     * @param verifyServerSignature <code>true</code> if the signature of the exchanged server hash must be verified
     */
    abstract public KeyCreator runClient(boolean verifyServerSignature, KeyFormat keyFormat) throws IOException;

    /**
     * Performs the key exchange from the server side.
     *
     * @param hostKey the local host key
     */
    abstract public KeyCreator runServer(KeyPair hostKey, KeyFormat keyFormat) throws IOException;

    public static boolean guardFlag;
}
