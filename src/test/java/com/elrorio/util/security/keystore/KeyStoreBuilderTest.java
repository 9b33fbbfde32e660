package com.elrorio.util.security.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.util.Collections;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.c.stream.FileStreamSource;
import com.elrorio.util.security.keystore.spec.KeyEntrySpec;

class KeyStoreBuilderTest {

    private static final String STORE_PASSWORD = "store-secret";
    private static final byte[] KEY_ONE = "0123456789abcdef".getBytes();
    private static final byte[] KEY_TWO = "fedcba9876543210".getBytes();

    @TempDir
    Path dir;

    private Path file;

    @BeforeEach
    void writeStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(STORE_PASSWORD.toCharArray());
        store.setEntry("one", new KeyStore.SecretKeyEntry(new SecretKeySpec(KEY_ONE, "AES")), protection);
        store.setEntry("two", new KeyStore.SecretKeyEntry(new SecretKeySpec(KEY_TWO, "AES")), protection);
        store.setEntry("other", new KeyStore.SecretKeyEntry(new SecretKeySpec(KEY_TWO, "AES")), protection);
        file = dir.resolve("keys.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            store.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    @Test
    void buildsAStoreWithTheNamedEntriesOnly() throws Exception {
        KeyStore built = new KeyStoreBuilder(new FileStreamSource(file.toString()), STORE_PASSWORD,
            new KeyEntrySpec("one", null, STORE_PASSWORD),
            new KeyEntrySpec("two", null, STORE_PASSWORD)).build();

        assertEquals(2, built.size());
        assertFalse(built.containsAlias("other"));
        Key one = built.getKey("one", STORE_PASSWORD.toCharArray());
        assertArrayEquals(KEY_ONE, one.getEncoded());
        assertArrayEquals(KEY_TWO, built.getKey("two", STORE_PASSWORD.toCharArray()).getEncoded());
        assertTrue(Collections.list(built.aliases()).contains("one"));
    }

    @Test
    void wrongKeyPasswordIsUnrecoverableKeyException() {
        KeyStoreBuilder builder = new KeyStoreBuilder(new FileStreamSource(file.toString()), STORE_PASSWORD,
            new KeyEntrySpec("one", null, "not-the-password"));
        assertThrows(UnrecoverableKeyException.class, builder::build);
    }

    @Test
    void wrongStorePasswordIsUnrecoverableKeyException() {
        KeyStoreBuilder builder = new KeyStoreBuilder(new FileStreamSource(file.toString()), "wrong",
            new KeyEntrySpec("one", null, "wrong"));
        assertThrows(UnrecoverableKeyException.class, builder::build);
    }

    @Test
    void missingEntryIsKeyStoreException() {
        KeyStoreBuilder builder = new KeyStoreBuilder(new FileStreamSource(file.toString()), STORE_PASSWORD,
            new KeyEntrySpec("absent", null, STORE_PASSWORD));
        assertThrows(KeyStoreException.class, builder::build);
    }

    @Test
    void missingFileIsIOException() {
        KeyStoreBuilder builder = new KeyStoreBuilder(new FileStreamSource(dir.resolve("none.p12").toString()),
            STORE_PASSWORD, new KeyEntrySpec("one", null, STORE_PASSWORD));
        assertThrows(IOException.class, builder::build);
    }
}
