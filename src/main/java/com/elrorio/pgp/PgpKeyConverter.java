/*
 * Turns one Bouncy Castle public key into another, declaring PgpKeyConversionException.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

public interface PgpKeyConverter {

    PGPPublicKey convertKey(PGPPublicKey inputKey) throws PgpKeyConversionException;

}
