package com.elrorio.inet.stream;

import com.elrorio.inet.stream2.StreamHandler;
import com.elrorio.inet.stream.protocol.transfer.channel.TransferListener;
import com.elrorio.util.Checks;

class ProgressListenerAdapter implements TransferListener {

    private final ProgressListener listener;

    private ProgressListenerAdapter(ProgressListener listener) {
        Checks.checkNotNull(listener);
        this.listener = listener;
    }

    public void onTransferred(StreamHandler sh, long bytesTransferred) {
        listener.onProgress(bytesTransferred);
    }

    ProgressListenerAdapter(ProgressListener listener, AccessTag tag) {
        this(listener);
    }

}
