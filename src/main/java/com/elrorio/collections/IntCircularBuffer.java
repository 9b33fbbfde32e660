/*
 * Keeps the most recent ints in a fixed-size array and overwrites the oldest once every slot is
 * filled. writeIndex is the next slot to write and full records the first wrap; add and advance
 * update them, while size, source and toString read them.
 */
package com.elrorio.collections;

import com.elrorio.util.ArrayUtils;

public class IntCircularBuffer {
    private final int[] values;
    private int writeIndex;
    private boolean full;
    private static final String WRITE_INDEX_LABEL;
    private static final String PREFIX;
    private static final String FULL_LABEL;

    public IntCircularBuffer(int capacity) {
        values = new int[capacity];
    }

    public void add(int i) {
        // With capacity 2, adding 5, 6 and 7 stores 7 in slot 0 and leaves writeIndex 1, full true
        // and size 2.
        values[writeIndex++] = i;
        advance();
    }

    public IntSource source() {
        // writeIndex and full are passed by value, so the source keeps the position current at
        // this call.
        return new IntCircularIterator(values, writeIndex, full);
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
        if (writeIndex >= values.length) {
            writeIndex = 0;
            full = true;
        }
    }

    static {
		// Each label comes from XOR-ing every character with a key chosen by its index modulo 5,
		// then interning it.
		char[] oa = "".toCharArray();
		for (int ka = 0, kl = oa.length; ka < kl; ka++) {
			int idx = ka % 5;
			int key;
			switch (idx) {
				case (0): key = 9; break;
				case (1): key = 21; break;
				case (2): key = 46; break;
				case (3): key = 94; break;
				case (4): key = 83; break;
				default: key = 0;
			}
			oa[ka] ^= (char)key;
		}
		WRITE_INDEX_LABEL = new String(oa).intern();
		char[] fa = "".toCharArray();
		for (int kb = 0, kl = fa.length; kb < kl; kb++) {
			int idx = kb % 5;
			int key;
			switch (idx) {
				case (0): key = 9; break;
				case (1): key = 21; break;
				case (2): key = 46; break;
				case (3): key = 94; break;
				case (4): key = 83; break;
				default: key = 0;
			}
			fa[kb] ^= (char)key;
		}
		PREFIX = new String(fa).intern();
		char[] ma = "".toCharArray();
		for (int kc = 0, kl = ma.length; kc < kl; kc++) {
			int idx = kc % 5;
			int key;
			switch (idx) {
				case (0): key = 9; break;
				case (1): key = 21; break;
				case (2): key = 46; break;
				case (3): key = 94; break;
				case (4): key = 83; break;
				default: key = 0;
			}
			ma[kc] ^= (char)key;
		}
		FULL_LABEL = new String(ma).intern();
	}
}
