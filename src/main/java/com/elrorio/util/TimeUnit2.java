package com.elrorio.util;

// The units of a Duration; the multiplier gives milliseconds.
public enum TimeUnit2 {
    MILLISECONDS(1L), SECONDS(1000L), MINUTES(60000L), HOURS(3600000L);

    public final long multiplier;

    TimeUnit2(long multiplier) {
        this.multiplier = multiplier;
    }
}
