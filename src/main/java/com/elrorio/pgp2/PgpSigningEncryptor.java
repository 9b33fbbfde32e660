/*
 * Encrypts data to one public key, optionally signed, compressed and armored, by copying the
 * plaintext into a PgpEncryptingStream built from the settings held here. Files, byte arrays and
 * streams all go through encryptStreamNamed. They differ in the name recorded for the data, which
 * is the input file's name for files and "_CONSOLE" otherwise, and in who opens and closes the
 * streams.
 */
package com.elrorio.pgp2;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class PgpSigningEncryptor implements com.elrorio.pgp.PgpEncryptor
{

    private final PGPPublicKey publicKey;
    private final int algorithm;
    private final PGPPrivateKey signingKey;
    private final int hashAlgorithm;
    private final int compressionAlgorithm;
    private final String fileName;
    private final boolean armorOutput;
    private final boolean rawMode;
    private final boolean signed;

    public PgpSigningEncryptor(PGPPublicKey publicKey, int algorithm, PGPPrivateKey signingKey, int hashAlgorithm, int compressionAlgorithm, String fileName, boolean armorOutput, boolean rawMode, boolean signed)
    {

        this.publicKey = publicKey;
        this.algorithm = algorithm;
        this.signingKey = signingKey;
        this.hashAlgorithm = hashAlgorithm;
        this.compressionAlgorithm = compressionAlgorithm;
        // fileName is the only argument passed to Checks.notNull; publicKey and signingKey may be
        // null as far as this constructor goes.
        Checks.notNull(fileName);
        this.fileName = fileName;
        this.armorOutput = armorOutput;
        this.rawMode = rawMode;
        this.signed = signed;
    }

    public void encryptFile(File unencryptedData, File encryptedData) throws com.elrorio.pgp.PgpEncryptionException {

        InputStream decData = null;
        OutputStream encData = null;
        try {
            decData = new FileInputStream(unencryptedData);
            encData = new FileOutputStream(encryptedData);
            encryptStreamNamed(decData, encData, unencryptedData.getName());
        } catch (Exception e) {
            throw new com.elrorio.pgp.PgpEncryptionException(e);
        } finally {
            // Both files are closed even when opening or writing the output fails. Errors are
            // wrapped in PgpEncryptionException.
            IoUtils.closeQuietly(decData);
            IoUtils.closeQuietly(encData);
        }
    }

    public byte[] encrypt(byte[] unencryptedData) throws com.elrorio.pgp.PgpEncryptionException {

        try {
            ByteArrayInputStream decData = new ByteArrayInputStream(unencryptedData);
            ByteArrayOutputStream encData = new ByteArrayOutputStream();
            encryptStreamNamed(decData, encData, defaultName);
            // toByteArray is read only after encryptStreamNamed has closed the encrypting stream.
            return encData.toByteArray();
        } catch (Exception e) {
            throw new com.elrorio.pgp.PgpEncryptionException(e);
        }
    }

    public void encryptStream(InputStream unencryptedStream, OutputStream encryptedStream) throws com.elrorio.pgp.PgpEncryptionException {

        try {
            encryptStreamNamed(unencryptedStream, encryptedStream, defaultName);
        } catch (Exception e) {
            throw new com.elrorio.pgp.PgpEncryptionException(e);
        }
    }

    protected void encryptStreamNamed(InputStream unencryptedStream, OutputStream encryptedStream, String streamName) throws Exception {

        // available() is passed as the data length and new Date() as the time. For the
        // ByteArrayInputStream built in encrypt, available() is the full size, so 10 input bytes
        // give 10. For other streams it may be less than the total, or 0.
        PgpEncryptingStream pdc = new PgpEncryptingStream(encryptedStream, algorithm, publicKey, signingKey, hashAlgorithm, compressionAlgorithm, fileName, streamName, unencryptedStream.available(), new Date(), rawMode, signed, armorOutput);
        IoUtils.copy(unencryptedStream, pdc);
        pdc.close();
    }

    private static final String defaultName = "_CONSOLE".intern();
}
