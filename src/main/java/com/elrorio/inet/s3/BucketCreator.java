package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.Region;

public class BucketCreator {
    private final String bucketName;
    private final Region region;

    public BucketCreator(final String bucketName, final Region region) {
        this.bucketName = bucketName;
        this.region = region;
    }

    public void execute(final S3Client client) throws S3Exception {
        try {
            client.getClient().createBucket(this.bucketName, this.region);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
