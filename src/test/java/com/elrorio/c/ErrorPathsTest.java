package com.elrorio.c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.c.crypto.CryptoException;
import com.elrorio.c.crypto.CryptoUtil;
import com.elrorio.c.crypto.StringEncryptor;
import com.elrorio.c.stream.BlockingPipe;
import com.elrorio.c.stream.FileInput;
import com.elrorio.c.stream.FileStreamSource;
import com.elrorio.c.stream.InflatingOutputStream;
import com.elrorio.c.stream.PropertyStoreAdapter;
import com.elrorio.c.stream.SinkOutputStream;
import com.elrorio.util.filter.FilterException;
import com.elrorio.util.filter.RegexMatcherFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The failures the crypto, stream and filter jobs report to their callers. */
class ErrorPathsTest {

    @TempDir
    Path dir;

    @Test
    void cipherSetupFailuresAreReported() {
        assertThrows(CryptoException.class,
                () -> CryptoUtil.encryptCipher("NoSuchCipher/CBC/PKCS5Padding", new byte[16], new byte[8], null));
        // the key algorithm is the part before "/": a bare name has none
        assertThrows(CryptoException.class, () -> CryptoUtil.encryptCipher("Blowfish", new byte[16], new byte[8], null));
        assertThrows(IllegalArgumentException.class, () -> new StringEncryptor("Blowfish/CBC/PKCS5Padding", new byte[16], new byte[4]));
    }

    @Test
    void encryptedPropertiesFailOnReadWithTheWrongPasswordOrWithoutAFile() throws Exception {
        File file = dir.resolve("settings.properties").toFile();
        Properties properties = new Properties();
        properties.setProperty("password", "hunter2");
        new PropertyStoreAdapter(new FileStreamSource(file), StringEncryptor.fromEncryptString("right"), "password")
                .write(properties);

        IOException wrong = assertThrows(IOException.class, () -> new PropertyStoreAdapter(
                new FileStreamSource(file), StringEncryptor.fromEncryptString("wrong"), "password").read());
        assertInstanceOf(RuntimeException.class, wrong.getCause());

        assertThrows(FileNotFoundException.class, () -> new PropertyStoreAdapter(
                new FileStreamSource(new File(dir.toFile(), "missing.properties"))).read());
    }

    @Test
    void streamsRefuseWorkAfterCloseOrOnBadInput() throws Exception {
        BlockingPipe pipe = new BlockingPipe();
        pipe.close();
        IOException closedPipe = assertThrows(IOException.class, () -> new SinkOutputStream(pipe).write(1));
        assertEquals("Pipe closed", closedPipe.getMessage());

        InflatingOutputStream closed = new InflatingOutputStream(new ByteArrayOutputStream());
        closed.close();
        IOException afterClose = assertThrows(IOException.class, () -> closed.write(1));
        assertEquals("Stream closed", afterClose.getMessage());

        InflatingOutputStream corrupt = new InflatingOutputStream(new ByteArrayOutputStream());
        IOException badData = assertThrows(IOException.class, () -> corrupt.write(new byte[] {1, 2, 3, 4, 5, 6}));
        assertInstanceOf(DataFormatException.class, badData.getCause());

        assertThrows(FileNotFoundException.class, () -> new FileInput(new File(dir.toFile(), "missing.bin"), 0));
    }

    @Test
    void anInvalidRegexIsAFilterException() {
        FilterException e = assertThrows(FilterException.class, () -> new RegexMatcherFactory().createMatcher("*.txt"));
        assertInstanceOf(PatternSyntaxException.class, e.getCause());
    }
}
