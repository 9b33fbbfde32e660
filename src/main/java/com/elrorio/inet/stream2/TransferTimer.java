package com.elrorio.inet.stream2;

/**
 * Pace of a {@link StreamSender}: the delay between the packets of a chunk, from a rate limit, and how
 * often to ping, from the round trip times measured.
 */
public class TransferTimer {

    private static final long MIN_PING_INTERVAL = 50L;

    private final long bytesPerSecond;
    private long delay;
    private long roundTrip = -1L;

    /** @param bytesPerSecond the highest rate to send at, 0 for no limit */
    public TransferTimer(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public void configure(int packetSize) {
        delay = bytesPerSecond > 0L ? packetSize * 1000000000L / bytesPerSecond : 0L;
    }

    /** @return the delay between two packets of a chunk, in nanoseconds */
    public long getDelay() {
        return delay;
    }

    /** Takes a measured round trip time, in milliseconds, into the smoothed one. */
    public void update(long rtt) {
        roundTrip = roundTrip < 0L ? rtt : (7L * roundTrip + rtt) / 8L;
    }

    /** @return the time between two pings, in milliseconds */
    public long getPingInterval() {
        return Math.max(MIN_PING_INTERVAL, 4L * roundTrip);
    }
}
