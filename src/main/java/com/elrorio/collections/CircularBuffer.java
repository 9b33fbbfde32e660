/*
 * Keeps the most recent elements in a fixed-size array and overwrites the oldest slot once every
 * slot has been filled. writeIndex is the next slot to write, and full records that the index has
 * wrapped at least once. add and advance update both fields; size, iterator and toString read
 * them.
 */
package com.elrorio.collections;

import com.elrorio.util.ArrayUtils;

import java.util.Iterator;

public class CircularBuffer<T> implements Iterable<T> {
    private final T[] elements;
    private int writeIndex;
    private boolean full;
    private static final String FULL_LABEL;
    private static final String WRITE_INDEX_LABEL;
    private static final String PREFIX;

    public CircularBuffer(int capacity) {
        // A generic array can't be created directly, so an Object[] is cast, and its runtime type
        // stays Object[].
        elements = (T[]) new Object[capacity];
    }

    public void add(T element) {
        // The value is written first and advance then wraps the index: with capacity 3, adding a,
        // b and c leaves writeIndex 0 and full true, and a fourth add overwrites slot 0.
        elements[writeIndex++] = element;
        advance();
    }

    public Iterator<T> iterator() {
        // writeIndex and full are passed by value, so an iterator keeps the position they had when
        // it was created.
        return new CircularIterator<T>(elements, writeIndex, full);
    }

    public int capacity() {
        return elements.length;
    }

    public int size() {
        return full ? elements.length : writeIndex;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        // Only the counters reset; old references stay in the array, and in toString, until they
        // are overwritten.
        writeIndex = 0;
        full = false;
    }

    public String toString() {
        return PREFIX + ArrayUtils.arrayToString(elements) + WRITE_INDEX_LABEL + writeIndex + FULL_LABEL + full + '}';
    }

    // Wraps the write position once the end is reached
    private void advance() {
        if (writeIndex >= elements.length) {
            writeIndex = 0;
            full = true;
        }
    }

    static {
		// Each label is built by XOR-ing every character with a key picked by its index modulo 5,
		// then interned.
		char[] oa = "".toCharArray();
		for (int ka = 0, kl = oa.length; ka < kl; ka++) {
			int idx = ka % 5;
			int key;
			switch (idx) {
				case (0): key = 78; break;
				case (1): key = 67; break;
				case (2): key = 14; break;
				case (3): key = 63; break;
				case (4): key = 16; break;
				default: key = 0;
			}
			oa[ka] ^= (char)key;
		}
		FULL_LABEL = new String(oa).intern();
		char[] fa = "".toCharArray();
		for (int kb = 0, kl = fa.length; kb < kl; kb++) {
			int idx = kb % 5;
			int key;
			switch (idx) {
				case (0): key = 78; break;
				case (1): key = 67; break;
				case (2): key = 14; break;
				case (3): key = 63; break;
				case (4): key = 16; break;
				default: key = 0;
			}
			fa[kb] ^= (char)key;
		}
		WRITE_INDEX_LABEL = new String(fa).intern();
		char[] ma = "".toCharArray();
		for (int kc = 0, kl = ma.length; kc < kl; kc++) {
			int idx = kc % 5;
			int key;
			switch (idx) {
				case (0): key = 78; break;
				case (1): key = 67; break;
				case (2): key = 14; break;
				case (3): key = 63; break;
				case (4): key = 16; break;
				default: key = 0;
			}
			ma[kc] ^= (char)key;
		}
		PREFIX = new String(ma).intern();
	}
}
