package com.elrorio.digest;

import java.math.BigInteger;

public class BigIntPair implements BigIntKey {
    private BigInteger first;
    private BigInteger second;

    private static final String separator;

    static {
        char[] tmp = "".toCharArray();
        int length = tmp.length;
        int i = 0;
        while (i < length) {
            switch (i % 5) {
                case 0:
                    tmp[i] = (char) (tmp[i] ^ 0x64);
                    break;

                case 1:
                    tmp[i] = (char) (tmp[i] ^ 0x5a);
                    break;

                case 2:
                    tmp[i] = (char) (tmp[i] ^ 0x68);
                    break;

                case 3:
                    tmp[i] = (char) (tmp[i] ^ 0x22);
                    break;

                default:
                    tmp[i] = (char) (tmp[i] ^ 0x2c);
                    break;
            }

            i++;
        }

        String temp = new String(tmp).intern();
        separator = temp;
    }

    public BigIntPair(String bipStr) throws HashException {
        try {
            int separatorIndex = bipStr.indexOf("");
            first = new BigInteger(bipStr.substring(0, separatorIndex));
            second = new BigInteger(bipStr.substring(separatorIndex + 1));
        } catch (Exception ex) {
            throw new HashException(separator);
        }
    }

    public BigInteger getFirst() {
        return first;
    }

    public BigInteger getSecond() {
        return second;
    }

    public String format() {
        return new String(first + "" + second);
    }
}
