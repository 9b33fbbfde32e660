package com.elrorio.c.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.elrorio.c.crypto.StringEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyStoreAdapterTest {

    @TempDir
    Path dir;

    @Test
    void chosenKeysAreEncryptedOnDiskAndReadBackInPlain() throws Exception {
        File file = dir.resolve("settings.properties").toFile();
        Properties properties = new Properties();
        properties.setProperty("password", "s3cr3t-value");
        properties.setProperty("host", "ftp.example.com");

        PropertyStoreAdapter store = new PropertyStoreAdapter(new FileStreamSource(file),
                StringEncryptor.fromEncryptString("store key"), "password");
        store.write(properties);

        String onDisk = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("s3cr3t-value"));
        Properties raw = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            raw.load(in);
        }
        assertNotEquals("s3cr3t-value", raw.getProperty("password"));
        assertEquals("ftp.example.com", raw.getProperty("host"));

        Properties read = new PropertyStoreAdapter(new FileStreamSource(file),
                StringEncryptor.fromEncryptString("store key"), "password").read();
        assertEquals(properties, read);
    }
}
