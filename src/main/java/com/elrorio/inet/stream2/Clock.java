package com.elrorio.inet.stream2;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class Clock {

    private Clock() {
    }

    public static long now() {
        return System.nanoTime() / 1000000L;
    }

    public static long elapsedSince(long time) {
        return now() - time;
    }

    public static long deadlineAfter(long millis) {
        return now() + millis;
    }

    public static boolean isPast(long deadline) {
        return now() >= deadline;
    }

    public static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(e.getMessage());
        }
    }
}
