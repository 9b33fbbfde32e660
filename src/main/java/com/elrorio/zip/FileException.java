/*
 * Checked file-operation error carrying a message and, optionally, the causing exception, exposed
 * through getException.
 */
package com.elrorio.zip;

import com.elrorio.util.ExceptionSource;

/**
 * Thrown file operation exceptions.
 */
public class FileException
        extends Exception
        implements ExceptionSource
{
    protected Exception cause;

    public FileException(String message)
    {
        super(message);
    }

    public FileException(String message, Exception cause)
    {
        this(message);
        // The cause is kept only in this field, not passed to the Exception constructor.
        this.cause = cause;
    }

    public Exception getException()
    {
        return cause;
    }
}
