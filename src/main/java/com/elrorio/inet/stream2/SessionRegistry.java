package com.elrorio.inet.stream2;

/** Hands the datagrams of a stream id to the stream's handler while it runs. */
public interface SessionRegistry {

    void add(int id, StreamHandler handler);

    void remove(int id);
}
