package com.elrorio.inet.stream2;

/**
 * Size of a data packet: a type byte, four ints (stream, chunk, index, count) and the data with its
 * length in front.
 */
public final class PacketLayout {

    private static final int HEADER_SIZE = 1 + 4 * 4 + 4;

    private PacketLayout() {
    }

    /** @return how many data bytes a packet of the given size carries */
    public static int payloadSize(int packetSize) {
        return packetSize - HEADER_SIZE;
    }
}
