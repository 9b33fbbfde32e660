/*
 * IOException whose message is the decimal key ID of a signer missing from the public key ring.
 */
package com.elrorio.pgp2;

import java.io.IOException;

public class MissingSignerKeyException extends IOException {

    public MissingSignerKeyException(long signingKeyId) {
        super(Long.toString(signingKeyId));
    }

}
