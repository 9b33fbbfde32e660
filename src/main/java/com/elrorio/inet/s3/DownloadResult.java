package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;

/**
 * An object saved to a local file, with the object's metadata.
 */
public class DownloadResult {
    private final File file;
    private final ObjectMetadata metadata;

    public DownloadResult(final File file, final ObjectMetadata metadata) {
        this.file = file;
        this.metadata = metadata;
    }
}
