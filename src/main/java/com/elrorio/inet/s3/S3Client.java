/*
 * Wraps one AmazonS3 SDK client together with a list of TransferListener objects, and offers
 * bucket and object operations as synchronized methods. Each operation builds a short-lived
 * helper, such as an ObjectUploader or ObjectLister, and hands it this client, through which the
 * uploader reaches the SDK via getClient. Because the methods lock on the instance, calls on one
 * S3Client run one at a time, while the static callCount is shared by every instance and by
 * ObjectUploader.
 */
package com.elrorio.inet.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.swing.event.EventListenerList;

public class S3Client {

    /**
     * Replaceable through setClient; ObjectUploader reaches the SDK only through getClient.
     */
    private AmazonS3 client = null;
    /**
     * Each constructor creates this list, so addListener and removeListener never find it null.
     */
    private EventListenerList listeners = null;
    /**
     * Shared by all instances: ObjectUploader raises it after uploads when Checks.enabled holds,
     * and emptyBucket reads it.
     */
    public static int callCount = 0;
    /**
     * Message for the exception that emptyBucket throws on any failure.
     */
    private static final String errorMessage;

    static {
        errorMessage = decode("");
    }

    // Reverses the XOR obfuscation of the message string.
    private static String decode(String encoded) {
        // Uses the same positional XOR scheme as ObjectUploader.decode, with its own cycle of five
        // masks.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public S3Client(final String accessKeyId, final String secretKey) {
        this(new BasicAWSCredentials(accessKeyId, secretKey));
        // The delegated constructor has already created a list; this line replaces it with a
        // second empty one.
        this.listeners = new EventListenerList();
    }

    public S3Client(final BasicAWSCredentials credentials) {
        // Without a ClientConfiguration the SDK client uses its default settings.
        this.client = new AmazonS3Client(credentials);
        this.listeners = new EventListenerList();
    }

    public S3Client(final BasicAWSCredentials credentials, final ClientConfiguration clientConfiguration) {
        this.client = new AmazonS3Client(credentials, clientConfiguration);
        this.listeners = new EventListenerList();
    }

    public EventListenerList getListeners() {
        return this.listeners;
    }

    public void addListener(final TransferListener listener) {
        // Stored under TransferListener.class, so
        // getListeners().getListeners(TransferListener.class) returns these registrations.
        this.listeners.add(TransferListener.class, listener);
    }

    public void removeListener(final TransferListener listener) {
        this.listeners.remove(TransferListener.class, listener);
    }

    /**
     * Synchronized together with setClient, so a replaced client is seen by the next caller.
     */
    public synchronized AmazonS3 getClient() {
        return this.client;
    }

    public synchronized void setClient(final AmazonS3 client) {
        this.client = client;
    }

    public synchronized void uploadFile(final String bucketName, final String key, final File file) throws S3Exception {
        // A plain, unencrypted file upload; the PutObjectResult is not returned.
        new ObjectUploader(bucketName, key, file).upload(this);
    }

    /**
     * The flag decides whether S3 stores the object with AES256 server-side encryption.
     */
    public synchronized void uploadFileEncrypted(final String bucketName, final String key, final File file, final boolean encrypted) throws S3Exception {
        new ObjectUploader(bucketName, key, file, encrypted).upload(this);
    }

    public synchronized void uploadFilePath(final String bucketName, final String key, final String path) throws S3Exception {
        new ObjectUploader(bucketName, key, new File(path)).upload(this);
    }

    /**
     * No content length is set for a stream, so the metadata sent carries no length.
     */
    public synchronized void uploadStream(final String bucketName, final String key, final InputStream inputStream) throws S3Exception {
        new ObjectUploader(bucketName, key, inputStream).upload(this);
    }

    public synchronized S3Object downloadObject(final String bucketName, final String key) throws S3Exception {
        return new ObjectDownloader(bucketName, key).execute(this);
    }

    public synchronized DownloadResult downloadObjectTo(final String bucketName, final String key, final String localPath) throws S3Exception {
        return new ObjectDownloader(bucketName, key).downloadTo(this, localPath);
    }

    public synchronized List<S3ObjectSummary> listObjects(final String bucketName, final String prefix, final int maxKeys) throws S3Exception {
        return new ObjectLister(bucketName, prefix, maxKeys).execute(this);
    }

    public synchronized List<S3ObjectSummary> listAllObjects(final String bucketName, final String prefix) throws S3Exception {
        // Passes Integer.MAX_VALUE as the key limit to the lister.
        return new ObjectLister(bucketName, prefix, Integer.MAX_VALUE).execute(this);
    }

    public synchronized void deleteObject(final String bucket, final String key) throws S3Exception {
        new ObjectDeleter(bucket, key).execute(this);
    }

    public synchronized void copyObject(final String srcBucket, final String srcKey, final String dstKey) throws S3Exception {
        new ObjectCopier(srcBucket, srcKey, dstKey).execute(this);
    }

    public synchronized List<Bucket> listBuckets() throws S3Exception {
        return new BucketLister().execute(this);
    }

    public synchronized void createBucket(final String bucketName, final Region region) throws S3Exception {
        new BucketCreator(bucketName, region).execute(this);
    }

    public synchronized void setBucketVersioning(final String bucketName, final boolean enabled) throws S3Exception {
        new BucketVersioningSetter(bucketName, enabled).execute(this);
    }

    public synchronized void emptyBucket(final String bucketName) throws S3Exception {
        // The counter is read once on entry and checked after each delete.
        int state = callCount;
        try {
            // Lists with an empty prefix and no key limit, then deletes one key per call;
            // deleteObject locks this same instance, and Java's reentrant monitor lets it through.
            for (S3ObjectSummary s3ObjectSummary : this.listObjects(bucketName, "", Integer.MAX_VALUE)) {
                this.deleteObject(bucketName, s3ObjectSummary.getKey());
                if (state != 0) {
                    return;
                }
            }
        }
        catch (Exception e) {
            // A failure from listing or deleting is rewrapped under errorMessage, so its own
            // message survives only in the cause, and keys deleted before it stay deleted.
            throw new S3Exception(S3Client.errorMessage, e);
        }
    }

    public synchronized void setObjectAcl(final String bucket, final String objectKey) throws S3Exception {
        new ObjectAclSetter(bucket, objectKey).execute(this);
    }

    public synchronized void moveObject(final String bucket, final String objectKey, final Region region) throws S3Exception {
        new ObjectMover(bucket, objectKey, region).execute(this);
    }

    public synchronized ObjectMetadata getObjectMetadata(final String bucketName, final String key) throws S3Exception {
        return new ObjectMetadataFetcher(bucketName, key).execute(this);
    }

}
