package com.elrorio.digest;

public class HashException extends Exception {
    public HashException(String message) {
        super(message);
    }
}
