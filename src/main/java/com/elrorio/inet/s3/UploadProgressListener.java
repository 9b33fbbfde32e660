package com.elrorio.inet.s3;

import com.amazonaws.event.DeliveryMode;
import com.amazonaws.services.s3.model.ProgressListener;

@SuppressWarnings("deprecation")
public class UploadProgressListener implements ProgressListener, DeliveryMode {
    private final S3Client client;
    private final long size;
    private final String localPath;
    private final String name;
    private final String remotePath;
    private long sent;

    /** The state argument is the transfer state the upload starts in (TransferStates); progress itself does not use it. */
    public UploadProgressListener(final S3Client client, final long size, final String localPath, final String name,
                                  final String remotePath, final int state) {
        this.client = client;
        this.size = size;
        this.localPath = localPath;
        this.name = name;
        this.remotePath = remotePath;
    }

    /** Progress is handed on in the uploading thread, as it happens. */
    @Override
    public boolean isSyncCallSafe() {
        return true;
    }

    @Override
    public void progressChanged(final com.amazonaws.services.s3.model.ProgressEvent event) {
        long bytes = event.getBytes();
        if (bytes == 0) {
            return;
        }
        this.sent += bytes;
        ProgressEvent progress = new ProgressEvent(this.client, this.name, this.localPath, this.remotePath, this.sent, this.size);
        for (TransferListener listener : this.client.getListeners().getListeners(TransferListener.class)) {
            listener.onProgress(progress);
        }
    }
}
