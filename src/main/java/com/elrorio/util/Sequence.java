/*
 * Hands out long values from start to end and back to start endlessly by wrapping a cyclic
 * BoundedCounter. next and previous each return the current value and then step, so the value
 * returned is the one before the move. Equality, hash and text all delegate to the counter, so two
 * sequences with the same bounds are equal whatever their positions.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * Cyclic sequence of long values backed by a bounded counter.
 * @see BoundedCounter
 */
public class Sequence implements Serializable {
	
	private BoundedCounter counter;

	public Sequence(long start, long end) {
		counter = new BoundedCounter(start, end, true);
	}

	public Sequence(Sequence other) {
		// The copy begins at start, not at the other sequence's position.
		this(other.start(), other.end());
	}

	public long start() {
		return counter.getStart();
	}

	public long end() {
		return counter.getEnd();
	}

	/**
	 * Example with start 1 and end 3: successive calls return 1, 2, 3, 1. Locking the Sequence
	 * keeps the read and the step together.
	 */
	public synchronized long next() {
		long current = counter.current();
		counter.advance();
		return current;
	}

	/**
	 * After next has returned 1, the position is 2, so previous returns 2 and moves back to 1.
	 */
	public synchronized long previous() {
		long current = counter.current();
		counter.retreat();
		return current;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Sequence sequence = (Sequence) o;

		return counter.equals(sequence.counter);
	}

	@Override
	public int hashCode() {
		return counter.hashCode();
	}

	@Override
	public String toString() {
		return counter.toString();
	}
}
