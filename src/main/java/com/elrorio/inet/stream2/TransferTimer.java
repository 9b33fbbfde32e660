package com.elrorio.inet.stream2;

// Delay in nanoseconds; round trip and ping interval in milliseconds.
public class TransferTimer {

    private static final long MIN_PING_INTERVAL = 50L;

    private final long bytesPerSecond;
    private long delay;
    private long roundTrip = -1L;

    public TransferTimer(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public void configure(int packetSize) {
        delay = bytesPerSecond > 0L ? packetSize * 1000000000L / bytesPerSecond : 0L;
    }

    public long getDelay() {
        return delay;
    }

    public void update(long rtt) {
        roundTrip = roundTrip < 0L ? rtt : (7L * roundTrip + rtt) / 8L;
    }

    public long getPingInterval() {
        return Math.max(MIN_PING_INTERVAL, 4L * roundTrip);
    }
}
