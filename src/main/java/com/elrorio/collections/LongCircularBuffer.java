/*
 * Keeps the most recent longs in a fixed-size array and overwrites the oldest once every slot is
 * filled. writeIndex is the next slot to write and full records the first wrap; add and advance
 * update them, while size, source and toString read them.
 */
package com.elrorio.collections;

import com.elrorio.util.ArrayUtils;

public class LongCircularBuffer {

    private final static String FULL_LABEL;
    private final static String WRITE_INDEX_LABEL;
    private final static String PREFIX;
    private final long[] values;
    private int writeIndex;
    private boolean full;

    /**
     * size is the capacity, the array length that capacity() later reports, not a count of stored
     * values.
     */
    public LongCircularBuffer(int size) {
        values = new long[size];
    }

    public void add(long i) {
        // With capacity 2, adding 5, 6 and 7 stores 7 in slot 0 and leaves writeIndex 1, full true
        // and size 2.
        values[writeIndex++] = i;
        advance();
    }

    public LongSource source() {
        // writeIndex and full are passed by value, so the source keeps the position current at
        // this call.
        return new LongCircularIterator(values, writeIndex, full);
    }

    public int capacity() {
        return values.length;
    }

    public int size() {
        return full ? values.length : writeIndex;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        // Resets only the counters; earlier values stay in the array, and in toString, until they
        // are overwritten.
        writeIndex = 0;
        full = false;
    }

    public String toString() {
        return PREFIX + ArrayUtils.hexString(values) + WRITE_INDEX_LABEL + writeIndex + FULL_LABEL + full
                + '}';
    }

    // Wraps the write position once the end is reached
    private void advance() {
        if(writeIndex >= values.length) {
            writeIndex = 0;
            full = true;
        }
    }

    static {
		// Each label comes from XOR-ing every character with a key chosen by its index modulo 5,
		// then interning it.
		char[] ba = "".toCharArray();
		for (int ka = 0, kl = ba.length; ka < kl; ka++) {
			int idx = ka % 5;
			int key;
			switch (idx) {
				case (0): key = 103; break;
				case (1): key = 68; break;
				case (2): key = 65; break;
				case (3): key = 52; break;
				case (4): key = 16; break;
				default: key = 0;
			}
			ba[ka] ^= (char)key;
		}
		FULL_LABEL = new String(ba).intern();
		char[] ia = "".toCharArray();
		for (int kb = 0, kl = ia.length; kb < kl; kb++) {
			int idx = kb % 5;
			int key;
			switch (idx) {
				case (0): key = 103; break;
				case (1): key = 68; break;
				case (2): key = 65; break;
				case (3): key = 52; break;
				case (4): key = 16; break;
				default: key = 0;
			}
			ia[kb] ^= (char)key;
		}
		WRITE_INDEX_LABEL = new String(ia).intern();
		char[] ua = "".toCharArray();
		for (int kc = 0, kl = ua.length; kc < kl; kc++) {
			int idx = kc % 5;
			int key;
			switch (idx) {
				case (0): key = 103; break;
				case (1): key = 68; break;
				case (2): key = 65; break;
				case (3): key = 52; break;
				case (4): key = 16; break;
				default: key = 0;
			}
			ua[kc] ^= (char)key;
		}
		PREFIX = new String(ua).intern();
	}
}
