package com.elrorio.inet.stream2;

public interface ProgressListener {

    void onProgress(StreamHandler handler, long bytes);
}
