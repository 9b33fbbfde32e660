package com.elrorio.util;

/**
 * Classes that implement this interface provide access to an exception.
 *
 */
public interface ExceptionSource {
    public Exception getException();
}
