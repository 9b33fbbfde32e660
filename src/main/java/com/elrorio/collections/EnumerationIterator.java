/*
 * Adapts an Enumeration to the Iterator interface: hasNext and next forward to hasMoreElements and
 * nextElement, and removal is refused.
 */
package com.elrorio.collections;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {
    private final Enumeration<T> enumeration;
    private static final String REMOVE_MESSAGE;

    public static <T> Iterator<T> of(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    public T next() {
        return enumeration.nextElement();
    }

    public void remove() {
        // Enumeration offers no way to delete an element, so remove always throws.
        throw new UnsupportedOperationException(REMOVE_MESSAGE);
    }

    static {
		// The message is built by XOR-ing each character with a key picked by its index modulo 5.
		char[] pa = "".toCharArray();
		for (int ka = 0, kl = pa.length; ka < kl; ka++) {
			int idx = ka % 5;
			int key;
			switch (idx) {
				case (0): key = 112; break;
				case (1): key = 57; break;
				case (2): key = 102; break;
				case (3): key = 100; break;
				case (4): key = 22; break;
				default: key = 0;
			}
			pa[ka] ^= (char)key;
		}
		REMOVE_MESSAGE = new String(pa).intern();
	}
}
