package com.elrorio.inet.stream.protocol;

/** Pool of objects a client may share among its connections; a connection holds one channel of its own. */
public class Pool<T> {
}
