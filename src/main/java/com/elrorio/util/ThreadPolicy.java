package com.elrorio.util;

// What NamedThreadFactory applies to each thread it makes.
public enum ThreadPolicy {
    DEFAULT, OTHER;

    public void apply(Thread thread) {
        if (this == OTHER) {
            thread.setDaemon(true);
        }
    }
}
