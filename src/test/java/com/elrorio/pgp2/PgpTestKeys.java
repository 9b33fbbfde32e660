package com.elrorio.pgp2;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

/** An RSA key made for one test run and kept in memory as OpenPGP key rings. */
final class PgpTestKeys {
    static final char[] PASSPHRASE = "test passphrase".toCharArray();

    final PGPSecretKeyRing secretRing;
    final PGPPublicKeyRing publicRing;
    final PGPPublicKey publicKey;
    final PGPPrivateKey privateKey;

    PgpTestKeys(String userId) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        generator.initialize(1024, new SecureRandom());
        KeyPair pair = generator.generateKeyPair();
        PGPSecretKey secretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION,
                PublicKeyAlgorithmTags.RSA_GENERAL, pair.getPublic(), pair.getPrivate(), new Date(), userId,
                SymmetricKeyAlgorithmTags.CAST5, PASSPHRASE, null, null, new SecureRandom(), "BC");
        secretRing = new PGPSecretKeyRing(secretKey.getEncoded());
        publicRing = new PGPPublicKeyRing(secretKey.getPublicKey().getEncoded());
        publicKey = secretKey.getPublicKey();
        privateKey = secretKey.extractPrivateKey(PASSPHRASE, "BC");
    }
}
