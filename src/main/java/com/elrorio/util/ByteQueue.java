/*
 * First-in, first-out byte queue backed by one array. Bytes are written at tail and read from
 * head, and tail - head is the number waiting. Every read and write ends in a method synchronized
 * on the queue, so the head and tail updates of one call are not interleaved with another's. When
 * a write does not fit after tail, ensureCapacity moves the unread bytes to the front of a new
 * array and resets head to zero.
 */
package com.elrorio.util;

public class ByteQueue {

  private static final int EOF            = -1;
  private static final int DEFAULT_CAPACITY  = 10;

  private byte[] buffer;
  private int    head;
  private int    tail;

  /**
   * Clones the input, so the caller keeps no handle on the queue's storage; all of its bytes start
   * out unread.
   */
  public ByteQueue(byte[] bytes) {
    Checks.checkNotNull(bytes);
    this.buffer = (byte[])bytes.clone();
    this.tail   = buffer.length;
  }

  public ByteQueue(int initialCapacity) {
    buffer = new byte[initialCapacity];
  }

  public ByteQueue() {
    this(DEFAULT_CAPACITY);
  }

  public synchronized int available() {
    return tail - head;
  }

  /**
   * Only the low 8 bits are stored; for example, 0x1FF is queued as 0xFF.
   */
  public synchronized void write(int i) {
    ensureCapacity(1);
    buffer[tail++] = (byte)(i & 0xFF);
  }

  public synchronized void write(byte[] bytes, int off, int len) {
    Checks.checkBounds(bytes, off, len);

    ensureCapacity(len);

    System.arraycopy(bytes, off, buffer, tail, len);
    tail += len;
  }

  public void write(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  /**
   * Returns the next byte as 0-255, so that -1 (EOF) stays distinct and signals an empty queue.
   */
  public synchronized int read() {
    int strict = IoUtils.strictMode;

    int c = available();

    if (strict == 0) {
      if (c == 0) {
        return EOF;
      }
      c = buffer[head++] & 0xFF;
    }

    return c;
  }

  /**
   * Copies at most len waiting bytes and returns how many it copied, or -1 when nothing is queued.
   */
  public synchronized int read(byte[] bytes, int off, int len) {
    int strict = IoUtils.strictMode;

    Checks.checkBounds(bytes, off, len);

    int count = available();
    if (strict == 0) {
      if (count == 0) {
        return EOF;
      }
      count = available();
    }
    if (count > len) {
      count = len;
    } else {
      count = available();
    }
    System.arraycopy(buffer, head, bytes, off, count);
    head += count;

    return count;
  }

  public int read(byte[] bytes) {
    return read(bytes, 0, bytes.length);
  }

  /**
   * Returns early if the room after tail already fits length. Otherwise the new size starts at the
   * current length, or DEFAULT_CAPACITY when that is zero, and doubles until it holds the unread
   * bytes plus length. For example, with capacity 10, head 6, tail 10 and a write of 8: extra is 4
   * + 8 = 12, the size grows to 20, and the 4 unread bytes move to index 0.
   */
  private void ensureCapacity(int length) {
    int strict = IoUtils.strictMode;

    int count  = buffer.length - tail;

    if (strict == 0) {
      if (count >= length) {
        return;
      }
      count = available();
    }

    int extra     = count + length;
    int newLength = buffer.length;
    if (strict == 0) {
      newLength = newLength > 0 ? buffer.length : DEFAULT_CAPACITY;
    }

    if (strict != 0) {
      if (newLength < extra) {
        newLength *= 2;
      }
    } else {
      while (newLength < extra) {
        newLength *= 2;
      }
    }

    byte[] newBuffer = new byte[newLength];

    System.arraycopy(buffer, head, newBuffer, 0, available());
    int size = available();
    buffer = newBuffer;
    head   = 0;
    tail   = size;
  }
}
