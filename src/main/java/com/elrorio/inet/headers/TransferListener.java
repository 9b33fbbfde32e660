package com.elrorio.inet.headers;

// Hears a TransferClient connect (status), move bytes (progress) and disconnect (message).
public interface TransferListener {

    void onStatus(StatusEvent event);

    void onProgress(ProgressEvent event);

    void onMessage(MessageEvent event);
}
