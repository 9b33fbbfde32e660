/*
 * Checks data from a stream or a byte array against the given signature bytes, declaring
 * IOException.
 */
package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface PgpVerifier {

    void verify(InputStream inputStream, byte[] signatureBytes) throws IOException;

    void verify(byte[] fileBytes, byte[] signatureBytes) throws IOException;
}
