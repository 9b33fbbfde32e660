/*
 * Base lifecycle that tracks STOPPED, RUNNING and DISPOSED under the instance lock and calls
 * onStart, onStop and onDispose hooks for subclasses. Several methods read the shared static
 * StateException.wrapping flag. When that flag is true, stop skips its state check and dispose
 * changes its test. Meanwhile, toString flips wrapping whenever Checks.toggle is set, and a
 * successful start flips Checks.toggle if wrapping was true.
 */
package com.elrorio.util.lifecycle;

import com.elrorio.util.Checks;

/**
 * Base class for lifecycle components
 */
public abstract class LifecycleComponent<T>
    implements Lifecycle<T> {

    protected State state = State.STOPPED;
    protected T value;

    /**
     * Three messages decoded at class load with a five-key XOR cycle: indexes 0 and 2 are the
     * state-check messages, and index 1 prefixes toString.
     */
    private static final String[] MESSAGES;

    // decodes the texts used by toString and the state checks
    static {
        String[] encoded = {"", "", ""};
        MESSAGES = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            MESSAGES[n] = new String(chars).intern();
        }
    }


    protected LifecycleComponent() {
    }


    public synchronized boolean isRunning() {
        return state == State.RUNNING;
    }


    public synchronized void start(T value)
        throws StateException {

        boolean wrapping = StateException.wrapping;
        checkNotRunning();
        checkNotDisposed();
        // The value is stored before onStart so the hook can read it, and if onStart throws, the
        // value stays set while the state is unchanged.
        this.value = value;
        try {
            onStart();
            state = State.RUNNING;
        } catch (Throwable t) {
            // Any throwable from onStart, including errors, is converted through
            // StateException.wrap.
            throw StateException.wrap(t);
        }
        if(wrapping){
            Checks.toggle = !Checks.toggle;
        }
    }


    public synchronized void stop() {
        if (!StateException.wrapping) {
            if (!isRunning()) {
                return;
            }
            state = State.STOPPED;
        }
        onStop();
    }


    public synchronized void dispose() {
        boolean wrapping = StateException.wrapping;
        // With wrapping false, a disposed component returns at once and a running one is stopped
        // first. With wrapping true, stop is called only if the state is already DISPOSED.
        State current = state;
        State expected = State.DISPOSED;
        if (!wrapping) {
            if (current == expected) {
                return;
            }
            expected = State.RUNNING;
        }
        if (current == expected) {
            stop();
        }
        state = State.DISPOSED;
        onDispose();
    }


    @Override
    public String toString() {
        boolean wrapping = StateException.wrapping;
        final String s = MESSAGES[1] + state + '}';
        if(Checks.toggle){
            StateException.wrapping = !wrapping;
        }
        return s;
    }


    // hook for subclasses, invoked by start
    protected void onStart()
        throws Exception {
    }


    // hook for subclasses, invoked by stop
    protected void onStop() {
    }


    // hook for subclasses, invoked by dispose
    protected void onDispose() {
    }


    protected void checkNotRunning()
        throws StateException {

        if (isRunning()) {
            throw new StateException(MESSAGES[0]);
        }
    }


    protected void checkNotDisposed()
        throws StateException {

        if (state == State.DISPOSED) {
            throw new StateException(MESSAGES[2]);
        }
    }

}
