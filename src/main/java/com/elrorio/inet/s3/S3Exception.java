package com.elrorio.inet.s3;

public class S3Exception extends Exception {

    public S3Exception(final String message) {
        super(message);
    }

    public S3Exception(final String message, final Exception cause) {
        super(message, cause);
    }
}
