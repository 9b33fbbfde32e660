package com.elrorio.digest;

import com.elrorio.util.BigEndianConverter;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.Checks;

public final class Sha1Digest implements Hash {
    public static final int digestLength = 20;
    private static final ByteConverter intWriter = new BigEndianConverter();

    private Sha1State state;
    private Sha1Buffer buffer;

    public Sha1Digest(Sha1State state) {
        Checks.requireNonNull(state);
        this.state = state;
        buffer = new Sha1Buffer(this.state);
    }

    public Sha1Digest() {
        this(new Sha1Engine());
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
        intWriter.writeInt(state.getStateE(), digest, 16);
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
}
