package com.elrorio.inet.stream2;

import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;

/**
 * One end of a data stream: {@link StreamSender} sends it, {@link WindowedSender} receives it.
 */
public interface StreamHandler {

    int getId();

    /** Runs the stream to its end, reporting progress to the listener. */
    void start(ProgressListener listener) throws IOException;

    /** Asks a running stream to end. */
    void stop();

    /** Takes a datagram of this stream. */
    void handleData(Message2 message);
}
