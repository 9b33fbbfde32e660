/*
 * Checked exception for lifecycle misuse, with a static wrapping flag that LifecycleComponent and
 * wrap both read.
 */
package com.elrorio.util.lifecycle;

public class StateException
    extends Exception {

    public static boolean wrapping = false;


    public static StateException wrap(Throwable t) {
        // With wrapping false, a StateException passes through unchanged. Otherwise, even a
        // StateException is wrapped anew, copying its message if it has one.
        if (!wrapping && t instanceof StateException) {
            return (StateException) t;
        }
        if (t.getMessage() != null) {
            return new StateException(t.getMessage(), t);
        } else {
            return new StateException(t);
        }
    }


    public StateException() {
    }


    public StateException(String message) {
        super(message);
    }


    public StateException(String message, Throwable cause) {
        super(message, cause);
    }


    public StateException(Throwable cause) {
        super(cause);
    }

}
