/*
 * Builds and sends one S3 put-object request for a single bucket and key, taking its content
 * either from a File or from an InputStream. The public constructors fix the source, setters may
 * change bucket, key and encryption later, and putUserMetadata fills a table that each upload
 * copies into the request's ObjectMetadata. upload and uploadForResult both attach an
 * UploadProgressListener tied to the given S3Client and then call that client's AmazonS3
 * putObject; uploadForResult also returns the PutObjectResult. Each of these entry points reads
 * the static S3Client.callCount first, and its value decides which branches run.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.elrorio.filetransfer.S3Transfer;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

public class ObjectUploader {
    private String bucketName = null;
    private String key = null;
    /**
     * The constructors set at most one of file and inputStream; the other stays null.
     */
    private File file = null;
    /**
     * When true, each upload asks S3 for server-side encryption with the algorithm name in
     * strings[2].
     */
    private boolean encrypted = false;
    private InputStream inputStream = null;
    /**
     * Created empty in the private constructor, so putUserMetadata and the uploads never find it
     * null.
     */
    private Hashtable<String, String> userMetadata = null;
    /**
     * Filled once by the static block; index 2 names the encryption algorithm, 0 and 1 build
     * exception messages, and 3 to 8 label the fields in toString.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""), decode(""), "AES256", decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }

    // Reverses the XOR obfuscation of the message strings.
    private static String decode(String encoded) {
        // XORs each char with a mask chosen by its position modulo 5, so the masks repeat every
        // five chars; position 7 gives 7 % 5 = 2 and mask 21, and the interned result is returned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Wraps the path in a File without checking that it exists; the upload is not encrypted.
     */
    public ObjectUploader(String bucketName, String key, String filePath) {
        this(bucketName, key, new File(filePath), null, false);
    }

    public ObjectUploader(String bucketName, String key, File file) {
        this(bucketName, key, file, null, false);
    }

    public ObjectUploader(String bucketName, String key, File file, boolean encrypted) {
        this(bucketName, key, file, null, encrypted);
    }

    /**
     * The file stays null here, so only the stream branch of the upload methods can build a
     * request.
     */
    public ObjectUploader(String bucketName, String key, InputStream inputStream) {
        this(bucketName, key, null, inputStream, false);
    }

    /**
     * Each public constructor delegates here, and each instance gets its own fresh metadata table.
     */
    private ObjectUploader(String bucketName, String key, File file, InputStream inputStream, boolean encrypted) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
        this.encrypted = encrypted;
        this.userMetadata = new Hashtable();
        this.inputStream = inputStream;
    }

    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    public void setBucketName(final String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * The upload methods read the source through these accessors, except that uploadForResult
     * reads this.file directly for the content length.
     */
    private File getFile() {
        return this.file;
    }

    private InputStream getInputStream() {
        return this.inputStream;
    }

    public void putUserMetadata(final String name, final String value) throws S3Exception {
        int state = S3Client.callCount;
        // While callCount is zero a name already present is rejected before the put, so an
        // existing value is not overwritten.
        if (state == 0 && this.userMetadata.containsKey(name)) {
            throw new S3Exception(ObjectUploader.strings[1] + name + ObjectUploader.strings[0]);
        }
        this.userMetadata.put(name, value);
        if (state != 0) {
            throw new S3Exception(ObjectUploader.strings[1] + name + ObjectUploader.strings[0]);
        }
    }

    public void upload(final S3Client s3Client) throws S3Exception {
        // The shared counter is copied once, so every branch in this call sees the same value.
        int state = S3Client.callCount;
        try {
            PutObjectRequest req = null;
            long fileSize = 0;
            String absolutePath = null;
            String fileName = null;
            // The file branch records size, absolute path and name for the progress listener; in
            // the stream branch they stay 0 and null.
            if (state == 0 && this.getFile() != null) {
                fileSize = this.getFile().length();
                absolutePath = this.getFile().getAbsolutePath();
                fileName = this.getFile().getName();
                req = new PutObjectRequest(this.getBucketName(), this.getKey(), this.getFile());
            } else if (this.getInputStream() != null) {
                req = new PutObjectRequest(this.getBucketName(), this.getKey(),
                        this.getInputStream(), null);
            }
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setUserMetadata(this.userMetadata);
            // Content length is set only for a file, from File.length(), which returns 0 for a
            // missing file.
            if (state == 0 && this.getFile() != null) {
                metadata.setContentLength(this.getFile().length());
            }
            if (this.isEncrypted()) {
                metadata.setServerSideEncryption(ObjectUploader.strings[2]);
            }
            req.setMetadata(metadata);
            // The listener gets the client, the file details and a label joining bucket and key
            // with S3Transfer.pathSeparator, and starts in STATE_IDLE.
            req.setProgressListener(new UploadProgressListener(s3Client, fileSize, absolutePath, fileName,
                    this.getBucketName() + S3Transfer.pathSeparator + this.getKey(), TransferStates.STATE_IDLE));
            // The PutObjectResult is dropped here; uploadForResult returns it instead.
            s3Client.getClient().putObject(req);
        }
        catch (Exception e) {
            // Any failure, SDK exceptions included, is rewrapped with its message and kept as the
            // cause.
            throw new S3Exception(e.getMessage(), e);
        }
        // After a successful put with Checks.enabled, the shared counter goes up by one, and later
        // calls on any uploader or client read the new value.
        if (Checks.enabled) {
            state++;
            S3Client.callCount = state;
        }
    }

    /**
     * Builds the request the same way as upload but returns the PutObjectResult and never changes
     * callCount.
     */
    public PutObjectResult uploadForResult(final S3Client client) throws S3Exception {
        int state = S3Client.callCount;
        try {
            PutObjectRequest request = null;
            long fileLength = 0;
            String path = null;
            String name = null;
            if (state == 0 && this.getFile() != null) {
                fileLength = this.getFile().length();
                path = this.getFile().getAbsolutePath();
                name = this.getFile().getName();
                request = new PutObjectRequest(this.getBucketName(), this.getKey(), this.getFile());
            } else if (this.getInputStream() != null) {
                request = new PutObjectRequest(this.getBucketName(), this.getKey(), this.getInputStream(), null);
            }
            final ObjectMetadata metadata = new ObjectMetadata();
            metadata.setUserMetadata(this.userMetadata);
            if (state == 0 && this.file != null) {
                metadata.setContentLength(this.file.length());
            }
            if (this.isEncrypted()) {
                metadata.setServerSideEncryption(ObjectUploader.strings[2]);
            }
            request.setMetadata(metadata);
            request.setProgressListener(new UploadProgressListener(client, fileLength, path, name,
                    this.getBucketName() + this.getKey(), TransferStates.STATE_IDLE));
            return client.getClient().putObject(request);
        }
        catch (Exception e) {
            throw new S3Exception(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        // Writes label and value pairs for bucket, key, file and encryption flag, separated by
        // strings[7]; a stream uploader's file prints as null.
        final StringBuilder sb = new StringBuilder();
        sb.append(ObjectUploader.strings[6]);
        sb.append(ObjectUploader.strings[8]);
        sb.append(this.getBucketName());
        sb.append(ObjectUploader.strings[7]);
        sb.append(ObjectUploader.strings[3]);
        sb.append(this.getKey());
        sb.append(ObjectUploader.strings[7]);
        sb.append(ObjectUploader.strings[4]);
        sb.append(this.getFile());
        sb.append(ObjectUploader.strings[7]);
        sb.append(ObjectUploader.strings[5]);
        sb.append(this.isEncrypted());
        return sb.toString();
    }

}
