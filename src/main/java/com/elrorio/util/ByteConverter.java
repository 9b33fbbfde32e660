package com.elrorio.util;

/**
 * This interface declares methods that can be used to convert between an array of bytes and any of the primitive
 * types: <code>boolean</code>, <code>char</code>, <code>float</code>, <code>double</code>, <code>short</code>,
 * <code>int</code> or <code>long</code>.
 *
 */
public interface ByteConverter {
    /**
     * Returns a boolean value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return boolean value
     */
    public boolean readBoolean(final byte[] b, final int offset);

    /**
     * Returns a char value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return char value
     */
    public char readChar(final byte[] b, final int offset);

    /**
     * Returns a short value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return short value
     */
    public short readShort(final byte[] b, final int offset);

    /**
     * Returns an int value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return int value
     */
    public int readInt(final byte[] b, final int offset);

    /**
     * Returns a long value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return long value
     */
    public long readLong(final byte[] b, final int offset);

    /**
     * Returns a float value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return float value
     */
    public float readFloat(final byte[] b, final int offset);

    /**
     * Returns a double value read from the specified byte array,
     * using the specified offset.
     * @param b byte array to read
     * @param offset offset to read from
     * @return double value
     */
    public double readDouble(final byte[] b, final int offset);

    /**
     * Writes the specified boolean to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v boolean value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeBoolean(final boolean v, final byte[] b, final int offset);

    /**
     * Writes the specified char to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v char value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeChar(final char v, final byte[] b, final int offset);

    /**
     * Writes the specified short to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v short value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeShort(final short v, final byte[] b, final int offset);

    /**
     * Writes the specified int to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v int value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeInt(final int v, final byte[] b, final int offset);

    /**
     * Writes the specified long to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v long value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeLong(final long v, final byte[] b, final int offset);

    /**
     * Writes the specified float to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v float value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeFloat(final float v, final byte[] b, final int offset);

    /**
     * Writes the specified double to the specified byte array,
     * starting at <code>offset</code>.  Returns the modified byte array.
     * @param v double value
     * @param b byte array to write to
     * @param offset offset to write to
     * @return modified byte array.
     */
    public byte[] writeDouble(final double v, final byte[] b, final int offset);
}
