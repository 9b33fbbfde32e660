/*
 * Checked exception declared by PgpEncryptor's methods; the four constructors pass message and
 * cause through to Exception.
 */
package com.elrorio.pgp;

public class PgpEncryptionException extends Exception {
    public PgpEncryptionException() {
    }

    public PgpEncryptionException(String message) {
        super(message);
    }

    public PgpEncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public PgpEncryptionException(Throwable cause) {
        super(cause);
    }
}
