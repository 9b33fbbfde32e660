package com.elrorio.inet.headers;

/**
 * Hears what a {@link TransferClient} does: connecting, bytes moved, disconnecting.
 */
public interface TransferListener {

    void onStatus(StatusEvent event);

    void onProgress(ProgressEvent event);

    void onMessage(MessageEvent event);
}
