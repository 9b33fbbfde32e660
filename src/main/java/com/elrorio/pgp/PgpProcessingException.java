/*
 * Checked exception declared by every PgpFactory method; the constructors pass message and cause
 * on to Exception.
 */
package com.elrorio.pgp;

public class PgpProcessingException extends Exception {
    public PgpProcessingException() {
    }

    public PgpProcessingException(String message) {
        super(message);
    }

    public PgpProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public PgpProcessingException(Throwable cause) {
        super(cause);
    }
}
