package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;
import java.util.List;

public class ObjectLister {
    private final String bucketName;
    private final String prefix;
    private final int maxKeys;

    public ObjectLister(final String bucketName, final String prefix, final int maxKeys) {
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.maxKeys = maxKeys;
    }

    public List<S3ObjectSummary> execute(final S3Client client) throws S3Exception {
        List<S3ObjectSummary> summaries = new ArrayList<S3ObjectSummary>();
        try {
            ListObjectsRequest request = new ListObjectsRequest().withBucketName(this.bucketName).withPrefix(this.prefix);
            ObjectListing listing = client.getClient().listObjects(request);
            while (true) {
                for (S3ObjectSummary summary : listing.getObjectSummaries()) {
                    if (summaries.size() >= this.maxKeys) {
                        return summaries;
                    }
                    summaries.add(summary);
                }
                if (!listing.isTruncated()) {
                    return summaries;
                }
                listing = client.getClient().listNextBatchOfObjects(listing);
            }
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
