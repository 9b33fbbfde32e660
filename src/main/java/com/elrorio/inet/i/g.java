/*
 * Produces and reads MIME-style encoded words of the form =?charset?B?payload?=, and on the
 * reading side the Q form as well. Encoding goes through the public three-argument a. It calls the
 * private two-argument a to wrap the Base64 output in the charset header, and splits the text into
 * several words when the result would not fit in the room left after an offset. Decoding goes
 * through the one-argument a, which uses c and b to list the "=?" and "?=" positions, pairs them,
 * checks each candidate against the patterns and hands matches to d; e instead decodes only the
 * first word in a string. All methods share the table z, built once in the static initializer, and
 * each reads FlowFlags.enabled, taking different branches when it is set.
 */
package com.elrorio.inet.i;

import com.elrorio.inet.j.Base64Encoder;
import com.elrorio.inet.j.Codec;
import com.elrorio.inet.j.CodecFactory;
import com.elrorio.inet.j.QuotedPrintableCodec;
import com.elrorio.util.FlowFlags;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

/*
 * Encodes text into charset-tagged encoded words and decodes such words back.
 */
public class g {
  /**
   * Table of fixed strings filled in the static initializer: charset names at 0 and 2, the length
   * error message at 1, the closing and opening delimiters at 3 and 4, the Q space replacement at
   * 5, the B and Q word patterns at 6 and 7, and the B header separator at 8.
   */
  private static final String z[];
  
  /**
   * Returns the text as one or more encoded words, each shorter than 75 minus offset characters,
   * so offset is the room already used on the line. With offset 10 each word must be under 65
   * characters; for charset UTF-8 the wrapper alone takes 12 of them (=?, UTF-8, ?B?, ?=), leaving
   * the rest for the payload.
   */
  public static String a(String text, String charset, int offset) throws UnsupportedEncodingException {
    boolean flag = FlowFlags.enabled;
    if (offset >= 75) {
      throw new UnsupportedEncodingException(z[1]);
    }
    String encoded = a(text, charset);
    int maxLength = 75 - offset;
    // For us-ascii and iso-8859-1 the pieces are joined without a space, since the two-argument a
    // leaves such text unencoded.
    boolean plain = charset.equalsIgnoreCase(z[0]);
    if ((flag || plain) || charset.equalsIgnoreCase(z[2])) {
      plain = true;
    }
    // split the text so that each encoded part stays below the maximum length
    if (!flag && encoded.length() >= maxLength) {
      StringBuffer buffer = new StringBuffer();
      char chars[] = text.toCharArray();
      int start = 0;
      split:
      do {
        // Grows count one character at a time from start until the encoded chunk reaches
        // maxLength, then steps back one character and emits the longest chunk that fit, moving
        // start past it and restarting with count 1.
        int count = 1;
        do {
          if (count > chars.length - start) {
            break;
          }
          String word = a(new String(chars, start, count), charset);
          if (word.length() < maxLength) {
            // When one more character would reach the end of the text, the whole remainder from
            // start is encoded and appended without a length check, which ends the split.
            if (start + count + 1 != chars.length) {
              count++;
            } else {
              String last = a(new String(chars, start, count + 1), charset);
              buffer.append(last);
              break split;
            }
          } else {
            count--;
            // A single character whose encoded form is already too long cannot be split further,
            // so the same error as for a large offset is raised.
            if (count == 0) {
              throw new UnsupportedEncodingException(z[1]);
            }
            String part = a(new String(chars, start, count), charset);
            start += count;
            buffer.append(part);
            if (plain) {
              break;
            }
            // Encoded pieces are separated by a space so each stays a separate word.
            buffer.append(" ");
            break;
          }
        } while (true);
      } while (true);
      encoded = buffer.toString();
    }
    return encoded;
  }
  
  /**
   * Wraps the whole text as one Base64 encoded word using the bytes of the text in that charset;
   * an unknown charset throws from getBytes. A null charset, us-ascii or iso-8859-1 returns the
   * text unchanged, with no length limit.
   */
  private static String a(String text, String charset) throws UnsupportedEncodingException {
    boolean flag = FlowFlags.enabled;
    StringBuffer buffer = new StringBuffer();
    if (!flag && charset == null) {
      buffer.append(text);
      return buffer.toString();
    }
    boolean plain = charset.equalsIgnoreCase(z[2]);
    if (!flag) {
      if (plain) {
        buffer.append(text);
        return buffer.toString();
      }
      plain = charset.equalsIgnoreCase(z[0]);
    }
    if (!plain) {
      Base64Encoder encoder = new Base64Encoder();
      buffer.append(z[4]);
      buffer.append(charset);
      buffer.append(z[8]);
      char encodedChars[] = encoder.encode(text.getBytes(charset));
      buffer.append(new String(encodedChars));
      buffer.append(z[3]);
      if (flag) {
        buffer.append(text);
      }
    } else {
      buffer.append(text);
    }
    return buffer.toString();
  }
  
  /**
   * Replaces each encoded word found in the text with its decoded form and returns the new string,
   * keeping the text around the words. Each "=?" position is tried against the "?=" positions at
   * or after it, in ascending order, and the first pair forming a valid B or Q word wins.
   */
  public static String a(String text) {
    boolean flag = FlowFlags.enabled;
    String result = new String(text);
    Vector starts = c(text);
    Vector ends = b(text);
    int lastEnd = 0;
    // Flag 2 is Pattern.CASE_INSENSITIVE, so ?b? and ?q? are accepted as well.
    Pattern pattern = Pattern.compile(z[6], 2);
    Pattern pattern1 = Pattern.compile(z[7], 2);
    for (int j = 0; j < starts.size(); j++) {
      int start = (Integer)starts.get(j);
      boolean matches = false;
      // Every end is tried, not just the nearest, because a Q payload can itself contain ?=, as in
      // =?x?Q?=3D?=, where the first ?= yields a candidate the pattern rejects.
      for (int k = 0; k < ends.size(); k++) {
        int end = (Integer)ends.get(k);
        if (!flag && end >= start) {
          // Seven is the smallest gap for a valid word: =?a?B?x?= has its start at 0 and its
          // closing ?= at 7.
          if (end - start >= 7) {
            String word = text.substring(start, end + 2);
            // Once a word ending at lastEnd is replaced, starts inside it and later ends for the
            // same start are rejected, since start is then below lastEnd.
            if (start < lastEnd) {
              matches = false;
            } else {
              matches = pattern.matcher(word).matches();
              if (!matches) {
                matches = pattern1.matcher(word).matches();
              }
            }
            if (matches) {
              lastEnd = end;
              // String.replace swaps every copy of the word in the result; d returns the word
              // itself if decoding fails.
              result = result.replace(word, d(word));
            }
          }
        }
        if (flag) {
          break;
        }
      }
      if (flag) {
        break;
      }
    }
    return result;
  }
  
  /**
   * Lists, in ascending order, the indexes of the closing delimiter ?=. The search resumes after
   * each found token, so overlapping matches are not reported, and an empty vector comes back if
   * there are none.
   */
  private static Vector b(String text) {
    boolean flag = FlowFlags.enabled;
    String token = z[3];
    Vector vector = new Vector();
    for (int i = text.indexOf(token); i < text.length(); i = text.indexOf(token, i + token.length())) {
      if (flag || i == -1) {
        return vector;
      }
      vector.add(new Integer(i));
    }
    return vector;
  }
  
  /**
   * Same as b but for the opening delimiter =?.
   */
  private static Vector c(String text) {
    boolean flag = FlowFlags.enabled;
    String token = z[4];
    Vector vector = new Vector();
    for (int i = text.indexOf(token); i < text.length(); i = text.indexOf(token, i + token.length())) {
      if (flag || i == -1) {
        return vector;
      }
      vector.add(new Integer(i));
    }
    return vector;
  }
  
  /**
   * Decodes one encoded word by position: the charset lies between the first two question marks,
   * the encoding letter follows, and the payload runs from two characters later up to the next ?=.
   * For =?utf-8?Q?a_b?= this gives charset utf-8, letter Q and payload a_b, which becomes a=20b
   * after underscore replacement. Any failure, such as no codec, a decode error or an unknown
   * charset, ends in the catch and returns the word unchanged.
   */
  public static String d(String word) {
    boolean flag = FlowFlags.enabled;
    byte bytes[] = null;
    int charsetStart = word.indexOf("?") + 1;
    int charsetEnd = word.indexOf("?", charsetStart);
    int encodingStart = charsetEnd + 1;
    int textStart = encodingStart + 2;
    int textEnd = word.indexOf(z[3], textStart);
    String charset = word.substring(charsetStart, charsetEnd);
    String encoding = word.substring(encodingStart, encodingStart + 1);
    String encodedText = word.substring(textStart, textEnd);
    Codec codec = CodecFactory.create(encoding);
    if (!flag && codec instanceof QuotedPrintableCodec) {
      if (encodedText.indexOf("_") != -1) {
        // underscores are replaced before decoding
        char chars[] = encodedText.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
          char ch = chars[i];
          if (ch == '_') {
            buffer.append(z[5]);
          } else {
            buffer.append(ch);
          }
        }
        encodedText = buffer.toString();
      }
    }
    if (flag || codec != null) {
      try {
        // If decode throws, bytes stays null and the String constructor below fails, which leads
        // to the fallback.
        bytes = codec.decode(encodedText.toCharArray());
      }
      catch (Exception ignored) {
      }
    }
    try {
      return new String(bytes, charset);
    }
    catch (Exception exception) {
      return word;
    }
  }
  
  /**
   * Decodes only the first encoded word in the text and returns its decoded payload alone,
   * dropping any text around it. Unlike d, failures are not caught: an unknown charset throws
   * UnsupportedEncodingException, and a missing codec or a decode error leaves bytes null for the
   * final constructor.
   */
  public static String e(String text) throws UnsupportedEncodingException {
    boolean flag = FlowFlags.enabled;
    byte bytes[] = null;
    int start = text.indexOf(z[4]);
    int end = text.indexOf(z[3], start) + 2;
    // extend the word over directly following encoded parts until whitespace
    try {
      // Each pass stops at whitespace and otherwise jumps past the next ?=; when none remains, end
      // keeps its last value. Running off the end of the text raises IndexOutOfBoundsException,
      // which the empty catch treats as the stop.
      do {
        char ch = text.charAt(end);
        if (Character.isWhitespace(ch)) {
          if (flag) {
            continue;
          }
          break;
        }
        int previous = end;
        end = text.indexOf(z[3], end);
        if (flag) {
          break;
        }
        if (end == -1) {
          end = previous;
          break;
        }
        end += 2;
      } while (true);
    }
    catch (IndexOutOfBoundsException ignored) {}
    String word = text.substring(start, end);
    int charsetStart = word.indexOf("?") + 1;
    int charsetEnd = word.indexOf("?", charsetStart);
    int encodingStart = charsetEnd + 1;
    int textStart = encodingStart + 2;
    // The payload still ends at the first ?= after the header, so only the first word's payload is
    // decoded even when end was extended.
    int textEnd = word.indexOf(z[3], textStart);
    String charset = word.substring(charsetStart, charsetEnd);
    String encoding = word.substring(encodingStart, encodingStart + 1);
    String encodedText = word.substring(textStart, textEnd);
    Codec codec = CodecFactory.create(encoding);
    if (!flag && codec instanceof QuotedPrintableCodec) {
      if (encodedText.indexOf("_") != -1) {
        // underscores are replaced before decoding
        char chars[] = encodedText.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
          char ch = chars[i];
          if (ch == '_') {
            buffer.append(z[5]);
          } else {
            buffer.append(ch);
          }
        }
        encodedText = buffer.toString();
      }
    }
    if (flag || codec != null) {
      try {
        bytes = codec.decode(encodedText.toCharArray());
      }
      catch (Exception ignored) {
      }
    }
    return new String(bytes, charset);
  }
  
  static {
    // Fills the string table; the position of each entry is fixed, since the methods above refer
    // to entries by index.
    String as[] = new String[9];
    char ac[] = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[0] = "us-ascii";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[1] = "Header name too long for an encoded word";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[2] = "iso-8859-1";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[3] = "?=";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[4] = "=?";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[5] = "=20";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[6] = "=\\?[^?]+\\?B\\?[^?]+\\?=";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[7] = "=\\?[^?]+\\?Q\\?[^?]+\\?=";
    ac = "".toCharArray();
    for (int i = 0; i < ac.length; i++) {
      switch (i % 5) {
        case 0:
          ac[i] ^= 0x7f;
          break;

        case 1:
          ac[i] ^= 1;
          break;

        case 2:
          ac[i] ^= 0x39;
          break;

        case 3:
          ac[i] ^= 0x48;
          break;

        default: 
          ac[i] ^= 0x29;
          break;
      }
    }
    as[8] = "?B?";
    z = as;
  }
}
