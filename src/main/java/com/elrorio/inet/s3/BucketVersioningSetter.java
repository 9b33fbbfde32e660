package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.BucketVersioningConfiguration;
import com.amazonaws.services.s3.model.SetBucketVersioningConfigurationRequest;

public class BucketVersioningSetter {
    private final String bucketName;
    private final boolean enabled;

    public BucketVersioningSetter(final String bucketName, final boolean enabled) {
        this.bucketName = bucketName;
        this.enabled = enabled;
    }

    public void execute(final S3Client client) throws S3Exception {
        try {
            String status = this.enabled ? BucketVersioningConfiguration.ENABLED : BucketVersioningConfiguration.SUSPENDED;
            client.getClient().setBucketVersioningConfiguration(
                    new SetBucketVersioningConfigurationRequest(this.bucketName, new BucketVersioningConfiguration(status)));
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
