package com.elrorio.digest;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.Checks;
import com.elrorio.util.LittleEndianConverter;

final class Md5Buffer {
    private static final int lengthOffset = DigestState.blockBytes - DigestState.lengthBytes;
    // A single 1 bit followed by zeros.
    private static final byte[] padding = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static final ByteConverter longWriter = new LittleEndianConverter();

    private DigestState state;

    private long byteCount;
    private byte[] block;
    private int blockPos;
    private int[] words;

    public Md5Buffer(DigestState state) {
        Checks.requireNonNull(state);
        this.state = state;
        block = new byte[DigestState.blockBytes];
        words = new int[DigestState.stateWords];
        reset();
    }

    public void reset() {
        byteCount = 0;
        blockPos = 0;
    }

    public void update(byte b) {
        block[blockPos] = b;
        blockPos++;
        byteCount += 1;
        if (blockPos < block.length) {
            return;
        }

        processBlock();
    }

    public void update(byte[] data, int offset, int length) {
        while (length != 0) {
            int toCopy = Math.min(block.length - blockPos, length);
            System.arraycopy(data, offset, block, blockPos, toCopy);
            blockPos += toCopy;
            byteCount += toCopy;
            offset += toCopy;
            length -= toCopy;
            if (blockPos >= block.length) {
                processBlock();
            }
        }
    }

    public void finish() {
        // Pad with a binary 1 (such that a single byte with 0x80
        // would be added).
        int toCopy = lengthOffset - blockPos;
        if (toCopy > 0) {
            System.arraycopy(padding, 0, block, blockPos, toCopy);
            long finalCount = byteCount << 3;
            longWriter.writeLong(finalCount, block, lengthOffset);
            processBlock();
            return;
        }

        toCopy = block.length - blockPos;

        System.arraycopy(padding, 0, block, blockPos, toCopy);
        processBlock();

        // lengthOffset (56) + 8 bytes of length = block size (64).
        System.arraycopy(padding, toCopy, block, 0, padding.length - toCopy);
        long finalCount = byteCount << 3;
        longWriter.writeLong(finalCount, block, lengthOffset);
        processBlock();
    }

    private void processBlock() {
        // Parse 16 4-byte groups into words.
        int offset = 0;
        int i = 0;
        while (i < words.length) {
            words[i] = longWriter.readInt(block, offset);
            i++;
            offset += 4;
        }

        state.processBlock(words);
        blockPos = 0;
    }
}
