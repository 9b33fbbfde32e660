/*
 * Joins Serializer and Deserializer so that one object both writes and reads T.
 */
package com.elrorio.c.stream;

public interface Codec<T> extends Serializer<T>, Deserializer<T> {
}
