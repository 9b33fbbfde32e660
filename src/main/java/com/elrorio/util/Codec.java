/*
 * Contract for turning bytes into text and turning that text back into bytes.
 */
package com.elrorio.util;

public interface Codec {
   String encode(byte[] bytes);

   byte[] decode(String text);
}
