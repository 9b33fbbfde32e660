/*
 * Adapts the public progress callback to the stream2 listener by forwarding each count and
 * ignoring the handler. Construction rejects a null listener.
 */
package com.elrorio.inet.stream;

import com.elrorio.inet.stream2.StreamHandler;
import com.elrorio.util.Checks;

class ProgressListenerAdapter implements com.elrorio.inet.stream2.ProgressListener {

    private final ProgressListener listener;

    private ProgressListenerAdapter(ProgressListener listener) {
        Checks.checkNotNull(listener);
        this.listener = listener;
    }

    public void onProgress(StreamHandler sh, long bytesTransferred) {
        listener.onProgress(bytesTransferred);
    }

    /**
     * The AccessTag argument only selects this package-level overload and may be null.
     */
    ProgressListenerAdapter(ProgressListener listener, AccessTag tag) {
        this(listener);
    }

}
