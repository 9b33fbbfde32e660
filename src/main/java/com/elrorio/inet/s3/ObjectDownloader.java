package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public class ObjectDownloader {
    private final String bucketName;
    private final String key;

    public ObjectDownloader(final String bucketName, final String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public S3Object execute(final S3Client client) throws S3Exception {
        try {
            return client.getClient().getObject(this.bucketName, this.key);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }

    public DownloadResult downloadTo(final S3Client client, final String path) throws S3Exception {
        try {
            File file = new File(path);
            ObjectMetadata metadata = client.getClient().getObject(new GetObjectRequest(this.bucketName, this.key), file);
            return new DownloadResult(file, metadata);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
