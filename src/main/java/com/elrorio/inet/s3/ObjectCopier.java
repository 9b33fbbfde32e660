package com.elrorio.inet.s3;

public class ObjectCopier {
    private final String bucketName;
    private final String sourceKey;
    private final String destinationKey;

    public ObjectCopier(final String bucketName, final String sourceKey, final String destinationKey) {
        this.bucketName = bucketName;
        this.sourceKey = sourceKey;
        this.destinationKey = destinationKey;
    }

    public void execute(final S3Client client) throws S3Exception {
        try {
            client.getClient().copyObject(this.bucketName, this.sourceKey, this.bucketName, this.destinationKey);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
