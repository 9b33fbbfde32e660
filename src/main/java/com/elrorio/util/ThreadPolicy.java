package com.elrorio.util;

/**
 * What {@link NamedThreadFactory} applies to each thread it makes: DEFAULT leaves the thread as it is,
 * OTHER makes it a daemon thread.
 */
public enum ThreadPolicy {
    DEFAULT, OTHER;

    public void apply(Thread thread) {
        if (this == OTHER) {
            thread.setDaemon(true);
        }
    }
}
