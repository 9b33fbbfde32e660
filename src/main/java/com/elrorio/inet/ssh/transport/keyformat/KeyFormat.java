package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyFormat {

    public static int counter;

    protected final String algorithm;

    protected KeyFormat(String algorithm) {
        this.algorithm = algorithm;
    }

    public abstract PublicKey getKeyFrom(byte[] encodedKey) throws KeyFormatException;

    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    public abstract byte[] getSignatureFrom(byte[] encodedSignature) throws KeyFormatException;

    public abstract byte[] sign(byte[] message, PrivateKey key) throws KeyFormatException;

    public abstract void verifySignature(byte[] encodedSignature, byte[] message, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
