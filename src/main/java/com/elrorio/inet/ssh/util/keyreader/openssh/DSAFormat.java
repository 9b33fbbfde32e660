/*
 * Supplies the DSA-specific step of OpenSSH key reading: the base class checks the DSA markers,
 * decodes and, if needed, decrypts the body, then calls restoreKeyPair(Record) here to read the
 * key numbers. The body is walked as tag, length and value items through DataReader, and the
 * public and private specs are built from the same p, q and g.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {


    private static final String algorithm = "DSA";

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 113;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {        
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // Each readByte here consumes a tag byte without checking it; the outer item's length and
        // the first integer are read only to skip them.
        reader.readByte();
        reader.readLength();
        reader.readByte();
        reader.readBigInteger();
        reader.readByte();
        // After the skipped integer the values come in a fixed order, p, q, g, y, x, so reading
        // them out of order would swap parameters.
        BigInteger p = reader.readBigInteger();
        reader.readByte();
        BigInteger q = reader.readBigInteger();
        reader.readByte();
        BigInteger g = reader.readBigInteger();
        reader.readByte();
        BigInteger y = reader.readBigInteger();
        reader.readByte();
        BigInteger x = reader.readBigInteger();

        // y is the public value and x the private one; both specs share the domain parameters p, q
        // and g.
        DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, p, q, g);
        DSAPrivateKeySpec privateKeySpec = new DSAPrivateKeySpec(x, p, q, g);
        return new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
    }
}
