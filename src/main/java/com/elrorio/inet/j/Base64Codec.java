/*
 * Converts bytes to text and back with a line-oriented scheme. Every line begins with one
 * character giving how many bytes it carries (at most 45). Each 3-byte group then becomes four
 * characters, each 6-bit part written as the character whose code is 32 plus its value, and the
 * line ends with the system line separator. The static block builds the shared encode and decode
 * tables once, and encode and decode only read them afterwards. decode expects the layout encode
 * produces and uses each line's count to know how many bytes its last group holds.
 */
package com.elrorio.inet.j;

public class Base64Codec
    implements Codec
{
    /**
     * Maps a 6-bit value 0..63 to the character with code 32..95, filled once in the static block.
     */
    private static char encodeTable[];
    /**
     * Inverse of encodeTable, indexed by character code; characters outside 32..95 read as 0, and
     * a code of 128 or more falls outside the array.
     */
    private static byte decodeTable[];
    /**
     * Pieces of the size-check message and the system property key, all read by encode.
     */
    private static final String STRINGS[];

    static
    {
        String strings[] = new String[4];
        char chars[] = "".toCharArray();
        int length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 100;
                break;

            case 1:
                key = 56;
                break;

            case 2:
                key = 62;
                break;

            case 3:
                key = 43;
                break;

            default:
                key = 102;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[0] = " characters";
        chars = "".toCharArray();
        length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 100;
                break;

            case 1:
                key = 56;
                break;

            case 2:
                key = 62;
                break;

            case 3:
                key = 43;
                break;

            default:
                key = 102;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[1] = "Miscalculated length: expected ";
        chars = "".toCharArray();
        length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 100;
                break;

            case 1:
                key = 56;
                break;

            case 2:
                key = 62;
                break;

            case 3:
                key = 43;
                break;

            default:
                key = 102;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[2] = ", wrote ";
        chars = "".toCharArray();
        length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char value = chars[index];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 100;
                break;

            case 1:
                key = 56;
                break;

            case 2:
                key = 62;
                break;

            case 3:
                key = 43;
                break;

            default:
                key = 102;
                break;
            }
            chars[index] = (char)(value ^ key);
        }

        strings[3] = "line.separator";
        STRINGS = strings;
        // Value v maps to char v+32, so 0 becomes a space and 63 becomes '_'.
        encodeTable = new char[64];
        for(int _i = 0; _i < encodeTable.length; _i++)
            encodeTable[_i] = (char)(_i + 32);

        // Every table character is below 96, so 128 entries cover each index this loop writes.
        decodeTable = new byte[128];
        for(int _i = 0; _i < encodeTable.length; _i++)
            decodeTable[encodeTable[_i]] = (byte)_i;

    }

    public Base64Codec()
    {
    }

    /**
     * Returns null for null input and an empty array for empty input; otherwise the output is
     * sized exactly up front and checked against the count written.
     */
    public char[] encode(byte data[])
    {
        if(data == null)
            return null;
        int i = data.length;
        if(i == 0)
            return new char[0];
        // Bytes per line; a multiple of 3, so full lines never split a group.
        int j = 45;
        // An unset line.separator property gives no terminator characters.
        char lineTerminator[] = System.getProperty(STRINGS[3], "").toCharArray();
        // Four chars per started 3-byte group plus, per started 45-byte line, one count char and
        // one separator; for 50 bytes and a one-char separator this is 17*4 + 2*(1+1) = 72.
        char result[] = new char[((data.length + 2) / 3) * 4 + (((data.length + j) - 1) / j) * (lineTerminator.length + 1)];
        int k = 0;
        int l = 0;
        int lineStart;
        // each full line starts with its byte count, encoded with the same table
        for(lineStart = 0; lineStart + j < data.length;)
        {
            // The strict < in the loop condition leaves a final line of exactly 45 bytes to the
            // tail code, so 90 bytes give one loop pass and a tail count of 45.
            result[l++] = encodeTable[j];
            for(int lineEnd = lineStart + j; k < lineEnd; k += 3)
            {
                // Bytes are sign-extended to int here; the masks keep only the wanted six bits, so
                // 0xFF still yields 63.
                result[l++] = encodeTable[data[k] >>> 2 & 0x3f];
                result[l++] = encodeTable[data[k + 1] >>> 4 & 0xf | data[k] << 4 & 0x3f];
                result[l++] = encodeTable[data[k + 2] >>> 6 & 3 | data[k + 1] << 2 & 0x3f];
                result[l++] = encodeTable[data[k + 2] & 0x3f];
            }

            for(int n = 0; n < lineTerminator.length; n++)
                result[l++] = lineTerminator[n];

            lineStart += j;
        }

        // Tail line count, 1..45; for 50 bytes this is encodeTable[5].
        result[l++] = encodeTable[data.length - lineStart];
        // Full groups of the tail; k stops before the last one or two leftover bytes.
        for(; k < data.length - 2; k += 3)
        {
            result[l++] = encodeTable[data[k] >>> 2 & 0x3f];
            result[l++] = encodeTable[data[k + 1] >>> 4 & 0xf | data[k] << 4 & 0x3f];
            result[l++] = encodeTable[data[k + 2] >>> 6 & 3 | data[k + 1] << 2 & 0x3f];
            result[l++] = encodeTable[data[k + 2] & 0x3f];
        }

        // Two leftover bytes: the third char uses only the low four bits of the second byte, and
        // the fourth is padding from value 0.
        if(k < data.length - 1)
        {
            result[l++] = encodeTable[data[k] >>> 2 & 0x3f];
            result[l++] = encodeTable[data[k + 1] >>> 4 & 0xf | data[k] << 4 & 0x3f];
            result[l++] = encodeTable[data[k + 1] << 2 & 0x3f];
            result[l++] = encodeTable[0];
        } else
        if(k < data.length)
        {
            // One leftover byte: 'A' (65) gives '0' and '0' (16 each) and then two spaces, after
            // the count char '!'.
            result[l++] = encodeTable[data[k] >>> 2 & 0x3f];
            result[l++] = encodeTable[data[k] << 4 & 0x3f];
            result[l++] = encodeTable[0];
            result[l++] = encodeTable[0];
        }
        for(int n = 0; n < lineTerminator.length; n++)
            result[l++] = lineTerminator[n];

        // Guards the size formula; on a mismatch an Error reports the expected and written counts
        // instead of returning a partly filled array.
        if(l != result.length)
            throw new Error(STRINGS[1] + result.length + STRINGS[2] + l + STRINGS[0]);
        else
            return result;
    }

    /**
     * Returns null for null input; the result length is the sum of the line counts actually
     * decoded, not the buffer size.
     */
    public byte[] decode(char encoded[])
    {
        if(encoded == null)
            return null;
        // Upper bound: every 4 chars carry at most 3 bytes, and count chars and separators only
        // add chars.
        byte buffer[] = new byte[(encoded.length / 4) * 3];
        int i = 0;
        int j = 0;
        do
        {
            if(i >= encoded.length)
                break;
            byte b0;
            byte b1;
            byte b2;
            byte b3;
            // the first character of a line holds the number of bytes on it
            int k = decodeTable[encoded[i++]] + j;
            // Whole groups while at least three bytes remain on the line.
            while(j + 2 < k)
            {
                b0 = decodeTable[encoded[i]];
                b1 = decodeTable[encoded[i + 1]];
                b2 = decodeTable[encoded[i + 2]];
                b3 = decodeTable[encoded[i + 3]];
                // Reverses encode's bit split; for "!00  " the pair '0','0' gives (16<<2)|(16>>>4)
                // = 65, which is 'A'.
                buffer[j++] = (byte)((b0 << 2 & 0xff) | b1 >>> 4 & 3);
                buffer[j++] = (byte)((b1 << 4 & 0xff) | b2 >>> 2 & 0xf);
                buffer[j++] = (byte)((b2 << 6 & 0xff) | b3 & 0x3f);
                i += 4;
            }
            // One or two bytes remain from the partial last group; i is not advanced, since the
            // skip loops below pass its remaining chars.
            if(j < k)
            {
                b0 = decodeTable[encoded[i]];
                b1 = decodeTable[encoded[i + 1]];
                buffer[j++] = (byte)((b0 << 2 & 0xff) | b1 >>> 4 & 3);
            }
            if(j < k)
            {
                b1 = decodeTable[encoded[i + 1]];
                b2 = decodeTable[encoded[i + 2]];
                buffer[j++] = (byte)((b1 << 4 & 0xff) | b2 >>> 2 & 0xf);
            }
            // Skips the rest of the line, padding included, up to a CR or LF.
            do
            {
                if(i >= encoded.length)
                    break;
                if(encoded[i] == '\n')
                    break;
                if(encoded[i] == '\r')
                    break;
                i++;
            } while(true);
            // Then skips any run of CR and LF, so either separator style and blank lines are
            // passed over.
            do
            {
                if(i >= encoded.length)
                    break;
                if(encoded[i] != '\n' && encoded[i] != '\r')
                    break;
                i++;
            } while(true);
        } while(true);
        // Trims the result to the bytes actually written.
        byte result[] = new byte[j];
        System.arraycopy(buffer, 0, result, 0, j);
        return result;
    }

}
