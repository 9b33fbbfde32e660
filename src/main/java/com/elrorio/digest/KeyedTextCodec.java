package com.elrorio.digest;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class KeyedTextCodec {
    int chunkSize = 16;
    private static final String separator;

    static {
        char[] tmp = "".toCharArray();
        int length = tmp.length;
        int i = 0;
        while (i < length) {
            switch (i % 5) {
                case 0:
                    tmp[i] = (char) (tmp[i] ^ 0x12);
                    break;

                case 1:
                    tmp[i] = (char) (tmp[i] ^ 0x42);
                    break;

                case 2:
                    tmp[i] = (char) (tmp[i] ^ 0x20);
                    break;

                case 3:
                    tmp[i] = (char) (tmp[i] ^ 0x2b);
                    break;

                default:
                    tmp[i] = (char) (tmp[i] ^ 0x63);
                    break;
            }

            i++;
        }

        String temp = new String(tmp).intern();
        separator = temp;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String encodeText(String text, BigIntKey keys) {
        StringBuffer textData = new StringBuffer();
        String base64data = "";
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            String codeBlock = "" + (int) c;
            while (codeBlock.length() < 3) {
                codeBlock = "0" + codeBlock;
            }

            base64data = base64data.concat(codeBlock);
            i++;
        }

        int chunkLength = chunkSize * 3;
        int chunkCount = (base64data.length() / chunkLength) + 1;
        int chunkIndex = 0;
        while (chunkIndex < chunkCount) {
            int begin = chunkIndex * chunkLength;
            int end = (chunkIndex + 1) * chunkLength;
            if (end > base64data.length()) {
                end = base64data.length();
            }

            if (begin == end) {
                break;
            }

            String chunk = base64data.substring(begin, end);
            BigInteger chunkValue = new BigInteger(chunk);
            BigInteger encChunk = applyKey(chunkValue, keys);
            textData.append(encChunk.toString() + separator);
            chunkIndex++;
        }

        return textData.toString();
    }

    public String encodeFile(File file, File key, BigIntKey keys) {
        return null;
    }

    public String decodeFile(File file, File key, BigIntKey keys) {
        return null;
    }

    public String decodeText(String text, BigIntKey keys) {
        StringBuffer plainData = new StringBuffer();
        StringTokenizer st = new StringTokenizer(text, separator);
        while (st.hasMoreTokens()) {
            String a = st.nextToken();
            BigInteger b = applyKey(new BigInteger(a), keys);
            String bs = b.toString();
            int charCodeSize = 3;

            while (bs.length() % charCodeSize != 0) {
                bs = "0" + bs;
            }

            int charCodeSizeL = bs.length() / charCodeSize;
            int i = 0;
            while (i < charCodeSizeL) {
                int b1 = i * charCodeSize;
                int b2 = (i + 1) * charCodeSize;
                if (b2 > bs.length()) {
                    b2 = bs.length();
                }

                String s2 = bs.substring(b1, b2);
                plainData.append((char) Integer.parseInt(s2));
                i++;
            }
        }

        String temp = plainData.toString();
        return temp;
    }

    private BigInteger applyKey(BigInteger a, BigIntKey keys) {
        return modPow(a, keys.getFirst(), keys.getSecond());
    }

    private BigInteger modPow(BigInteger x, BigInteger y, BigInteger n) {
        BigInteger acc = new BigInteger("1");
        BigInteger factor = new BigInteger(x.toString());
        int i = 0;
        while (i < y.bitLength()) {
            boolean bit = y.testBit(i);
            if (bit) {
                acc = (acc.multiply(factor)).remainder(n);
            }

            factor = (factor.multiply(factor)).remainder(n);
            i++;
        }

        return acc;
    }
}
