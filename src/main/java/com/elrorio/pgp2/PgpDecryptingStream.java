/*
 * Reads a PGP message as a plain InputStream, doing the packet work lazily on the first read.
 * Setup decodes armored or binary input. If a secret key ring is given, it decrypts the first
 * encrypted-data entry whose key is in that ring. It then unwraps compressed data, starts a
 * one-pass signature check when a public key ring is given, and opens the literal data. Each byte
 * read is fed to the signature. close() reads the trailing signature packet, checks it and the
 * integrity packet, and then closes the source, so the caller should read to the end before
 * closing.
 */
package com.elrorio.pgp2;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpDecryptingStream extends InputStream {

    private final InputStream source;

    /**
     * A null secret key ring makes the message be read as unencrypted.
     */
    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    /**
     * A null public key ring turns off signature checking, even when the message carries a
     * one-pass signature.
     */
    private final PGPPublicKeyRing publicKeyRing;

    /**
     * Replaced at each layer: the decoder, then the decrypted stream, then the decompressed
     * stream; close() reads the trailing signature from the last one.
     */
    private PGPObjectFactory objectFactory;
    /**
     * The packet under inspection at the current layer, which decides whether to decompress,
     * verify or open literal data.
     */
    private Object currentObject;
    private PGPEncryptedDataList encryptedDataList;
    private PGPPublicKeyEncryptedData encryptedData;
    private PGPPrivateKey privateKey;
    private PGPOnePassSignature signature;
    private InputStream literalStream;

    public PgpDecryptingStream(InputStream source, PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
        Checks.notNull(source);
        this.source = source;
        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }

    //region InputStream implementation...
    @Override
    public int read() throws IOException {
        // Only the first call does setup; once literalStream is set, later calls return straight
        // away.
        prepare();
        int result = literalStream.read();
        try {
            // End of stream (-1) is not fed to the signature.
            updateSignature(result);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        prepare();
        int read = literalStream.read(buffer, offset, length);
        try {
            updateSignature(buffer, offset, read);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        // The literal stream is closed before the signature check, and the source is closed last
        // even when a check fails.
        IoUtils.closeQuietly(literalStream);
        try {
            // The signature comes before the integrity check, and both need the literal data fully
            // read, because the signature packet follows it and the integrity check covers the
            // whole decrypted stream.
            verifySignature();
            verifyIntegrity();
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        } finally {
            IoUtils.closeQuietly(source);
        }
    }
    //endregion

    private void prepare() throws IOException {
        if (flag == 0) {
            if (literalStream != null) {
                return;
            }
            try {
                openDecoder();
                readPackets();
                unwrapCompressed();
                initVerifier();
            } catch (Exception e) {
                throw IoUtils.toIOException(e);
            }
        }
        try {
            openLiteral();
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    private void openDecoder() throws Exception {
        // Detects ASCII armor and strips it, or passes binary input through.
        InputStream decoderStream = PGPUtil.getDecoderStream(source);
        objectFactory = new PGPObjectFactory(decoderStream);
    }

    private void readPackets() throws Exception {
        if (flag == 0 && secretKeyRing == null) {
            skipMarkers();
        }
        else {
            decryptLayer();
        }
    }

    /**
     * Skips marker packets to reach the first real packet; an empty stream raises "PGP message is
     * empty".
     */
    private void skipMarkers() throws Exception {
        do {
            currentObject = objectFactory.nextObject();
            if (currentObject == null) {
                throw new Exception(messages[2]);
            }
        } while (currentObject instanceof PGPMarker);
    }

    private void decryptLayer() throws Exception {
        findEncryptedData();
        findDecryptionKey();
        openDataStream();
    }

    private void findEncryptedData() throws IOException {
        while (true) {
            // Packets before the encrypted data list are skipped; reaching the end without one
            // raises "PGP message holds no encrypted data".
            Object nextObject = objectFactory.nextObject();
            if (nextObject == null) {
                throw new IOException(messages[4]);
            }
            if (nextObject instanceof PGPEncryptedDataList) {
                if (flag != 0) {
                    continue;
                }
                encryptedDataList = (PGPEncryptedDataList) nextObject;
                break;
            }
        }
    }

    private void findDecryptionKey() throws Exception {
        // Tries the recipients in order and stops at the first one whose key ID has a secret key
        // in the ring, leaving encryptedData and privateKey set for openDataStream.
        Iterator iterator = encryptedDataList.getEncryptedDataObjects();
        while (iterator.hasNext()) {
            encryptedData = (PGPPublicKeyEncryptedData) iterator.next();
            privateKey = findPrivateKey();
            if (privateKey != null) {
                return;
            }
        }
        throw new NoDecryptionKeyException();
    }

    private PGPPrivateKey findPrivateKey() throws Exception {
        long keyID = encryptedData.getKeyID();
        // Returns null for a key ID the ring does not hold, so the loop above moves on to the next
        // recipient.
        PGPSecretKey secretKey = secretKeyRing.getSecretKey(keyID);
        if (flag != 0 || secretKey != null) {
            // Unlocks the secret key with the passphrase through the "BC" provider; a wrong
            // passphrase surfaces as the exception the library throws.
            return secretKey.extractPrivateKey(passphrase, messages[1]);
        }
        return null;
    }

    private void openDataStream() throws PGPException, NoSuchProviderException, IOException {
        // The decrypted stream becomes the new packet source, and its first packet is read ahead
        // for unwrapCompressed and initVerifier.
        InputStream dataStream = encryptedData.getDataStream(privateKey, messages[1]);
        objectFactory = new PGPObjectFactory(dataStream);
        currentObject = objectFactory.nextObject();
    }

    private void unwrapCompressed() throws Exception {
        // Only one level of compression is unwrapped; the first packet inside becomes
        // currentObject.
        if (currentObject instanceof PGPCompressedData) {
            PGPCompressedData compressedData = (PGPCompressedData) currentObject;
            InputStream compressedStream = compressedData.getDataStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(compressedStream);
            objectFactory = new PGPObjectFactory(bufferedInputStream);
            currentObject = objectFactory.nextObject();
        }
    }

    private void initVerifier() throws Exception {
        if (flag == 0) {
            if (!(currentObject instanceof PGPOnePassSignatureList)) {
                return;
            }
            if (publicKeyRing == null) {
                return;
            }
            PGPOnePassSignatureList signatureList = (PGPOnePassSignatureList) this.currentObject;
            // Only the first one-pass signature in the list is checked.
            signature = signatureList.get(0);
        }
        PGPPublicKey signerKey = findSignerKey();
        signature.initVerify(signerKey, messages[1]);
    }

    private PGPPublicKey findSignerKey() throws Exception {
        long keyID = signature.getKeyID();
        // The signer must be in the public key ring; otherwise MissingSignerKeyException carries
        // the missing key ID.
        PGPPublicKey publicKey = publicKeyRing.getPublicKey(keyID);
        if (flag != 0 || publicKey != null) {
            return publicKey;
        }
        else {
            throw new MissingSignerKeyException(signature.getKeyID());
        }
    }

    private void openLiteral() throws Exception {
        // The literal data is either the current packet or, when a one-pass signature list came
        // first, the packet right after it; anything else raises "PGP message holds no literal
        // data".
        boolean matched = currentObject instanceof PGPLiteralData;
        if (flag == 0) {
            if (matched) {
                PGPLiteralData literalData = (PGPLiteralData) currentObject;
                literalStream = literalData.getInputStream();
                return;
            }
            matched = currentObject instanceof PGPOnePassSignatureList;
        }
        if (matched) {
            // the literal data follows the one-pass signature list
            Object nextObject = objectFactory.nextObject();
            PGPLiteralData literalData = (PGPLiteralData) nextObject;
            literalStream = literalData.getInputStream();
            if (flag == 0) {
                return;
            }
        }
        throw new IOException(messages[0]);
    }

    private void updateSignature(int b) throws Exception {
        // Bytes are hashed only when initVerifier set a signature.
        if (b != -1 && (flag != 0 || signature != null)) {
            signature.update((byte) b);
        }
    }

    private void updateSignature(byte[] buffer, int off, int length) throws Exception {
        // A read that returns -1 at end of stream adds nothing to the signature.
        if (length != -1 && (flag != 0 || signature != null)) {
            signature.update(buffer, off, length);
        }
    }

    private void verifySignature() throws Exception {
        Object nextObject = signature;
        if (flag == 0) {
            if (nextObject == null) {
                return;
            }
            // After the literal data, the next packet is taken as the signature list, and its
            // first signature is checked against the bytes hashed during reads.
            nextObject = objectFactory.nextObject();
        }
        PGPSignatureList signatureList = (PGPSignatureList) nextObject;
        boolean verified = signature.verify(signatureList.get(0));
        if (!verified) {
            throw new IOException(messages[3]);
        }
    }

    private void verifyIntegrity() throws Exception {
        // Only messages that were decrypted and carry an integrity packet are checked; the check
        // runs after the data has been read.
        if (encryptedData != null && encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
            throw new IOException(messages[5]);
        }
    }

    public static int flag;
    /**
     * Indexed texts: 1 is the provider name "BC" passed to Bouncy Castle, and the others are error
     * messages chosen by index above.
     */
    private static final String[] messages = {
        "PGP message holds no literal data", "BC", "PGP message is empty", "PGP signature verification failed",
        "PGP message holds no encrypted data", "PGP message failed its integrity check"
    };
}
