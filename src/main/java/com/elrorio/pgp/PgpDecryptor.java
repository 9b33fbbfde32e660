/*
 * Decrypts a file, a byte array or a stream, reporting failures as PgpException.
 */
package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface PgpDecryptor {

    void decryptFile(File sourceFile, File targetFile) throws PgpException;

    byte[] decrypt(byte[] encrypted) throws PgpException;

    void decryptStream(InputStream source, OutputStream target) throws PgpException;

}
