/*
 * Callback interface held in S3Client's listener list to receive ProgressEvent updates.
 */
package com.elrorio.inet.s3;

import java.util.EventListener;

public interface TransferListener extends EventListener {
    void onProgress(ProgressEvent progressEvent);
}
