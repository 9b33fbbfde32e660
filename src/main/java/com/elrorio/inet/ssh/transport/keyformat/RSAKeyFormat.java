package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/** Keys are "ssh-rsa" blobs whatever the signature; RFC 8332 adds the SHA-256 and SHA-512 signatures. */
public class RSAKeyFormat extends KeyFormat {

    public static final String SHA1 = "ssh-rsa";
    public static final String SHA256 = "rsa-sha2-256";
    public static final String SHA512 = "rsa-sha2-512";
    public static final String JAVA_ALGORITHM = "RSA";
    private static final String CHARSET = "UTF-8";

    private final String signatureAlgorithm;

    public RSAKeyFormat(String algorithm) {
        super(algorithm);
        signatureAlgorithm = SHA512.equals(algorithm) ? "SHA512withRSA"
                : SHA256.equals(algorithm) ? "SHA256withRSA" : "SHA1withRSA";
    }

    @Override
    public PublicKey getKeyFrom(byte[] encodedKey) throws KeyFormatException {
        Checks.checkNotNull(encodedKey);
        ByteArrayInputStream in = new ByteArrayInputStream(encodedKey);
        try {
            String name = new String(SshString.readValue(in), CHARSET);
            Checks.checkArgument(name.equals(SHA1), "Not an RSA key: " + name);
            BigInteger e = SshMpint.readBigIntegerFrom(in);
            BigInteger n = SshMpint.readBigIntegerFrom(in);
            return KeyFactory.getInstance(JAVA_ALGORITHM).generatePublic(new RSAPublicKeySpec(n, e));
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] format(PublicKey key) throws KeyFormatException {
        Checks.checkArgument(key instanceof RSAPublicKey, "Not an RSA key");
        RSAPublicKey rsaKey = (RSAPublicKey) key;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshString.writeValue(SHA1.getBytes(CHARSET), out);
            SshMpint.writeBigIntegerTo(rsaKey.getPublicExponent(), out);
            SshMpint.writeBigIntegerTo(rsaKey.getModulus(), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] getSignatureFrom(byte[] encodedSignature) throws KeyFormatException {
        Checks.checkNotNull(encodedSignature);
        ByteArrayInputStream in = new ByteArrayInputStream(encodedSignature);
        try {
            String name = new String(SshString.readValue(in), CHARSET);
            Checks.checkArgument(name.equals(algorithm), "Signature is " + name + ", not " + algorithm);
            return SshString.readValue(in);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] sign(byte[] message, PrivateKey key) throws KeyFormatException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(message);
            SshString.writeValue(algorithm.getBytes(CHARSET), out);
            SshString.writeValue(signature.sign(), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public void verifySignature(byte[] encodedSignature, byte[] message, PublicKey key) throws KeyFormatException {
        boolean verified;
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(message);
            verified = signature.verify(encodedSignature);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
        if (!verified)
            throw new KeyFormatException("Invalid " + algorithm + " signature");
    }

    @Override
    public KeyPair generateKeyPair() throws KeyFormatException {
        try {
            return KeyPairGenerator.getInstance(JAVA_ALGORITHM).generateKeyPair();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }
}
