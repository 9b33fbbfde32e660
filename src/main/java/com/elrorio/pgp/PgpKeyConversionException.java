/*
 * Checked exception declared by PgpKeyConverter.convertKey; the constructors pass message and
 * cause on to Exception.
 */
package com.elrorio.pgp;

public class PgpKeyConversionException extends Exception {
    public PgpKeyConversionException() {
    }

    public PgpKeyConversionException(String message) {
        super(message);
    }

    public PgpKeyConversionException(String message, Throwable cause) {
        super(message, cause);
    }

    public PgpKeyConversionException(Throwable cause) {
        super(cause);
    }
}
