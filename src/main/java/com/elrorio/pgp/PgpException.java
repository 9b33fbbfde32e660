/*
 * Checked exception declared by PgpDecryptor's methods; its constructors pass message and cause
 * straight to Exception.
 */
package com.elrorio.pgp;

public class PgpException extends Exception {
    public static boolean enabled;

    public PgpException() {
    }

    public PgpException(String message) {
        super(message);
    }

    public PgpException(String message, Throwable cause) {
        super(message, cause);
    }

    public PgpException(Throwable cause) {
        super(cause);
    }
}
