/*
 * Produces detached OpenPGP signatures over binary data with one private key. sign creates a new
 * generator and feeds it every input byte. It then encodes the signature packet into a byte array,
 * ASCII-armored if requested. A non-null userId adds a signer-user-ID subpacket to the hashed
 * area.
 */
package com.elrorio.pgp2;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class PgpSigner implements com.elrorio.pgp.PgpSigner
{

    private final PGPPrivateKey signingKey;
    /**
     * The two ints are passed positionally as the library's key-algorithm and hash-algorithm
     * arguments: hashAlgorithm fills the key-algorithm slot and signatureType the hash slot. This
     * matches PgpFactory, which passes the key's algorithm tag and then digestSize.
     */
    private final int hashAlgorithm;
    private final int signatureType;
    private final String userId;

    public PgpSigner(PGPPrivateKey signingKey, int hashAlgorithm, int signatureType, String userId)
    {

        Checks.notNull(signingKey);
        this.signingKey = signingKey;
        this.hashAlgorithm = hashAlgorithm;
        this.signatureType = signatureType;
        this.userId = userId;
    }

    public byte[] sign(InputStream stream, boolean armor) throws IOException {

        try {
            PGPSignatureGenerator sigGen = createGenerator();
            feedStream(stream, sigGen);
            return encodeSignature(sigGen, armor);
        } catch (Exception e1) {
            // Any failure, from key setup to encoding, reaches the caller as an IOException with
            // no message or cause.
            throw new IOException();
        }
    }

    public byte[] sign(byte[] bytes, boolean armor) throws IOException {

        InputStream stream = new ByteArrayInputStream(bytes);
        return sign(stream, armor);
    }

    protected PGPSignatureGenerator createGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {

        PGPSignatureGenerator sigGen = new PGPSignatureGenerator(hashAlgorithm, signatureType, defaultName);
        // BINARY_DOCUMENT signs the bytes exactly as read, with no line-ending normalization.
        sigGen.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);
        if (userId != null) {
            setSubpackets(sigGen);
        }
        return sigGen;
    }

    protected void feedStream(InputStream stream, PGPSignatureGenerator sigGen) throws IOException, SignatureException {

        int ch;
        // Bytes are fed one at a time until read() returns -1, and the stream is left open.
        while ((ch = stream.read()) != -1) {
            sigGen.update((byte) ch);
        }
    }

    protected byte[] encodeSignature(PGPSignatureGenerator sigGen, boolean armor) throws Exception {

        ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
        OutputStream encoded = armor ? new ArmoredOutputStream(signatureOut) : signatureOut;
        BCPGOutputStream bOut = new BCPGOutputStream(encoded);
        PGPSignature signature = sigGen.generate();
        signature.encode(bOut);
        // Closing flushes the packet and, when armored, writes the armor footer before the bytes
        // are taken. Closing a ByteArrayOutputStream keeps its contents.
        IoUtils.closeQuietly(bOut);
        return signatureOut.toByteArray();
    }

    private void setSubpackets(PGPSignatureGenerator sigGen) {

        PGPSignatureSubpacketGenerator packetGen = new PGPSignatureSubpacketGenerator();
        // The subpacket is marked non-critical.
        packetGen.setSignerUserID(false, userId);
        sigGen.setHashedSubpackets(packetGen.generate());
    }

    private static final String defaultName = "BC".intern();
}
