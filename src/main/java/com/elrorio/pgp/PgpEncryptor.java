/*
 * Encrypts a file, a byte array or a stream, reporting failures as PgpEncryptionException.
 */
package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface PgpEncryptor {

    void encryptFile(File sourceFile, File targetFile) throws PgpEncryptionException;

    byte[] encrypt(byte[] input) throws PgpEncryptionException;

    void encryptStream(InputStream source, OutputStream target) throws PgpEncryptionException;

}
