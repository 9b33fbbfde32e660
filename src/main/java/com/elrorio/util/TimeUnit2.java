package com.elrorio.util;

/**
 * Time units of a {@link Duration}; the multiplier converts an amount to milliseconds.
 */
public enum TimeUnit2 {
    MILLISECONDS(1L), SECONDS(1000L), MINUTES(60000L), HOURS(3600000L);

    public final long multiplier;

    TimeUnit2(long multiplier) {
        this.multiplier = multiplier;
    }
}
