package com.elrorio.inet.stream2;

// A data packet: a type byte, four ints (stream, chunk, index, count) and the data with its length in front.
public final class PacketLayout {

    private static final int HEADER_SIZE = 1 + 4 * 4 + 4;

    private PacketLayout() {
    }

    public static int payloadSize(int packetSize) {
        return packetSize - HEADER_SIZE;
    }
}
