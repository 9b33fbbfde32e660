package com.elrorio.zip;

import java.io.File;

/**
 * Wraps file compress and decompress operations.
 */
public interface FileOperations
{
    /**
     * Compresses one file.
     *
     * @param sourceFile to be compressed.
     *
     * @throws FileException if an exception occurred during compression.
     */
    public void compress(File sourceFile)
            throws FileException;

    /**
     * Compresses the source file into destination file.
     *
     * @param sourceFile to be compressed.
     * @param destFile destination file.
     *
     * @throws FileException if an exception occurred during compression.
     */
    public void compress(File sourceFile, File destFile)
            throws FileException;

    /**
     * Decompresses one file into its parent directory.
     *
     * @param sourceFile file to be decompressed.
     * @throws FileException if an exception occurred during decompression.
     */
    public void decompress(File sourceFile)
            throws FileException;

    /**
     * Decompresses source file into directory.
     *
     * @param sourceFile file to be decompressed.
     * @param destDir directory to store decompressed file.
     *
     * @throws FileException if an exception occurred during decompression.
     */
    public void decompress(File sourceFile, File destDir)
            throws FileException;

    /**
     * Adds file as listener
     *
     * @param listener will be added
     */
    public void addListener(FileListener listener);

    /**
     * Removes listener.
     *
     * @param listener will be removed
     */
    public void removeListener(FileListener listener);
}
