package com.elrorio.util;

public interface Backoff {
    // in nanoseconds
    long nextDelay();
}
