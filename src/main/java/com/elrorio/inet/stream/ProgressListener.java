/*
 * Callback that receives the number of bytes transferred so far.
 */
package com.elrorio.inet.stream;

public interface ProgressListener {

    void onProgress(long bytesTransferred);
}
