package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;

public class ObjectAclSetter {
    private final String bucketName;
    private final String key;

    public ObjectAclSetter(final String bucketName, final String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public void execute(final S3Client client) throws S3Exception {
        try {
            client.getClient().setObjectAcl(this.bucketName, this.key, CannedAccessControlList.PublicRead);
        } catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }
}
