package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;

public class DownloadResult {
    private final File file;
    private final ObjectMetadata metadata;

    public DownloadResult(final File file, final ObjectMetadata metadata) {
        this.file = file;
        this.metadata = metadata;
    }
}
