package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;

public class ObjectMetadataFetcher {
    private final String bucketName;
    private final String key;

    public ObjectMetadataFetcher(final String bucketName, final String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public ObjectMetadata execute(final S3Client client) throws S3Exception {
        try {
            return client.getClient().getObjectMetadata(this.bucketName, this.key);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
