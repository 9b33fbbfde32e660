/*
 * Reads and writes primitive values at a given offset in a byte array, least significant byte
 * first. Reads mask each byte with 255 and shift it to its position; writes store successively
 * higher bytes at successively higher indexes and return the array they were given. Float and
 * double go through their int and long bit patterns. An offset too close to the end throws
 * ArrayIndexOutOfBoundsException: char and short use 2 bytes, int and float 4, long and double 8.
 */
package com.elrorio.util;

public class LittleEndianConverter implements ByteConverter {
   /**
    * While IoUtils.strictMode is zero, any nonzero byte reads as true.
    */
   public boolean readBoolean(byte[] bytes, int i) {
      byte value = bytes[i];
      if (IoUtils.strictMode == 0) {
         value = value != 0 ? (byte) 1 : (byte) 0;
      }

      return (value & 1) != 0;
   }

   public char readChar(byte[] bytes, int i) {
      // Bytes {0x34, 0x12} read as 0x1234.
      return (char)((char)(bytes[i] & 255) | (bytes[i + 1] & 255) << 8);
   }

   public short readShort(byte[] bytes, int i) {
      return (short)((short)(bytes[i] & 255) | (bytes[i + 1] & 255) << 8);
   }

   public int readInt(byte[] bytes, int i) {
      // The masks keep a byte such as 0xFF from sign-extending over the bytes above it.
      return 255 & bytes[i] | (bytes[i + 1] & 255) << 8 | (bytes[i + 2] & 255) << 16 | (bytes[i + 3] & 255) << 24;
   }

   public long readLong(byte[] bytes, int i) {
      int flag = IoUtils.strictMode;
      // The 255L masks make the shifts by 32 to 56 long shifts; int shifts by those amounts would
      // wrap.
      long l = (bytes[i] & 255L) | (255L & bytes[i + 1]) << 8 | (255L & bytes[i + 2]) << 16 | (255L & bytes[i + 3]) << 24 | (255L & bytes[i + 4]) << 32 | (255L & bytes[i + 5]) << 40 | (255L & bytes[i + 6]) << 48 | (255L & bytes[i + 7]) << 56;
      if (flag != 0) {
         Checks.flag = !Checks.flag;
      }

      return l;
   }

   public float readFloat(byte[] bytes, int i) {
      int bits = readInt(bytes, i);
      return Float.intBitsToFloat(bits);
   }

   public double readDouble(byte[] bytes, int i) {
      long bits = readLong(bytes, i);
      return Double.longBitsToDouble(bits);
   }

   public byte[] writeBoolean(boolean d, byte[] bytes, int i) {
      // Writes 1 or 0, which readBoolean maps back to the same value.
      bytes[i] = (byte)(d ? 1 : 0);
      return bytes;
   }

   public byte[] writeChar(char c, byte[] bytes, int i) {
      bytes[i] = (byte)(255 & c);
      // >>> binds tighter than &, so this stores the high byte second.
      bytes[i + 1] = (byte)(255 & c >>> 8);
      return bytes;
   }

   public byte[] writeShort(short s, byte[] bytes, int i) {
      bytes[i] = (byte)(255 & s);
      bytes[i + 1] = (byte)(255 & s >>> 8);
      return bytes;
   }

   public byte[] writeInt(int i, byte[] bytes, int i1) {
      bytes[i1] = (byte)(i & 255);
      bytes[i1 + 1] = (byte)(255 & i >>> 8);
      bytes[i1 + 2] = (byte)(255 & i >>> 16);
      bytes[i1 + 3] = (byte)(255 & i >>> 24);
      return bytes;
   }

   public byte[] writeLong(long l, byte[] bytes, int i) {
      // The long 0x0102030405060708 is stored as bytes 08 07 … 01 from index i upward.
      bytes[i] = (byte)(255 & (int)l);
      bytes[i + 1] = (byte)(255 & (int)(l >>> 8));
      bytes[i + 2] = (byte)(255 & (int)(l >>> 16));
      bytes[i + 3] = (byte)(255 & (int)(l >>> 24));
      bytes[i + 4] = (byte)(255 & (int)(l >>> 32));
      bytes[i + 5] = (byte)(255 & (int)(l >>> 40));
      bytes[i + 6] = (byte)(255 & (int)(l >>> 48));
      bytes[i + 7] = (byte)(255 & (int)(l >>> 56));
      return bytes;
   }

   public byte[] writeFloat(float f, byte[] bytes, int i) {
      return writeInt(Float.floatToIntBits(f), bytes, i);
   }

   public byte[] writeDouble(double d, byte[] bytes, int i) {
      return writeLong(Double.doubleToLongBits(d), bytes, i);
   }

   /**
    * Shared instance of this converter, which has no instance fields.
    */
   public static ByteConverter INSTANCE = new LittleEndianConverter();
}
