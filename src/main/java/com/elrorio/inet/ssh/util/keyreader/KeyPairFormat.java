package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException;
}
