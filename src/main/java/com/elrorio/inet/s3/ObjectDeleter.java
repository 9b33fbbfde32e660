package com.elrorio.inet.s3;

public class ObjectDeleter {
    private final String bucketName;
    private final String key;

    public ObjectDeleter(final String bucketName, final String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public void execute(final S3Client client) throws S3Exception {
        try {
            client.getClient().deleteObject(this.bucketName, this.key);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
