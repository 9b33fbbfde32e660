package com.elrorio.util.lifecycle;

public enum State {
    STOPPED, RUNNING, DISPOSED
}
