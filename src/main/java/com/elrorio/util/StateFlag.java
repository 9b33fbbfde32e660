package com.elrorio.util;

// A boolean that threads can wait on.
public class StateFlag {
    private boolean value;

    public StateFlag(boolean initial) {
        this.value = initial;
    }

    public synchronized void set(boolean value) {
        this.value = value;
        notifyAll();
    }

    public synchronized boolean isSet() {
        return value;
    }

    public synchronized boolean isCleared() {
        return !value;
    }

    public boolean awaitSet(long timeoutMillis) {
        return await(true, timeoutMillis);
    }

    public boolean awaitCleared(long timeoutMillis) {
        return await(false, timeoutMillis);
    }

    public void waitUntilSet() {
        await(true, 0L);
    }

    public void waitUntilCleared() {
        await(false, 0L);
    }

    private synchronized boolean await(boolean wanted, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (value != wanted) {
                if (timeoutMillis == 0L) {
                    wait();
                } else {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0L) {
                        break;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value == wanted;
    }
}
