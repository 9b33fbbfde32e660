package com.elrorio.pgp2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.elrorio.pgp.PgpDecryptor;
import com.elrorio.pgp.PgpEncryptionException;
import com.elrorio.pgp.PgpEncryptor;
import com.elrorio.pgp.PgpException;

class PgpEncryptionTest {

    private static PgpTestKeys alice;
    private static PgpTestKeys bob;

    @TempDir
    Path dir;

    @BeforeAll
    static void makeKeys() throws Exception {
        alice = new PgpTestKeys("Alice <alice@example.org>");
        bob = new PgpTestKeys("Bob <bob@example.org>");
    }

    private static byte[] text() {
        return "A line of the report that repeats and so packs well.\n".repeat(800).getBytes(StandardCharsets.US_ASCII);
    }

    @ParameterizedTest(name = "base64={0} integrity={1} zip={2} signed={3}")
    @CsvSource({"true,true,true,true", "false,false,false,false", "true,false,true,false", "false,true,false,true",
            "false,false,true,true"})
    void encryptsAndDecryptsAFile(boolean base64, boolean integrity, boolean zip, boolean signed) throws Exception {
        byte[] plain = text();
        File source = Files.write(dir.resolve("report.txt"), plain).toFile();
        File encrypted = dir.resolve("report.txt.pgp").toFile();
        File decrypted = dir.resolve("report.out").toFile();
        PgpFactory factory = new PgpFactory();

        PgpEncryptor encryptor = factory.createEncryptor(alice.publicKey, signed ? bob.privateKey : null,
                "Bob <bob@example.org>", base64, integrity, zip);
        encryptor.encryptFile(source, encrypted);
        byte[] message = Files.readAllBytes(encrypted.toPath());

        assertEquals(base64, new String(message, StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP MESSAGE"));
        assertEquals(zip, message.length < plain.length / 4);
        PGPObjectFactory packets = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(message)));
        PGPEncryptedData data = (PGPEncryptedData) ((PGPEncryptedDataList) packets.nextObject()).get(0);
        assertEquals(integrity, data.isIntegrityProtected());

        factory.createDecryptor(alice.secretRing, PgpTestKeys.PASSPHRASE, bob.publicRing).decryptFile(encrypted, decrypted);
        assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));

        // with a signer's key ring that lacks Bob's key, only a signed message is refused
        PgpDecryptor strangerCheck = factory.createDecryptor(alice.secretRing, PgpTestKeys.PASSPHRASE, alice.publicRing);
        if (signed) {
            PgpException e = assertThrows(PgpException.class, () -> strangerCheck.decrypt(message));
            assertTrue(hasCause(e, MissingSignerKeyException.class), "cause: " + e);
        } else {
            assertArrayEquals(plain, strangerCheck.decrypt(message));
        }
    }

    @Test
    void decryptsASignedMessageWithoutCompressedLayer() throws Exception {
        byte[] plain = text();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        PGPEncryptedDataGenerator encryption = new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, true, new SecureRandom(), "BC");
        encryption.addMethod(alice.publicKey);
        OutputStream encrypted = encryption.open(message, new byte[1024]);
        PGPSignatureGenerator signer = new PGPSignatureGenerator(bob.publicKey.getAlgorithm(), PGPUtil.SHA1, "BC");
        signer.initSign(PGPSignature.BINARY_DOCUMENT, bob.privateKey);
        signer.generateOnePassVersion(false).encode(encrypted);
        OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "r.txt", plain.length, new Date());
        literal.write(plain);
        signer.update(plain);
        literal.close();
        signer.generate().encode(encrypted);
        encrypted.close();

        PgpDecryptor decryptor = new PgpFactory().createDecryptor(alice.secretRing, PgpTestKeys.PASSPHRASE, bob.publicRing);
        assertArrayEquals(plain, decryptor.decrypt(message.toByteArray()));
    }

    @Test
    void aSignedMessageThatArrivesInSmallPiecesIsVerified() throws Exception {
        PgpFactory factory = new PgpFactory();
        byte[] message = factory.createEncryptor(alice.publicKey, bob.privateKey, "Bob <bob@example.org>", false, false, true)
                .encrypt(text());
        InputStream arriving = new FilterInputStream(new ByteArrayInputStream(message)) { // as a socket hands it on
            private boolean closed;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (closed) {
                    throw new IOException("Socket closed");
                }
                return super.read(b, off, Math.min(len, 1));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
        ByteArrayOutputStream plain = new ByteArrayOutputStream();

        factory.createDecryptor(alice.secretRing, PgpTestKeys.PASSPHRASE, bob.publicRing).decryptStream(arriving, plain);
        assertArrayEquals(text(), plain.toByteArray());
    }

    @Test
    void decryptionWithTheWrongKeyFails() throws Exception {
        PgpFactory factory = new PgpFactory();
        byte[] message = factory.createEncryptor(alice.publicKey, null, "Alice", false, true, true).encrypt(text());

        PgpDecryptor wrong = factory.createDecryptor(bob.secretRing, PgpTestKeys.PASSPHRASE, null);
        PgpException e = assertThrows(PgpException.class, () -> wrong.decrypt(message));
        assertTrue(hasCause(e, NoDecryptionKeyException.class), "cause: " + e);
    }

    @Test
    void aMessageChangedInTransitIsRefused() throws Exception {
        PgpFactory factory = new PgpFactory();
        byte[] message = factory.createEncryptor(alice.publicKey, null, "Alice", false, true, false).encrypt(text());
        message[message.length / 2] ^= 1;

        PgpDecryptor decryptor = factory.createDecryptor(alice.secretRing, PgpTestKeys.PASSPHRASE, null);
        assertThrows(PgpException.class, () -> decryptor.decrypt(message));
    }

    @Test
    void aTargetThatFailsWhileTheLastPacketsAreWrittenFailsTheEncryption() throws Exception {
        PgpEncryptor encryptor = new PgpFactory().createEncryptor(alice.publicKey, null, "Alice", false, true, true);
        int whole = encryptor.encrypt(text()).length;
        OutputStream full = new OutputStream() {
            int written;

            @Override
            public void write(int b) throws IOException {
                if (++written > whole - 10) {
                    throw new IOException("No space left on device");
                }
            }
        };
        assertThrows(PgpEncryptionException.class, () -> encryptor.encryptStream(new ByteArrayInputStream(text()), full));
    }

    private static boolean hasCause(Throwable t, Class<? extends Throwable> type) {
        for (; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }
}
