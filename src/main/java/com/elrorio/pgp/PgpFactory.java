/*
 * Builds encryptors, decryptors, signers, verifiers and key converters from Bouncy Castle key
 * objects. Each factory method declares PgpProcessingException for creation failures. Encryption
 * takes the recipient's public key, a private key, the input file name and three output options,
 * while decryption takes a secret key ring, its password and a public key ring.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpFactory {

    PgpEncryptor createEncryptor(PGPPublicKey publicKey, PGPPrivateKey privateKey, String inputFileName, boolean base64, boolean withIntegrityCheck, boolean zipOutput) throws PgpProcessingException;

    PgpDecryptor createDecryptor(PGPSecretKeyRing rings, char[] password, PGPPublicKeyRing publicKeyRing) throws PgpProcessingException;

    PgpSigner createSigner(PGPPrivateKey privateKey, String inputFileName) throws PgpProcessingException;

    PgpVerifier createVerifier(PGPPublicKeyRing publicKeyRing) throws PgpProcessingException;

    PgpKeyConverter createKeyConverter(PGPPrivateKey privateKey) throws PgpProcessingException;

}
