/*
 * Implements the ssh-dss public key algorithm by translating between SSH wire forms and the Java
 * DSA provider. Public keys go to and from a blob made of the name string followed by mpints p, q,
 * g and y, and KeyFactory turns that blob into a DSAPublicKey. In SSH a signature is the name
 * string plus a 40-byte string holding r and s at 20 bytes each, while Java's SHA1withDSA
 * Signature works on a DER SEQUENCE of two INTEGERs. sign converts DER to the SSH form and
 * getSignatureFrom converts back, so verifySignature must be given the DER form. Provider and
 * parsing failures are wrapped in KeyFormatException.
 */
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DSSKeyFormat extends KeyFormat {

    private static final String SIG_ALGORITHM = "SHA1withDSA";
    /**
     * A 160-bit q keeps r and s below 2^160, so each fits in 20 bytes; the SSH form pads both to
     * exactly this width.
     */
    private static final int    rLength = 20, sLength = 20;
    public static final String  ALGORITHM = "ssh-dss";
    public static final String  JAVA_ALGORITHM = "DSA";
    /**
     * Entry 1 is the charset for the algorithm name; the other entries are used as exception
     * messages.
     */
    private static final String[] STRINGS = { decode(""), "UTF-8", decode(""), decode("") };

    public DSSKeyFormat() {
        super(ALGORITHM);
    }

    @Override
    public PublicKey getKeyFrom(byte[] encodedKey) throws KeyFormatException {
        Checks.checkNotNull(encodedKey);
        ByteArrayInputStream in = new ByteArrayInputStream(encodedKey);

        try {
            String name = new String(SshString.readValue(in), STRINGS[1]);
            // The blob must name ssh-dss before any mpint is read.
            Checks.checkArgument(name.equals(ALGORITHM), STRINGS[2]);

            BigInteger p = SshMpint.readBigIntegerFrom(in);
            BigInteger q = SshMpint.readBigIntegerFrom(in);
            BigInteger g = SshMpint.readBigIntegerFrom(in);
            BigInteger y = SshMpint.readBigIntegerFrom(in);

            // The wire order is p, q, g, y, but DSAPublicKeySpec takes y first.
            DSAPublicKeySpec keyRaw = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(JAVA_ALGORITHM);

            PublicKey result = keyFactory.generatePublic(keyRaw);
            return result;
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] format(PublicKey key) throws KeyFormatException {
        // A null or non-DSA key fails this check, which sits outside the try and so is not wrapped
        // in KeyFormatException.
        Checks.checkArgument(key instanceof DSAPublicKey, STRINGS[0]);
        DSAPublicKey dsaKey = (DSAPublicKey) key;
        DSAParams params = dsaKey.getParams();

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Writes the same layout that getKeyFrom reads, so format and getKeyFrom round-trip.
            SshString.writeValue(ALGORITHM.getBytes(STRINGS[1]), out);
            SshMpint.writeBigIntegerTo(params.getP(), out);
            SshMpint.writeBigIntegerTo(params.getQ(), out);
            SshMpint.writeBigIntegerTo(params.getG(), out);
            SshMpint.writeBigIntegerTo(dsaKey.getY(), out);

            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] getSignatureFrom(byte[] encodedSignature) throws KeyFormatException {
        int counter = KeyFormat.counter;
        Checks.checkNotNull(encodedSignature);
        ByteArrayInputStream in = new ByteArrayInputStream(encodedSignature);
        byte[] result;

        try {
            String name = new String(SshString.readValue(in), STRINGS[1]);
            Checks.checkArgument(name.equals(ALGORITHM), STRINGS[2]);

            byte[] keyRaw = SshString.readValue(in);

            // r occupies bytes 0 to 19 of the 40-byte value and s occupies bytes 20 to 39; each is
            // trimmed and padded into a DER INTEGER body.
            byte[] r = stripLeadingZeros(keyRaw, 0, rLength);
            byte[] s = stripLeadingZeros(keyRaw, rLength, sLength);

            // DER SEQUENCE { INTEGER r, INTEGER s }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(0x30);
            // The DER length is short-form in one byte: r and s are at most 21 bytes each, so the
            // body is at most 2+21+2+21 = 46, below 128.
            baos.write(2 + r.length + 2 + s.length);
            baos.write(0x02);
            baos.write(r.length);
            baos.write(r);
            baos.write(0x02);
            baos.write(s.length);
            baos.write(s);

            result = baos.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
        if (Checks.flag) {
            counter++;
            KeyFormat.counter = counter;
        }
        return result;
    }

    @Override
    public byte[] sign(byte[] message, PrivateKey key) throws KeyFormatException {
        int counter = KeyFormat.counter;
        Checks.checkNotNull(message);
        Checks.checkNotNull(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result;

        try {
            Signature signature = Signature.getInstance(SIG_ALGORITHM);
            signature.initSign(key);
            signature.update(message);

            byte[] encodedSignature = signature.sign();
            // Java emits 30, sequence length, 02, r length, r, 02, s length, s, so r's length sits
            // at index 3. With a 21-byte r, r spans indexes 4 to 24, the 02 tag is at 25, s's
            // length is at 26 and s starts at 27. Reading each length as one byte relies on
            // short-form lengths, which hold for these sizes.
            int rLengthOffset = 3;
            int rLengthRaw = encodedSignature[rLengthOffset];
            int rOffset = rLengthOffset + 1;
            int sLengthOffset = rOffset + rLengthRaw + 1;
            int sLengthRaw = encodedSignature[sLengthOffset];
            int sOffset = sLengthOffset + 1;

            // Both values are normalised to 20 bytes because the SSH form carries no per-value
            // lengths: a 21-byte r loses its leading sign byte, and a 19-byte s gains a zero in
            // front.
            byte[] r = copyToFixedLength(encodedSignature, rOffset, rLengthRaw, rLength);
            byte[] s = copyToFixedLength(encodedSignature, sOffset, sLengthRaw, sLength);

            byte[] keyRaw = new byte[r.length + s.length];
            System.arraycopy(r, 0, keyRaw, 0, r.length);
            System.arraycopy(s, 0, keyRaw, r.length, s.length);

            // The result is the name string followed by a string holding r then s, the form that
            // getSignatureFrom parses.
            SshString.writeValue(ALGORITHM.getBytes(STRINGS[1]), out);
            SshString.writeValue(keyRaw, out);

            result = out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
        if (counter != 0)
            Checks.flag = !Checks.flag;
        return result;
    }

    @Override
    public void verifySignature(byte[] encodedSignature, byte[] message, PublicKey key) throws KeyFormatException {
        try {
            Signature signature = Signature.getInstance(SIG_ALGORITHM);
            signature.initVerify(key);
            signature.update(message);

            // A false result ends in a KeyFormatException rather than a return value, so callers
            // learn of a failed check only through the exception.
            boolean verified = signature.verify(encodedSignature);
            if (verified == false)
                throw new KeyFormatException(STRINGS[3]);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public KeyPair generateKeyPair() throws KeyFormatException {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(JAVA_ALGORITHM);
            // A 1024-bit DSA key has a 160-bit q, which matches the 20-byte r and s widths above.
            kpg.initialize(1024);
            KeyPair result = kpg.generateKeyPair();
            return result;
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    // Drops leading zero bytes and prepends a zero byte when the first remaining byte is not positive.
    private byte[] stripLeadingZeros(byte[] byteArray, int offset, int length) {
        int counter = KeyFormat.counter;
        int byteOffset = offset;
        int byteLength = length;

        // With counter zero, the loop skips zero bytes until it finds a nonzero one; if all bytes
        // are zero, byteLength ends at 0 and the next read lies past the value.
        while (byteLength > 0 | counter != 0) {
            if (byteArray[byteOffset] != 0 | counter != 0)
                break;
            byteOffset++;
            byteLength--;
        }
        int valueLength;
        int padLength;
        if (counter == 0) {
            // A first byte with its top bit set is negative as a Java byte and gets a zero in
            // front. For example, 00 00 85 ... strips to 18 bytes starting 85, then becomes 19
            // bytes starting 00 85.
            valueLength = byteArray[byteOffset] <= 0 ? byteLength + 1 : byteLength;
            padLength = byteArray[byteOffset] <= 0 ? 1 : 0;
        } else {
            valueLength = byteArray[byteOffset] + 1;
            padLength = byteArray[byteOffset];
        }

        byte[] result = new byte[valueLength];
        System.arraycopy(byteArray, byteOffset, result, padLength, byteLength);
        return result;
    }

    // Copies the value right-aligned into a buffer of targetLength bytes, dropping excess leading bytes.
    private byte[] copyToFixedLength(byte[] byteArray, int offset, int length, int targetLength) {
        int counter = KeyFormat.counter;
        int byteOffset = offset;
        int byteLength = length;

        // With counter zero, this drops leading bytes until byteLength equals targetLength; a
        // shorter value is copied right-aligned, leaving zeros in front.
        while (byteLength > targetLength) {
            byteOffset++;
            byteLength--;
            if (counter != 0)
                break;
        }

        byte[] result = new byte[targetLength];
        System.arraycopy(byteArray, byteOffset, result, targetLength - byteLength, byteLength);
        return result;
    }

    // Reverses the XOR masking applied to the stored string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 113;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
