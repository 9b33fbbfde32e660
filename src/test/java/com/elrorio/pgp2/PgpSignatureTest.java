package com.elrorio.pgp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elrorio.pgp.PgpSigner;
import com.elrorio.pgp.PgpVerifier;

class PgpSignatureTest {

    private static PgpTestKeys carol;

    @BeforeAll
    static void makeKey() throws Exception {
        carol = new PgpTestKeys("Carol <carol@example.org>");
    }

    @Test
    void signsAndVerifiesAndRefusesTampering() throws Exception {
        byte[] data = "Transfer log of 3 files, 14 MB in all.".getBytes(StandardCharsets.US_ASCII);
        PgpFactory factory = new PgpFactory();
        PgpSigner signer = factory.createSigner(carol.privateKey, "Carol <carol@example.org>");
        PgpVerifier verifier = factory.createVerifier(carol.publicRing);

        byte[] armoured = signer.sign(data, true);
        byte[] binary = signer.sign(new ByteArrayInputStream(data), false);
        assertTrue(new String(armoured, StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP SIGNATURE"));
        verifier.verify(data, armoured);
        verifier.verify(new ByteArrayInputStream(data), binary);

        byte[] tamperedData = data.clone();
        tamperedData[0] ^= 1;
        IOException e = assertThrows(IOException.class, () -> verifier.verify(tamperedData, binary));
        assertEquals("PGP signature verification failed", e.getMessage());

        byte[] tamperedSignature = binary.clone();
        tamperedSignature[tamperedSignature.length - 1] ^= 1;
        e = assertThrows(IOException.class, () -> verifier.verify(data, tamperedSignature));
        assertEquals("PGP signature verification failed", e.getMessage());
    }

    @Test
    void certifiesAnotherKeyOverItsUserIdAndKey() throws Exception {
        PgpTestKeys dave = new PgpTestKeys("Dave <dave@example.org>");
        PGPPublicKey certified = new PgpFactory().createKeyConverter(carol.privateKey).convertKey(dave.publicKey);

        boolean verified = false;
        for (Iterator<?> i = certified.getSignaturesForID("Dave <dave@example.org>"); i.hasNext(); ) {
            PGPSignature signature = (PGPSignature) i.next();
            if (signature.getKeyID() == carol.publicKey.getKeyID()) {
                signature.initVerify(carol.publicKey, "BC");
                verified = signature.verifyCertification("Dave <dave@example.org>", dave.publicKey);
            }
        }
        assertTrue(verified);
    }
}
