/*
 * Holds a fixed amount and TimeUnit, converts them through TimeUnit, sleeps for them, and orders
 * timeouts by their length in nanoseconds. The minutes, hours and days factories store seconds, so
 * minutes(2) equals seconds(120). equals compares amount and unit literally, so millis(1000) and
 * seconds(1) compare as 0 yet are not equal.
 */
package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * Timeout of a fixed length in given time units, comparable by its length in nanoseconds
 */
public class Timeout implements Comparable<Timeout> {

	public final long amount;
	public final TimeUnit unit;

	// encoded description texts
	private static final String[] STRINGS = {
		decode(""),
		decode("")
	};

	/**
	 * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 93;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static Timeout nanos(long amount) {
		return new Timeout(amount, TimeUnit.NANOSECONDS);
	}

	public static Timeout micros(long amount) {
		return new Timeout(amount, TimeUnit.MICROSECONDS);
	}

	public static Timeout millis(long amount) {
		return new Timeout(amount, TimeUnit.MILLISECONDS);
	}

	public static Timeout seconds(long amount) {
		return new Timeout(amount, TimeUnit.SECONDS);
	}

	public static Timeout minutes(long amount) {
		return new Timeout(amount * 60, TimeUnit.SECONDS);
	}

	public static Timeout hours(long amount) {
		return new Timeout(amount * 60 * 60, TimeUnit.SECONDS);
	}

	public static Timeout days(long amount) {
		// Stored as seconds: days(1) becomes 86400 seconds.
		return new Timeout(amount * 60 * 60 * 24, TimeUnit.SECONDS);
	}

	public Timeout(long amount, TimeUnit unit) {
		this.amount = amount;
		Checks.requireNonNull(unit);
		this.unit = unit;
	}

	/**
	 * TimeUnit conversions saturate at Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping when
	 * the result does not fit.
	 */
	public long toNanos() {
		return unit.toNanos(amount);
	}

	public long toMicros() {
		return unit.toMicros(amount);
	}

	public long toMillis() {
		return unit.toMillis(amount);
	}

	public long toSeconds() {
		return unit.toSeconds(amount);
	}

	public void sleep() throws InterruptedException {
		// TimeUnit.sleep returns at once for an amount of zero or less.
		unit.sleep(amount);
	}

	@Override
	public int compareTo(Timeout timeout) {
		// Because conversion saturates, very long timeouts can compare as 0: days(200000) and
		// days(300000) both convert to Long.MAX_VALUE nanoseconds.
		long thisNanos = toNanos();
		long otherNanos = timeout.toNanos();
		if (thisNanos < otherNanos) {
			return -1;
		}
		//noinspection SimplifiableIfStatement
		if (thisNanos == otherNanos) {
			return 0;
		}
		return 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Timeout timeout = (Timeout) o;

		return amount == timeout.amount && unit == timeout.unit;

	}

	@Override
	public int hashCode() {
		// Built from the amount's bits and the unit, the same fields equals uses.
		int result = (int) (amount ^ (amount >>> 32));
		result = 31 * result + unit.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return STRINGS[1] + amount +
			STRINGS[0] + unit +
		'}';
	}
}
