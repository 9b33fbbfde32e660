/*
 * Converts bytes to Base64 text with the standard alphabet and '=' padding, and converts such text
 * back to bytes. Encoding goes through encodeLines, which turns each three input bytes into four
 * characters and adds CRLF after every 72 characters. Decoding goes through decodeChars, which
 * ignores characters outside the alphabet, so padding and line breaks are skipped. The Codec
 * instance methods delegate to the static ones, which read the tables built in the static
 * initializer.
 */
package com.elrorio.util;

import java.util.Arrays;

@Stateless
public class Base64Codec implements Codec {
   /**
    * Key for unscramble, applied by index modulo 5.
    */
   private static final int[] MAGIC = new int[]{91, 72, 27, 1, 109};
   private static char[] ALPHABET;
   private static byte[] DECODE_TABLE;
   /**
    * Error texts used by encodeLines and decodeChars; the last two are joined around the written
    * and expected byte counts.
    */
   private static final String[] messages = new String[]{"Line length must not be negative", "Miscalculated data length (wrote ", " instead of "};

   static {
      // 64 digits followed by the padding character at index 64
      ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
      // maps an ASCII character to its 6-bit value, -1 for characters outside the alphabet
      byte[] buf = new byte[256];
      Arrays.fill(buf, (byte)-1);

      // A–Z map to 0–25, a–z to 26–51 and digits to 52–61, with '+' at 62 and '/' at 63; '=' keeps
      // -1, so padding is skipped on decode.
      int i;
      for(i = 65; i <= 90; ++i) {
         buf[i] = (byte)(i - 65);
      }

      for(i = 97; i <= 122; ++i) {
         buf[i] = (byte)(26 + i - 97);
      }

      for(i = 48; i <= 57; ++i) {
         buf[i] = (byte)(52 + i - 48);
      }

      buf[43] = 62;
      buf[47] = 63;
      DECODE_TABLE = buf;
   }

   private static char[] encodeLines(byte[] buf, int lineLen) {
      int flag = IoUtils.strictMode;
      Checks.checkArgument(lineLen, 0L, messages[0]);
      // Leaves room for up to six characters per three-byte group, four digits plus a possible
      // CRLF; for example, 5 input bytes give (5+2)/3*6 = 12 slots.
      char[] textBuf = new char[(buf.length + 2) / 3 * 6];
      int lineChars = 0;
      int textBufx = 0;
      int offset = 0;

      int resultLen;
      while(true) {
         if (offset < buf.length) {
            boolean hasThird = false;
            boolean hasSecond = false;
            // The first byte fills the top of a 24-bit group and two more 8-bit shifts place the
            // second and third bytes below it; the mask stops a negative byte from sign-extending.
            int bits = (255 & buf[offset]) << 8;
            if (flag != 0) {
               resultLen = offset + 1;
               break;
            }

            if (offset + 1 < buf.length) {
               bits |= 255 & buf[offset + 1];
               hasSecond = true;
            }

            bits <<= 8;
            if (offset + 2 < buf.length) {
               bits |= 255 & buf[offset + 2];
               hasThird = true;
            }

            // Index 64 is '=', so a missing third byte pads the last digit and a missing second
            // byte pads the third; a single final byte 0x4D encodes as "TQ==".
            textBuf[textBufx + 3] = ALPHABET[hasThird ? bits & 63 : 64];
            bits >>= 6;
            textBuf[textBufx + 2] = ALPHABET[hasSecond ? bits & 63 : 64];
            bits >>= 6;
            textBuf[textBufx + 1] = ALPHABET[bits & 63];
            bits >>= 6;
            textBuf[textBufx] = ALPHABET[bits & 63];
            lineChars += 4;
            // The CRLF goes just after the current group because textBufx is advanced by 4 only
            // after this block. Since lineChars is at least 4 at this check, a lineLen of 0 never
            // matches and no breaks are added.
            if (lineChars == lineLen) {
               textBuf[textBufx + 4] = '\r';
               textBuf[textBufx + 5] = '\n';
               textBufx += 2;
               lineChars = 0;
            }

            offset += 3;
            textBufx += 4;
            continue;
         }

         resultLen = textBufx;
         break;
      }

      // The work buffer was sized for the worst case, so the result is trimmed to the characters
      // actually written.
      char[] resBuf = new char[resultLen];
      System.arraycopy(textBuf, 0, resBuf, 0, textBufx);
      return resBuf;
   }

   private static byte[] decodeChars(char[] chars) {
      int flag = IoUtils.strictMode;
      int len = chars.length;

      // count the characters that belong to the alphabet
      for(int idx = 0; flag == 0 && idx < chars.length; ++idx) {
         // Characters above 255 would overrun the table, so they are counted as invalid before the
         // lookup.
         if (chars[idx] > 255 || DECODE_TABLE[chars[idx]] < 0) {
            --len;
         }
      }

      // Each full quartet gives 3 bytes, a leftover of 3 digits gives 2 and a leftover of 2 gives
      // 1, while a single leftover digit holds too few bits for a byte; "TQ==" has 2 valid digits,
      // so it decodes to 1 byte.
      int size = len / 4 * 3;
      if (flag == 0) {
         if (len % 4 == 3) {
            size += 2;
         }

         if (len % 4 == 2) {
            ++size;
         }
      } else if (len % 4 == 3) {
         ++size;
      }

      byte[] resBuf = new byte[size];
      int bitCount = 0;
      int bits = 0;
      int outIdx = 0;

      for(int charIdx = 0; flag == 0 && charIdx < chars.length; ++charIdx) {
         int value = chars[charIdx] > 255 ? -1 : DECODE_TABLE[chars[charIdx]];
         if (value >= 0) {
            // Older bits shift out of the int, but only the lowest bitCount+8 bits are read, so
            // the overflow does not affect the output.
            bits = bits << 6 | value;
            bitCount += 6;
            if (bitCount >= 8) {
               bitCount -= 8;
               resBuf[outIdx++] = (byte)(bits >> bitCount & 255);
            }
         }
      }

      // Checks that the decode pass produced exactly the size counted by the first pass.
      if (outIdx != resBuf.length) {
         throw new RuntimeException(messages[1] + outIdx + messages[2] + resBuf.length + ")");
      } else {
         return resBuf;
      }
   }

   public static String encodeBase64(byte[] buf) {
      return new String(encodeLines(buf, 72));
   }

   public static String encodeRange(byte[] buf, int offset, int len) {
      Checks.checkRange(buf, offset, len);
      byte[] rangeBuf = new byte[len];
      // Encodes a copy of the range, so encodeLines always starts at index 0.
      System.arraycopy(buf, offset, rangeBuf, 0, rangeBuf.length);
      return new String(encodeLines(rangeBuf, 72));
   }

   public static byte[] decodeBase64(String s) {
      Checks.checkNotNull((Object) s);
      return decodeChars(s.toCharArray());
   }

   public String encode(byte[] bytes) {
      return encodeBase64(bytes);
   }

   public String encodeRegion(byte[] bytes, int i, int i1) {
      return encodeRange(bytes, i, i1);
   }

   public byte[] decode(String s) {
      return decodeBase64(s);
   }

   private static char[] toScrambledChars(String arg) {
      char[] scrambledChars = arg.toCharArray();
      // Only strings shorter than two characters are changed; longer ones come back as their
      // unchanged char array.
      if (scrambledChars.length < 2) {
         scrambledChars[0] = (char)(scrambledChars[0] ^ 109);
      }

      return scrambledChars;
   }

   // XOR-decodes an embedded string with a repeating five-value key
   private static String unscramble(char[] arg) {
      // Overwrites the given array in place and interns the result, so equal decoded texts share
      // one String.
      int charIdx = 0;
      int charCount = arg.length;
      char[] chars = arg;

      while(charIdx < charCount) {
         char c = (char)(chars[charIdx] ^ MAGIC[charIdx % 5]);
         chars[charIdx++] = c;
      }

      return new String(chars).intern();
   }
}
