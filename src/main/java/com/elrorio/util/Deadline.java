package com.elrorio.util;

public class Deadline {
    private final long duration;
    private final long end;

    public Deadline(long durationMillis) {
        this.duration = durationMillis;
        this.end = System.currentTimeMillis() + durationMillis;
    }

    public long getDuration() {
        return duration;
    }

    public long getRemaining() {
        return Math.max(0L, end - System.currentTimeMillis());
    }

    public boolean isExpired() {
        return getRemaining() == 0L;
    }
}
