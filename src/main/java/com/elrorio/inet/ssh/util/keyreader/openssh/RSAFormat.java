package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/** PKCS#1 RSAPrivateKey: version, n, e, d, p, q, d mod (p-1), d mod (q-1), q^-1 mod p. */
public class RSAFormat extends OpenSSHFormat {

    private static final String algorithm = "RSA";

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        reader.readByte();
        reader.readLength();
        BigInteger[] values = new BigInteger[9];
        for (int i = 0; i < values.length; i++) {
            reader.readByte();
            values[i] = reader.readBigInteger();
        }
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(values[1], values[2]);
        RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(values[1], values[2], values[3], values[4],
                values[5], values[6], values[7], values[8]);
        return new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
    }
}
