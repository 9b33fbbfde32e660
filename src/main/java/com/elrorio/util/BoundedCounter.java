/*
 * Tracks a long position between start and end, both inclusive, and moves it one step at a time
 * forward or back. In cyclic mode the position wraps past either bound; otherwise a step past a
 * bound goes to Checks.requireState with hasMore or hasPrevious returning false. The methods that
 * read or move the position are synchronized, so on one instance a check and the step that follows
 * it do not interleave with another thread's calls. equals and hashCode look only at the bounds.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * Basic counter functionality
 */
public class BoundedCounter implements Serializable {

	private long start;
	private long end;
	private long current;
	private boolean cyclic;

	// encoded message and description texts
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * Each char is XORed with one of five keys picked by its index modulo 5, so index 7 uses the
	 * third key; the result is interned.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public BoundedCounter(long start, long end, boolean cyclic) {
		Checks.requireOrder(end, start, STRINGS[5]);
		this.start = start;
		this.end = end;
		// reset puts the position at start; it runs before cyclic is assigned, which reset does
		// not read.
		reset();
		this.cyclic = cyclic;
	}

	public BoundedCounter(BoundedCounter other) {
		// Copies the bounds and the mode but not the position, so the copy starts at start.
		this(other.start, other.end, other.cyclic);
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public synchronized long current() {
		return current;
	}

	public synchronized boolean hasMore() {
		return cyclic || current != end;
	}

	public synchronized boolean hasPrevious() {
		return cyclic || current != start;
	}

	public synchronized void advance() {
		Checks.requireState(hasMore(), STRINGS[0]);
		current++;
		// Wrap example: with start 1, end 3 and cyclic, advancing from 3 gives 4, which equals end
		// + 1, so the position becomes 1.
		if (cyclic && current == end + 1) {
			current = start;
		}
	}

	public synchronized void retreat() {
		Checks.requireState(hasPrevious(), STRINGS[6]);
		current--;
		// Mirror of advance: with start 1 and end 3, retreating from 1 gives 0, so the position
		// becomes 3.
		if (cyclic && current == start - 1) {
			current = end;
		}
	}

	public synchronized void reset() {
		current = start;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoundedCounter that = (BoundedCounter) o;

		// Ignores current and cyclic, so counters at different positions compare equal; hashCode
		// uses the same two fields to stay consistent.
		return start == that.start && end == that.end;
	}

	@Override
	public int hashCode() {
		int result = (int) (start ^ (start >>> 32));
		result = 29 * result + (int) (end ^ (end >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return STRINGS[2] + start +
			STRINGS[4] + end +
			STRINGS[3] + current +
			STRINGS[1] + cyclic +
		'}';
	}
}
