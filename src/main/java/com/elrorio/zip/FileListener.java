package com.elrorio.zip;

import java.util.EventListener;

/**
 * Defines methods for callbacks on file compressed, decompressed.
 */
public interface FileListener
        extends EventListener
{

    /**
     * Called when compression has been finished.
     *
     * @param evt <code>ZipFileEvent</code> object that describes the compressed file.
     */
    public void onCompressed(ZipFileEvent evt);

    /**
     * Called when decompression has been finished.
     *
     * @param evt <code>UnzipFileEvent</code> object that describes the decompressed file.
     */
    public void onDecompressed(UnzipFileEvent evt);
}
