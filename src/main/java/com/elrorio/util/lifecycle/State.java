package com.elrorio.util.lifecycle;

/** The states of a {@link LifecycleComponent}. */
public enum State {
    STOPPED, RUNNING, DISPOSED
}
