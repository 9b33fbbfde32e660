package com.elrorio.digest;

import java.math.BigInteger;

/** A key of two big integers: the exponent and the modulus that {@link KeyedTextCodec} applies. */
public interface BigIntKey {
    BigInteger getFirst();

    BigInteger getSecond();
}
