package com.elrorio.digest;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.Checks;
import com.elrorio.util.LittleEndianConverter;

public final class Md5Digest implements Hash {
    private static final int digestLength = 0x10;
    private static final ByteConverter intWriter = new LittleEndianConverter();

    private DigestState state;
    private Md5Buffer buffer;

    public Md5Digest(DigestState state) {
        Checks.requireNonNull(state);
        this.state = state;
        buffer = new Md5Buffer(this.state);
    }

    public Md5Digest() {
        this(new Md5State());
    }

    public int getDigestLength() {
        return digestLength;
    }

    public void reset() {
        buffer.reset();
        state.reset();
    }

    public void update(byte b) {
        buffer.update(b);
    }

    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    public void update(byte[] data, int offset, int length) {
        buffer.update(data, offset, length);
    }

    public byte[] digest() {
        buffer.finish();
        byte[] digest = new byte[digestLength];
        intWriter.writeInt(state.getStateA(), digest, 0);
        intWriter.writeInt(state.getStateB(), digest, 4);
        intWriter.writeInt(state.getStateC(), digest, 8);
        intWriter.writeInt(state.getStateD(), digest, 12);
        reset();
        return digest;
    }

    public byte[] digest(byte[] data) {
        return digest(data, 0, data.length);
    }

    public byte[] digest(byte[] data, int offset, int length) {
        update(data, offset, length);
        return digest();
    }

    public static int mode = 0;
}
