package com.elrorio.inet.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3ObjectSummary;

// S3 cannot move a bucket to another region, so its objects are copied to a bucket there and deleted.
public class ObjectMover {
    private final String bucketName;
    private final String targetBucketName;
    private final Region region;

    public ObjectMover(final String bucketName, final String targetBucketName, final Region region) {
        this.bucketName = bucketName;
        this.targetBucketName = targetBucketName;
        this.region = region;
    }

    public void execute(final S3Client client) throws S3Exception {
        try {
            AmazonS3 s3 = client.getClient();
            if (!s3.doesBucketExistV2(this.targetBucketName)) {
                s3.createBucket(this.targetBucketName, this.region);
            }
            for (S3ObjectSummary summary : new ObjectLister(this.bucketName, "", Integer.MAX_VALUE).execute(client)) {
                s3.copyObject(this.bucketName, summary.getKey(), this.targetBucketName, summary.getKey());
                s3.deleteObject(this.bucketName, summary.getKey());
            }
        } catch (S3Exception e) {
            throw e;
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
