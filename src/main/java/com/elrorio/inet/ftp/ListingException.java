/*
 * Checked exception for listing failures that can keep the exception that caused it and expose it
 * through getException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ExceptionSource;

public class ListingException extends Exception implements ExceptionSource
{
    protected final Exception cause;

    /**
     * Leaves cause null, so getException returns null for exceptions built this way.
     */
    public ListingException( String message )
    {
        this( message, null );
    }

    public ListingException( String message, Exception cause )
    {
        super( message );
        this.cause = cause;
    }

    /**
     * Reuses the cause's own message as this exception's message.
     */
    public ListingException( Exception cause )
    {
        this( cause.getMessage(), cause );
    }

    public Exception getException()
    {
        return cause;
    }
}
