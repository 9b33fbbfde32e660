package com.elrorio.util;

/** How long to wait before the next retry. */
public interface Backoff {
    /** @return the delay before the next try, in nanoseconds */
    long nextDelay();
}
