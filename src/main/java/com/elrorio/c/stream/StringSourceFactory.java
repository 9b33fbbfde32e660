/*
 * Opens a FileStreamSource for a given file name; release holds no resources and does nothing.
 */
package com.elrorio.c.stream;

public class StringSourceFactory implements StreamOpener<String> {

    public StreamSource open(String fileName) throws StreamException {
        return new FileStreamSource(fileName);
    }

    public void release() {
    }
}
