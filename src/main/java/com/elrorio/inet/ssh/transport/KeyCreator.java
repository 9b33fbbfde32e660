package com.elrorio.inet.ssh.transport;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/** Keys and IVs of RFC 4253 section 7.2; the shared secret K comes already encoded as an mpint. */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public byte[] createKey(char letter, byte[] sessionId, int length) {
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        digest.update((byte) letter);
        digest.update(sessionId);
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        key.writeBytes(digest.digest());
        while (key.size() < length) {
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(key.toByteArray());
            key.writeBytes(digest.digest());
        }
        byte[] result = new byte[length];
        System.arraycopy(key.toByteArray(), 0, result, 0, length);
        return result;
    }
}
