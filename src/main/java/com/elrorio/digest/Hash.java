package com.elrorio.digest;

public interface Hash {
    int getDigestLength();

    void reset();

    void update(byte b);

    void update(byte[] data);

    void update(byte[] data, int offset, int length);

    byte[] digest();

    byte[] digest(byte[] data);

    byte[] digest(byte[] data, int offset, int length);
}
