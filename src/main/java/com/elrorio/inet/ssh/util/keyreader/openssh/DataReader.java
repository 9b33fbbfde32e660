/*
 * Reads tag, length and value items from a byte stream. readByte gives one unsigned byte,
 * readLength decodes a short or long length form, and readBigInteger reads such a length followed
 * by that many bytes. Callers consume each tag byte themselves with readByte before asking for a
 * length.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private final DataInputStream stream;    

    public DataReader(InputStream stream) {
        Checks.checkNotNull(stream);
        this.stream = new DataInputStream(stream);
    }

    public int readByte() throws IOException {
        // Masking with 0xff maps a signed byte such as -1 to 255, so results lie in 0..255; at end
        // of stream DataInputStream throws EOFException.
        return 0xff & stream.readByte();
    }

    public BigInteger readBigInteger() throws IOException {
        int length = readLength();
        try {
            byte[] bytes = new byte[length];
            stream.readFully(bytes);
            // BigInteger(byte[]) reads big-endian two's complement, so a leading 0x00 byte keeps a
            // value with its high bit set positive.
            return new BigInteger(bytes);
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public int readLength() throws IOException {
        int readByte = readByte();
        // Short form: a first byte below 0x80 is the length itself, e.g. 0x30 gives 48.
        if ((readByte & 0x80) == 0)
            return readByte;        
        // Long form: the low seven bits count the big-endian length bytes that follow, e.g. 0x82
        // 0x01 0x00 gives 256.
        readByte %= 128;
        int length = 0;
        for (; readByte > 0; readByte--)
            length = length << 8 | readByte();

        return length;
    }
    private static final String errorMessage = "Cannot read the key: wrong passphrase or damaged file";

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 25;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
