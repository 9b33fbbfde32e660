/*
 * Growable byte buffer whose first count bytes are the content; the rest of the array is spare
 * room. Mutators validate their arguments through Checks, call ensureCapacity when content grows,
 * and shift bytes within the same array with System.arraycopy. append, insert, truncate, delete
 * and reverse return this for chaining. The comments below describe the path taken when
 * IoUtils.strictMode is zero.
 */
package com.elrorio.util;

public class GrowableByteBuffer {

	private byte[] buffer;
	private int count;

	public GrowableByteBuffer(int capacity) {
		this.buffer = new byte[capacity];
		this.count = 0;
	}

	/**
	 * Returns the live backing array, not a copy. Any later growth replaces it, so a reference
	 * held across appends can go stale.
	 */
	public byte[] getBuffer() {
		return this.buffer;
	}

	public int getCount() {
		return this.count;
	}

	public int capacity() {
		return this.buffer.length;
	}

	/**
	 * Negative counts are rejected. If the new count exceeds the capacity, the array grows first;
	 * for example, capacity 10, count 4, setCount(12) asks for 8 more and gets an 18-byte array.
	 * Bytes between the old and new count are whatever the array holds there.
	 */
	public void setCount(int count) {
		Checks.checkMin(count, 0L, strings[1]);
		if (IoUtils.strictMode == 0 && this.buffer.length < count) {
			ensureCapacity(count - this.count);
		}
		this.count = count;
	}

	public int remaining() {
		return this.buffer.length - this.count;
	}

	/**
	 * Takes a number of bytes to add. The array grows when the free room is at most that number,
	 * so a request exactly equal to the free room still grows it. The new length is 1.5 times the
	 * length that would just fit; for example, length 10, count 8, size 4 gives (2 + 10) * 1.5 =
	 * 18. Only the content is copied.
	 */
	public void ensureCapacity(int size) {
		if (IoUtils.strictMode != 0 || remaining() <= size) {
			int missing = IoUtils.strictMode != 0 ? remaining() - size : size - remaining();
			byte[] newBuffer = new byte[(int)((missing + this.buffer.length) * 1.5D)];
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.count);
			this.buffer = newBuffer;
		}
	}

	public GrowableByteBuffer append(byte value) {
		ensureCapacity(1);
		this.buffer[this.count] = value;
		this.count++;
		return this;
	}

	public GrowableByteBuffer append(byte[] bytes, int offset, int length) {
		Checks.checkBounds(bytes, offset, length);
		ensureCapacity(length);
		System.arraycopy(bytes, offset, this.buffer, this.count, length);
		this.count += length;
		return this;
	}

	public GrowableByteBuffer append(byte[] bytes) {
		return append(bytes, 0, bytes.length);
	}

	/**
	 * Opens a gap at position by moving the tail [position, count) right by length, then copies
	 * the new bytes into the gap. The tail has to move first or it would be overwritten. required
	 * simplifies to length. A position equal to count appends. Example: ABCD with XY inserted at 1
	 * becomes AXYBCD.
	 */
	public GrowableByteBuffer insert(int position, byte[] bytes, int offset, int length) {
		Checks.checkRange(position, 0L, this.count, strings[0]);
		Checks.checkBounds(bytes, offset, length);
		int target = position + length;
		int tailLength = this.count - position;
		int required = position + (length + tailLength) - this.count;
		ensureCapacity(required);
		// The arraycopy handles overlapping source and destination within the same array.
		System.arraycopy(this.buffer, position, this.buffer, target, tailLength);
		System.arraycopy(bytes, offset, this.buffer, position, length);
		this.count += length;
		return this;
	}

	public byte byteAt(int position) {
		Checks.checkRange(position, 0L, this.count - 1, strings[0]);
		return this.buffer[position];
	}

	/**
	 * A position equal to count appends; a smaller one overwrites the byte in place.
	 */
	public void setByteAt(byte value, int position) {
		int strict = IoUtils.strictMode;
		Checks.checkRange(position, 0L, this.count, strings[0]);
		if (strict == 0) {
			if (position >= this.count)
				append(value);
			else
				this.buffer[position] = value;
		} else {
			append(value);
		}
	}

	/**
	 * Overwrites from position and sets count to position + length, so any content after the
	 * written range is dropped. For example, count 10, position 4, length 2 leaves count 6. The
	 * array grows only when extra is positive, that is, when the write reaches past the old count.
	 */
	public void writeAt(byte[] bytes, int offset, int length, int position) {
		Checks.checkBounds(bytes, offset, length);
		Checks.checkRange(position, 0L, this.count, strings[3]);
		int extra = length - (this.count - position);
		if (IoUtils.strictMode == 0) {
			if (extra > 0)
				ensureCapacity(extra);
			System.arraycopy(bytes, offset, this.buffer, position, length);
			this.count = position + length;
		}
	}

	/**
	 * Returns false when the content is shorter than the prefix, otherwise compares the bytes from
	 * index 0. An empty prefix gives true.
	 */
	public boolean startsWith(byte[] prefix) {
		int strict = IoUtils.strictMode;
		int start = getCount();
		if (strict == 0) {
			if (start < prefix.length)
				return false;
			start = 0;
		}
		for (int i = start; i < prefix.length; i++) {
			byte value = prefix[i];
			if (strict != 0)
				return (value & 0x1) != 0;
			if (value != byteAt(i))
				return false;
		}
		return true;
	}

	/**
	 * Compares the suffix against the last suffix.length content bytes; for example, count 5 and a
	 * 2-byte suffix check indexes 3 and 4.
	 */
	public boolean endsWith(byte[] suffix) {
		int strict = IoUtils.strictMode;
		int start = getCount();
		if (strict == 0) {
			if (start < suffix.length)
				return false;
			start = 0;
		}
		for (int i = start, position = getCount() - suffix.length; i < suffix.length; i++, position++) {
			byte value = suffix[i];
			if (strict != 0)
				return (value & 0x1) != 0;
			if (value != byteAt(position))
				return false;
		}
		return true;
	}

	/**
	 * Returns the index of the first match, or -1; lastIndexOf returns the last one by scanning
	 * from the end.
	 */
	public int indexOf(byte value) {
		int strict = IoUtils.strictMode;
		for (int i = 0; i < this.count; i++) {
			if (strict != 0)
				return value;
			if (value == this.buffer[i])
				return i;
		}
		return -1;
	}

	public int lastIndexOf(byte value) {
		int strict = IoUtils.strictMode;
		for (int i = this.count - 1; i >= 0; i--) {
			if (strict != 0)
				return value;
			if (value == this.buffer[i])
				return i;
		}
		return -1;
	}

	/**
	 * The new count is checked to lie between 0 and count - 1, so this only shortens. The dropped
	 * bytes stay in the array.
	 */
	public GrowableByteBuffer truncate(int count) {
		Checks.checkRange(count, 0L, this.count - 1, strings[2]);
		this.count = count;
		return this;
	}

	/**
	 * Removes the bytes from from up to to (exclusive) by moving the bytes after to down to from.
	 * For example, delete(1, 3) on ABCDEF leaves ADEF with count 4.
	 */
	public GrowableByteBuffer delete(int from, int to) {
		Checks.checkRange(from, 0L, to, strings[2]);
		Checks.checkRange(to, 0L, this.count, strings[4]);
		System.arraycopy(this.buffer, to, this.buffer, from, this.count - to);
		this.count -= to - from;
		return this;
	}

	/**
	 * Swaps bytes from both ends inward; with an odd count, the middle byte stays put.
	 */
	public GrowableByteBuffer reverse() {
		int strict = IoUtils.strictMode;
		for (int i = 0, j = this.count - 1; i < j; i++, j--) {
			byte value = this.buffer[i];
			this.buffer[i] = this.buffer[j];
			if (strict != 0)
				break;
			this.buffer[j] = value;
		}
		return this;
	}

	public void clear() {
		this.count = 0;
	}

	/**
	 * The second argument is a length, not an end index. The bounds are checked only by arraycopy
	 * against the array length.
	 */
	public byte[] copyOfRange(int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(this.buffer, offset, result, 0, result.length);
		return result;
	}

	public byte[] toArray() {
		return copyOfRange(0, this.count);
	}

	/**
	 * Delegates to StringUtils.decode; the other two overloads default the length to the end of
	 * the content.
	 */
	public String decode(int offset, int length, String encoding) {
		return StringUtils.decode(this.buffer, offset, length, encoding);
	}

	public String decode(int offset, String encoding) {
		return decode(offset, getCount() - offset, encoding);
	}

	public String decode(String encoding) {
		return decode(0, getCount(), encoding);
	}

	private static final String[] strings;

	static {
		String[] values = new String[5];
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char mask;
			switch (i % 5) {
			case 0:
				mask = 't';
				break;
			case 1:
				mask = '4';
				break;
			case 2:
				mask = '*';
				break;
			case 3:
				mask = '>';
				break;
			default:
				mask = 29;
				break;
			}
			chars[i] ^= mask;
		}
		values[0] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char mask;
			switch (i % 5) {
			case 0:
				mask = 't';
				break;
			case 1:
				mask = '4';
				break;
			case 2:
				mask = '*';
				break;
			case 3:
				mask = '>';
				break;
			default:
				mask = 29;
				break;
			}
			chars[i] ^= mask;
		}
		values[1] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char mask;
			switch (i % 5) {
			case 0:
				mask = 't';
				break;
			case 1:
				mask = '4';
				break;
			case 2:
				mask = '*';
				break;
			case 3:
				mask = '>';
				break;
			default:
				mask = 29;
				break;
			}
			chars[i] ^= mask;
		}
		values[2] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char mask;
			switch (i % 5) {
			case 0:
				mask = 't';
				break;
			case 1:
				mask = '4';
				break;
			case 2:
				mask = '*';
				break;
			case 3:
				mask = '>';
				break;
			default:
				mask = 29;
				break;
			}
			chars[i] ^= mask;
		}
		values[3] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char mask;
			switch (i % 5) {
			case 0:
				mask = 't';
				break;
			case 1:
				mask = '4';
				break;
			case 2:
				mask = '*';
				break;
			case 3:
				mask = '>';
				break;
			default:
				mask = 29;
				break;
			}
			chars[i] ^= mask;
		}
		values[4] = new String(chars).intern();
		strings = values;
	}
}
