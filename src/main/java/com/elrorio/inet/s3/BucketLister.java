package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.Bucket;

import java.util.List;

public class BucketLister {

    public List<Bucket> execute(final S3Client client) throws S3Exception {
        try {
            return client.getClient().listBuckets();
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
