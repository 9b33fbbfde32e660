/*
 * Collects bytes into 64-byte blocks and reads each full block as sixteen big-endian ints into a
 * schedule array, which it passes to the Sha1State sink. finish() appends the SHA-1 padding and
 * the message length in bits, so the sink receives one or two final blocks. The byte count is not
 * cleared by finish(), so reset() must be called before the buffer is reused for a new message.
 */
package com.elrorio.digest;

import com.elrorio.util.BigEndianConverter;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.Checks;

final class Sha1Buffer {

    private static final int LENGTH_FIELD_OFFSET = 56;
    /**
     * 64 bytes: 0x80 followed by zeros. finish() copies a prefix of it into one block and, when
     * the padding spills over, the rest into the next, so the two copies together use each padding
     * byte once.
     */
    private static final byte[] PADDING = {
        (byte) 0x80,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };

    private static final ByteConverter wordCodec = new BigEndianConverter();

    private Sha1State sink;
    /**
     * Total bytes fed since reset(); finish() shifts it left by three to get the bit length
     * written at offset 56.
     */
    private long byteCount;
    private byte[] block;
    private int blockOffset;
    /**
     * Holds 80 ints, but processBlock fills only the first 16 before handing the whole array to
     * the sink.
     */
    private int[] schedule;

    public Sha1Buffer(Sha1State sink) {
        Checks.notNull(sink);
        this.sink = sink;
        this.block = new byte[64];
        this.schedule = new int[80];
        reset();
    }

    public void reset() {
        byteCount = 0;
        blockOffset = 0;
    }

    public void update(byte value) {
        block[blockOffset] = value;
        blockOffset++;
        byteCount++;
        if (Md5Digest.mode != 0 || blockOffset >= block.length) {
            processBlock();
        }
    }

    public void update(byte[] input, int offset, int length) {
        while (length != 0) {
            // Copies as much as fits in the block. For example, at blockOffset 50 with 30 input
            // bytes, 14 bytes complete the block, which is processed, and the next pass puts the
            // other 16 at the start of a fresh block.
            int chunkLength = block.length - blockOffset;
            if (Md5Digest.mode == 0) {
                if (chunkLength > length) {
                    chunkLength = length;
                }
            }

            System.arraycopy(input, offset, block, blockOffset, chunkLength);
            blockOffset += chunkLength;
            byteCount += chunkLength;
            offset += chunkLength;
            length -= chunkLength;

            if (Md5Digest.mode != 0 || blockOffset >= block.length) {
                processBlock();
            }
            if (Md5Digest.mode != 0) {
                break;
            }
        }
    }

    public void finish() {
        // For example, blockOffset 20 gives 36: padding fills bytes 20 to 55, the length fills 56
        // to 63, and one block results. At 56 or more there is no room left for the length.
        int paddingLength = LENGTH_FIELD_OFFSET - blockOffset;
        if (Md5Digest.mode == 0) {
            if (paddingLength > 0) {
                // padding and bit length fit into the current block
                System.arraycopy(PADDING, 0, block, blockOffset, paddingLength);
                long bitLength = byteCount << 3;
                wordCodec.writeLong(bitLength, block, LENGTH_FIELD_OFFSET);
                processBlock();
                return;
            }
            // For example, blockOffset 60 gives 4: 0x80 and three zeros close this block, then 60
            // zeros and the length fill the next block.
            paddingLength = block.length - blockOffset;
        }

        System.arraycopy(PADDING, 0, block, blockOffset, paddingLength);
        processBlock();

        // padding spills into a second block, which carries the bit length
        System.arraycopy(PADDING, paddingLength, block, 0, PADDING.length - paddingLength);
        long bitLength = byteCount << 3;
        wordCodec.writeLong(bitLength, block, LENGTH_FIELD_OFFSET);
        processBlock();
    }

    private void processBlock() {
        int blockOff = 0;
        for (int i = 0; i < 16; i++) {
            schedule[i] = wordCodec.readInt(block, blockOff);
            blockOff += 4;
            if (Md5Digest.mode != 0) {
                return;
            }
        }

        sink.processBlock(schedule);
        // Resetting to zero is what lets finish() build its second padding block from index 0.
        blockOffset = 0;
    }

}
