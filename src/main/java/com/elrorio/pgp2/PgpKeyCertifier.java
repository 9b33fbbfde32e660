/*
 * Certifies another key by signing that key's first user ID with a positive certification from the
 * held private key, and returns the key with that signature attached. convertKey builds a fresh
 * generator on each call, so one instance can certify many keys.
 */
package com.elrorio.pgp2;

import com.elrorio.pgp.PgpKeyConversionException;
import com.elrorio.pgp.PgpKeyConverter;
import com.elrorio.util.Checks;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;

public class PgpKeyCertifier implements PgpKeyConverter
{

    private final PGPPrivateKey signingKey;
    /**
     * This value is passed as the library's key-algorithm argument; PgpFactory supplies the
     * signer's algorithm tag here. The hash is fixed to SHA-1.
     */
    private final int hashAlgorithm;

    public PgpKeyCertifier(PGPPrivateKey signingKey, int hashAlgorithm)
    {

        Checks.notNull(signingKey);
        this.signingKey = signingKey;
        this.hashAlgorithm = hashAlgorithm;
    }

    public PGPPublicKey convertKey(PGPPublicKey publicKey) throws PgpKeyConversionException {

        try {
            PGPSignatureGenerator sigGen = createGenerator();
            // Only the first user ID is certified. A key with no user IDs makes next() throw,
            // which reaches the caller as a PgpKeyConversionException.
            String userId = publicKey.getUserIDs().next().toString();
            PGPSignature certification = sigGen.generateCertification(userId, publicKey);
            return PGPPublicKey.addCertification(publicKey, userId, certification);
        } catch (Exception e) {
            throw new PgpKeyConversionException(e);
        }
    }

    private PGPSignatureGenerator createGenerator() throws Exception {

        PGPSignatureGenerator generator = new PGPSignatureGenerator(hashAlgorithm, HashAlgorithmTags.SHA1, keyIdentity);
        generator.initSign(PGPSignature.POSITIVE_CERTIFICATION, signingKey);
        generator.setHashedSubpackets(createSubpackets());
        return generator;
    }

    private PGPSignatureSubpacketVector createSubpackets() {

        // Nothing is set on the generator, so the certification carries an empty hashed subpacket
        // area.
        PGPSignatureSubpacketGenerator packetGen = new PGPSignatureSubpacketGenerator();
        return packetGen.generate();
    }

    private static final String keyIdentity = "BC".intern();
}
