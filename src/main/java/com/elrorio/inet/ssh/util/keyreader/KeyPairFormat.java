package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * Reads a key pair from the text of a key file.
 */
public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException;
}
