package com.elrorio.c.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringEncryptorTest {

    @Test
    void encryptedTextDecryptsWithTheSamePassword() {
        String secret = "p\u00e4ssw\u00f6rd: the quick brown fox jumps over the lazy dog, 0123456789 times over";
        String cipherText = StringEncryptor.fromEncryptString("master key").encrypt(secret);

        assertNotEquals(secret, cipherText);
        // longer than one Base64 line: the encoded form wraps and must still decode
        assertEquals(secret, StringEncryptor.fromEncryptString("master key").decrypt(cipherText));
    }

    @Test
    void wrongPasswordDoesNotGiveBackTheText() {
        String cipherText = StringEncryptor.fromEncryptString("master key").encrypt("hunter2");

        assertThrows(RuntimeException.class,
                () -> StringEncryptor.fromEncryptString("other key").decrypt(cipherText));
    }
}
