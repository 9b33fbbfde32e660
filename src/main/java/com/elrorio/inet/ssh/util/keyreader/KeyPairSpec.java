package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Pairs a key algorithm name with a public and a private KeySpec and turns them into a
 * java.security.KeyPair through a KeyFactory for that algorithm. The constructor requires a
 * nonblank algorithm and two non-null specs.
 */
public class KeyPairSpec {
    private String algorithm;
    private KeySpec publicSpec;
    private KeySpec privateSpec;
    public static boolean invertFlag;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        boolean flag = invertFlag;
        this.publicSpec = null;

        this.privateSpec = null;
        // The checks run before any field is assigned, so a failing check throws and leaves no
        // half-built object to the caller.
        Checks.checkString(algorithm);
        Checks.checkNotNull(publicSpec);
        Checks.checkNotNull(privateSpec);

        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
        if (Checks.controlFlag) {
            invertFlag = !flag;
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {
        // An algorithm unknown to the installed providers throws NoSuchAlgorithmException here.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);

        // The public key is generated first; a spec that does not match the algorithm throws
        // InvalidKeySpecException before the private key is tried.
        PublicKey publicKey = keyFactory.generatePublic(publicSpec);
        PrivateKey privateKey = keyFactory.generatePrivate(privateSpec);
        return new KeyPair(publicKey, privateKey);
    }
}
