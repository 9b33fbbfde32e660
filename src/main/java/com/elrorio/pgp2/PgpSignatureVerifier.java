/*
 * Checks a detached OpenPGP signature against data, using keys from one public key ring.
 * parseSignature decodes the signature bytes, takes the first signature and initialises it with
 * the ring's key for that signature's key ID. verify then streams the data through it and reports
 * a mismatch as an IOException.
 */
package com.elrorio.pgp2;

import com.elrorio.pgp.PgpVerifier;
import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpSignatureVerifier implements PgpVerifier
{

    private final PGPPublicKeyRing publicKeyRing;

    public PgpSignatureVerifier(PGPPublicKeyRing publicKeyRing)
    {

        Checks.notNull(publicKeyRing);
        this.publicKeyRing = publicKeyRing;
    }

    public void verify(InputStream stream, byte[] signature) throws IOException {

        try {
            PGPSignature sig = parseSignature(signature);
            int ch;
            // read() returns -1 only at end of stream, so every byte value from 0 to 255 is fed.
            // The stream is not closed here.
            while((ch = stream.read()) >= 0) {
                sig.update((byte) ch);
            }

            if (!sig.verify()) {
                throw new IOException(messages[0]);
            }
        } catch (Exception e) {
            // Covers the mismatch thrown just above as well as parsing errors, such as a first
            // packet that is not a signature list and so fails its cast.
            throw IoUtils.toIOException(e);
        }
    }

    public void verify(byte[] bytes, byte[] signature) throws IOException {

        InputStream stream = new ByteArrayInputStream(bytes);
        verify(stream, signature);
    }

    protected PGPSignature parseSignature(byte[] signature) throws Exception {

        InputStream signatureStream = new ByteArrayInputStream(signature);
        // getDecoderStream accepts both ASCII-armored and binary signature bytes.
        signatureStream = PGPUtil.getDecoderStream(signatureStream);
        PGPObjectFactory pgpFactory = new PGPObjectFactory(signatureStream);
        Object object = pgpFactory.nextObject();
        PGPSignatureList p3;
        if (object instanceof PGPCompressedData) {
            PGPCompressedData pgpC = (PGPCompressedData) object;
            pgpFactory = new PGPObjectFactory(pgpC.getDataStream());
            p3 = (PGPSignatureList) pgpFactory.nextObject();
        } else {
            p3 = (PGPSignatureList) object;
        }

        // Only the first signature in the list is checked, and its key ID selects the verifying
        // key from the ring.
        PGPSignature result = p3.get(0);
        result.initVerify(publicKeyRing.getPublicKey(result.getKeyID()), messages[1]);
        return result;
    }

    private static final String[] messages;

    static {

        messages = new String[] {
                "PGP signature verification failed".intern(), "BC".intern()
        };
    }
}
