/*
 * Decrypts OpenPGP data using a secret key ring unlocked by a passphrase, with a public key ring
 * passed along as well. The file and byte-array entry points only set up streams and delegate to
 * decryptStream. decryptStream reads through a PgpDecryptingStream and copies the plaintext to the
 * output.
 */
package com.elrorio.pgp2;

import com.elrorio.pgp.PgpDecryptor;
import com.elrorio.pgp.PgpException;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpKeyRingDecryptor implements PgpDecryptor
{

    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeyRing;

    public PgpKeyRingDecryptor(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) { //NOSONAR

        this.secretKeyRing = secretKeyRing;
        // The caller's array is kept rather than copied, so clearing it after construction changes
        // what later decryptions pass on.
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }

    public void decryptFile(File encryptedData, File decryptedData) throws PgpException {

        InputStream encData = null;
        OutputStream decData = null;
        try {
            encData = new FileInputStream(encryptedData);
            decData = new FileOutputStream(decryptedData);
            decryptStream(encData, decData);
        } catch (Exception e) {
            throw new PgpException(e);
        } finally {
            IoUtils.closeQuietly(encData);
            IoUtils.closeQuietly(decData);
        }
    }

    public byte[] decrypt(byte[] encryptedData) throws PgpException {

        try {
            ByteArrayInputStream encData = new ByteArrayInputStream(encryptedData);
            // The whole plaintext is held in memory before being returned.
            ByteArrayOutputStream decData = new ByteArrayOutputStream();
            decryptStream(encData, decData);
            return decData.toByteArray();
        } catch (Exception e) {
            throw new PgpException(e);
        }
    }

    public void decryptStream(InputStream encryptedStream, OutputStream decryptedStream) throws PgpException {

        try {
            PgpDecryptingStream pdc = new PgpDecryptingStream(encryptedStream, secretKeyRing, passphrase, publicKeyRing);
            IoUtils.copy(pdc, decryptedStream);
            // The decrypting stream is closed only after the full copy. decryptedStream is left
            // for the caller to close, and only IOException is converted to PgpException here.
            pdc.close();
        } catch (IOException e) {
            throw new PgpException(e);
        }
    }
}
