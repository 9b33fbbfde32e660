/*
 * Progress listener that discards every reported byte count; it needs no state.
 */
package com.elrorio.inet.stream;

public class NoOpProgressListener implements ProgressListener {

    public void onProgress(long bytesTransferred) {

    }

}
