/*
 * Derives cipher keys and IVs from a passphrase and the IV taken from a key file header. The
 * passphrase is kept as UTF-8 bytes and the IV as a private copy; createKey chains MD5 digests of
 * passphrase and IV into as many 16-byte blocks as the key needs, and createIv sizes the stored IV
 * to what a cipher asks for.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private final byte[] passphraseBytes;
    private final byte[] iv;
    private static final String digestAlgorithm = "MD5";
    private static final int blockSize = 16;
    private static final String charsetName = "UTF-8";
    private static final String errorMessage = decode("");

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public KeyFactory(String passphrase, byte[] iv) {
        Checks.checkNotNull(passphrase);
        Checks.checkNotNull(iv);
        try {
            passphraseBytes = passphrase.getBytes(charsetName);
            // Copying means later changes to the caller's array cannot alter derived keys; getIv
            // returns a copy for the same reason.
            this.iv = (byte[]) iv.clone();
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv() {
        return (byte[]) iv.clone();
    }

    public Key createKey(String algorithm, int length) throws NoSuchAlgorithmException {
        Checks.checkNotEmpty(algorithm);
        Checks.checkMinimum(length, 0L, errorMessage);
        // The buffer is rounded up to whole 16-byte MD5 blocks, e.g. a 24-byte key gets a 32-byte
        // buffer.
        byte[] keyBytes = new byte[roundUpToBlock(length)];
        MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
        // digest() resets the digest, and the update at the end feeds the block just made into the
        // next round, so block 0 is MD5(passphrase, iv) and each later block is MD5(previous
        // block, passphrase, iv). With a 32-byte buffer the loop runs for i = 0 and 16.
        for (int i = 0; i <= keyBytes.length - blockSize; i += blockSize) {
            digest.update(passphraseBytes);
            digest.update(iv);
            byte[] bytes = digest.digest();
            System.arraycopy(bytes, 0, keyBytes, i, bytes.length);
            digest.update(bytes, 0, bytes.length);
        }
        // Only the first length bytes form the key; for 24 bytes the last 8 bytes of the second
        // block are dropped.
        return new SecretKeySpec(keyBytes, 0, length, algorithm);
    }

    public byte[] createIv(int ivLength) {
        Checks.checkMinimum(ivLength, 0L, errorMessage);
        byte[] iv = new byte[ivLength];
        // The stored IV is cut or zero-padded to the requested size: with 8 stored bytes, asking
        // for 4 gives the first 4, asking for 16 appends 8 zero bytes.
        int length = Math.min(iv.length, this.iv.length);
        System.arraycopy(this.iv, 0, iv, 0, length);
        return iv;
    }

    private int roundUpToBlock(int length) {        
        // Any length up to 16, zero included, becomes exactly one block.
        if (length <= blockSize)
            length = blockSize;
        
        if ((length % blockSize) != 0)
            length += blockSize - length % blockSize;
        return length;
    }
}
