package com.elrorio.inet.stream2;

import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;

/** One end of a data stream: {@link StreamSender} sends it, {@link WindowedSender} receives it. */
public interface StreamHandler {

    int getId();

    /** Runs the stream to its end. */
    void start(ProgressListener listener) throws IOException;

    void stop();

    void handleData(Message2 message);
}
