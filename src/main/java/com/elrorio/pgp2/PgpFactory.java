/*
 * Builds the encryptor, decryptor, signer, verifier and key converter implementations of this
 * package from the key material passed in. The encryptor and signer also receive the factory's two
 * stored sizes. For products that sign, algCode turns the private key's JCA algorithm name into an
 * OpenPGP algorithm tag. Loading the class registers the Bouncy Castle provider, which the "BC"
 * provider name used across these classes refers to.
 */
package com.elrorio.pgp2;

import com.elrorio.pgp.PgpDecryptor;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpFactory implements com.elrorio.pgp.PgpFactory
{

    private final int keySize;
    private final int digestSize;

    public PgpFactory(int keySize, int digestSize) {
        this.keySize = keySize;
        this.digestSize = digestSize;
    }

    public PgpFactory() {
        this(cfg1, cfg2);
    }

    public com.elrorio.pgp.PgpEncryptor createEncryptor(PGPPublicKey publicKey, PGPPrivateKey signingKey, String fileName, boolean armorOutput, boolean useRawMode, boolean sign) {
        // A null signingKey is accepted here and yields tag 0. createSigner and createKeyConverter
        // read signingKey.getKey() unconditionally, so they need a non-null key.
        return new PgpSigningEncryptor(publicKey, keySize, signingKey, signingKey != null ? algCode(signingKey.getKey().getAlgorithm()) : 0, digestSize, fileName, armorOutput, useRawMode, sign);
    }

    public PgpDecryptor createDecryptor(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
        return new PgpKeyRingDecryptor(secretKeyRing, passphrase, publicKeyRing);
    }

    public com.elrorio.pgp.PgpSigner createSigner(PGPPrivateKey signingKey, String userId) {
        return new PgpSigner(signingKey, algCode(signingKey.getKey().getAlgorithm()), digestSize, userId);
    }

    public com.elrorio.pgp.PgpVerifier createVerifier(PGPPublicKeyRing keyRing) {
        return new PgpSignatureVerifier(keyRing);
    }

    public com.elrorio.pgp.PgpKeyConverter createKeyConverter(PGPPrivateKey signingKey) throws com.elrorio.pgp.PgpProcessingException {
        return new PgpKeyCertifier(signingKey, algCode(signingKey.getKey().getAlgorithm()));
    }

    // maps a key algorithm name to its OpenPGP public key algorithm tag
    private int algCode(String algorithm) {

        // The comparison ignores case, so "rsa" from getAlgorithm() also yields 1. Any other name,
        // such as "ECDSA", throws with that name appended to algorithmNames[0].
        if (algorithm.equalsIgnoreCase(algorithmNames[2])) {
            return 1;
        }
        if (algorithm.equalsIgnoreCase(algorithmNames[1])) {
            return 17;
        }
        if (algorithm.equalsIgnoreCase(algorithmNames[3])) {
            return 16;
        }
        throw new IllegalArgumentException(algorithmNames[0] + algorithm);
    }

    private static final String[] algorithmNames;

    //provider setup
    static {

        // Index order matters: algCode reads entries 1 to 3 as names and entry 0 as the error
        // message prefix.
        algorithmNames = new String[] {
                "unsupported key algorithm: ".intern(), "DSA".intern(), "RSA".intern(), "ELGAMAL".intern()
        };

        // Security.addProvider returns -1 and leaves the list unchanged if a provider with this
        // name is already installed, so repeated class loading does not add duplicates.
        Security.addProvider(new BouncyCastleProvider());
    }

    // default values for the no-argument constructor
    private static final int cfg1 = 3;
    private static final int cfg2 = 2;
}
