package com.elrorio.util.lifecycle;

public interface Lifecycle<T> {

    /**
     * @see #dispose() 
     * @return <tt>false</tt> if this lifecycle has not yet been started and <tt>true</tt> otherwise.
     */
    boolean isRunning();

    /**
     * Invoking this method is only valid if {@link #isRunning()} is <tt>false</tt>.
     *
     * @param value the value held by this lifecycle while running
     * @throws StateException if {@link #isRunning()} is <tt>true</tt>, if this lifecycle has been disposed or if a
     *                        subclass throws some exception at start.
     */
    void start(T value)
        throws StateException;


    /**
     * Invoking this method is only valid if {@link #isRunning()} is <tt>true</tt>. It returns immediately if {@link
     * #isRunning()} is <tt>false</tt>.
     */
    void stop();


    /**
     * Disposes of any resources held by this lifecycle and renders the component unusable. This method invokes
     * {@link #stop()} if the current lifecycle instance is running.
     */
    void dispose();

}
