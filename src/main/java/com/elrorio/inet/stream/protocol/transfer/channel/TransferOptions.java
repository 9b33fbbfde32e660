package com.elrorio.inet.stream.protocol.transfer.channel;

import com.elrorio.util.Timeout;

public class TransferOptions {
    /** chunks in flight */
    public final int queueSize;
    public final int packetSize;
    /** packets of a chunk */
    public final int chunkCount;
    public final Timeout idleTimeout;
    /** highest rate in bytes per second, 0 for no limit */
    public final long rate;
    public final boolean waitForPeer;

    public TransferOptions(int queueSize, int packetSize, int chunkCount, Timeout idleTimeout, long rate, boolean waitForPeer) {
        this.queueSize = queueSize;
        this.packetSize = packetSize;
        this.chunkCount = chunkCount;
        this.idleTimeout = idleTimeout;
        this.rate = rate;
        this.waitForPeer = waitForPeer;
    }
}
