/*
 * Signs data read from a stream or held in a byte array and returns the signature bytes, with a
 * base64 flag.
 */
package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpSigner {

    byte[] sign(InputStream inputStream, boolean base64) throws IOException;

    byte[] sign(byte[] fileBytes, boolean base64) throws IOException;

}
