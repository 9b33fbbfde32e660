/*
 * Checked exception for failed matcher creation that keeps its own cause field and returns it from
 * getCause instead of using the superclass cause.
 */
package com.elrorio.util.filter;

/**
 * thrown when a name matcher cannot be created
 */
public class FilterException
    extends Exception {

    private final Throwable cause;


    public FilterException() {
        this(null, null);
    }


    public FilterException(String message) {
        this(message, null);
    }


    /**
     * This dereferences cause, so a null argument throws NullPointerException here.
     */
    public FilterException(Throwable cause) {
        this(cause.getMessage(), cause);
    }


    public FilterException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }


    @Override
    public Throwable getCause() {
        return cause;
    }

}
