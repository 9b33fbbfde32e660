package com.elrorio.inet.stream.protocol.transfer;

import com.elrorio.inet.stream.protocol.transfer.channel.TransferOptions;
import com.elrorio.util.Duration;
import com.elrorio.util.Timeout;

/** An active client waits for the receiver's hello; a passive one (behind a firewall) sends at once. */
public class TransferOptionsFactory {

    private static final int QUEUE_SIZE = 8;
    private static final int PACKET_SIZE = 1400;
    private static final int CHUNK_COUNT = 64;

    private final long rate;

    public TransferOptionsFactory(long rate) {
        this.rate = rate;
    }

    public TransferOptions createPassive(Duration idleTimeout) {
        return create(idleTimeout, false);
    }

    public TransferOptions createActive(Duration idleTimeout) {
        return create(idleTimeout, true);
    }

    private TransferOptions create(Duration idleTimeout, boolean waitForPeer) {
        return new TransferOptions(QUEUE_SIZE, PACKET_SIZE, CHUNK_COUNT, Timeout.millis(idleTimeout.toBaseUnits()), rate, waitForPeer);
    }
}
