package com.elrorio.filetransfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.digest.FileHashes;
import com.elrorio.digest.Md5Digest;
import com.elrorio.inet.s3.ProgressEvent;
import com.elrorio.inet.s3.S3Client;
import com.elrorio.inet.s3.S3Exception;
import com.elrorio.inet.s3.TransferListener;
import com.elrorio.util.FileEnumerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

// Amazon S3 session: "/" holds the buckets; keys sharing a prefix ending in "/" show as directories.
// Method names follow FileTransferSession's contract (disconnect() logs in, logout() disconnects...).
public class S3Transfer extends FileTransfer {

    public static String pathSeparator = "/";

    private static final String UNSUPPORTED = "Not supported by S3: ";
    private static final String NOT_CONNECTED = "Not connected";
    private static final String NO_BUCKET = "Select a bucket first";
    private static final String NO_DIRECTORY = "No such directory: ";
    private static final String NOT_EMPTY = "Directory not empty: ";
    private static final String OTHER_BUCKET = "Cannot rename into another bucket: ";

    private final ClientConfiguration configuration;
    private final boolean encrypted;
    private String accessKey;
    private String secretKey;
    private String host;
    private int port;
    private String region;
    private S3Client client;
    private String bucket;
    private String prefix = "";
    private Vector heldListing;
    private File localDirectory = new File(System.getProperty("user.dir"));
    private PrintStream log = System.out;
    private volatile boolean interrupted;
    private boolean debug;
    private boolean binaryMode;
    private long rateLimit;
    private int threadCount;

    public S3Transfer(String accessKey, String secretKey, ClientConfiguration configuration, boolean encrypted) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.configuration = configuration;
        this.encrypted = encrypted;
    }

    // a host set with setHost is the endpoint
    public void login() throws FileTransferException {
        S3Client s3 = new S3Client(new BasicAWSCredentials(accessKey, secretKey), configuration);
        if (host != null) {
            AmazonS3Client amazon = (AmazonS3Client) s3.getClient();
            String scheme = configuration.getProtocol().toString();
            amazon.setEndpoint(scheme + "://" + host + (port > 0 ? ":" + port : ""));
            amazon.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        try {
            s3.listBuckets();
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        s3.addListener(new TransferListener() {
            public void onProgress(ProgressEvent event) {
                fireEvent(new FileTransferProgressEvent(S3Transfer.this, event.getName(), event.getRemotePath(),
                        event.getLocalPath(), FileTransferProgressEvent.MODE_UPLOAD, event.getBytes(), 0L, event.getTotal()));
            }
        });
        client = s3;
        fireEvent(new FileTransferConnectedEvent(this, host));
    }

    public void close() {
        if (client == null) {
            return;
        }
        client = null;
        fireEvent(new FileTransferDisconnectedEvent(this, host));
    }

    public boolean isSessionOpen() {
        return client != null;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHostName() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getServerPort() {
        return port;
    }

    public void setUserName(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getUserName() {
        return accessKey;
    }

    public void setPassword(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPassword() {
        return secretKey;
    }

    // region of new buckets (an S3 location constraint such as "eu-west-1")
    public void setLocale(String region) {
        this.region = region;
    }

    public String getLocale() {
        return region;
    }

    public void setProxyAddress(String proxyHost, int proxyPort) {
        configuration.setProxyHost(proxyHost);
        configuration.setProxyPort(proxyPort);
    }

    public void setProxyCredentials(String user, String password) {
        configuration.setProxyUsername(user);
        configuration.setProxyPassword(password);
    }

    public void setLog(PrintStream log) {
        this.log = log;
    }

    public PrintStream getLog() {
        return log;
    }

    public void changeLocalDirectory(File directory) {
        localDirectory = directory;
    }

    public File getLocalDirectory() {
        return localDirectory;
    }

    public File makeLocalDirectory(String name) {
        File directory = new File(localDirectory, name);
        directory.mkdirs();
        return directory;
    }

    public Enumeration listLocalFiles() {
        return new FileEnumerator(localDirectory.toString(), "", false, true, false);
    }

    public void setDebugOutput(boolean debug) {
        this.debug = debug;
    }

    public boolean isConnected() {
        return debug;
    }

    public void setBinaryMode(boolean mode) {
        this.binaryMode = mode;
    }

    public boolean isLoggedIn() {
        return binaryMode;
    }

    public void setRateLimit(long limit) {
        this.rateLimit = limit;
    }

    public long getBytesTransferred() {
        return rateLimit;
    }

    public void setThreadCount(int count) {
        this.threadCount = count;
    }

    public int getThreadCount() {
        return threadCount;
    }

    // S3 moves every object as binary data
    public int getPort() {
        return TYPE_BINARY;
    }

    public Object getClient() {
        return client;
    }

    public String getLastResponse() {
        return null;
    }

    public FileTransferSession duplicate() {
        S3Transfer copy = new S3Transfer(accessKey, secretKey, configuration, encrypted);
        copy.host = host;
        copy.port = port;
        copy.region = region;
        copy.localDirectory = localDirectory;
        copy.log = log;
        return copy;
    }

    // The settings of FTP's control and data connections have no counterpart in S3.

    public void setPassiveMode(boolean mode) {
    }

    public void setDebug(boolean mode) {
    }

    public void setTimeZone(TimeZone timezone) {
    }

    public void setProxy(String proxy) {
    }

    public void setProxyType(String type) {
    }

    public void setKeepAlive(boolean keepAlive) {
    }

    public void useAsciiMode() {
    }

    public void useBinaryMode() {
    }

    public void clearProxySettings() {
    }

    public void abortUploads() {
        interrupted = true;
    }

    public void abortDownloads() {
        interrupted = true;
    }

    public void setLocalDirectory(String name) {
    }

    public void cancelTransfer() {
        interrupted = true;
    }

    public boolean isBusy() {
        return interrupted;
    }

    public void resetCancelled() {
        interrupted = false;
    }

    private S3Client connection() throws FileTransferException {
        if (client == null) {
            throw new FileTransferException(NOT_CONNECTED);
        }
        return client;
    }

    public String getCurrentDirectory() {
        if (bucket == null) {
            return pathSeparator;
        }
        String path = pathSeparator + bucket + pathSeparator + prefix;
        return path.endsWith(pathSeparator) ? path.substring(0, path.length() - 1) : path;
    }

    // {bucket, key}; bucket null at the root
    private String[] resolve(String path) {
        String absolute = path.startsWith(pathSeparator) ? path : getCurrentDirectory() + pathSeparator + path;
        List<String> parts = new ArrayList<String>();
        for (String part : absolute.split(pathSeparator)) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (part.length() > 0 && !part.equals(CURRENT_DIR)) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            return new String[]{null, ""};
        }
        return new String[]{parts.get(0), String.join(pathSeparator, parts.subList(1, parts.size()))};
    }

    private String[] resolveObject(String path) throws FileTransferException {
        String[] location = resolve(path);
        if (location[0] == null || location[1].length() == 0) {
            throw new FileTransferException(NO_BUCKET);
        }
        return location;
    }

    private static String directoryKey(String key) {
        return key.length() == 0 || key.endsWith(pathSeparator) ? key : key + pathSeparator;
    }

    private static String baseName(String path) {
        return path.substring(path.lastIndexOf(pathSeparator) + 1);
    }

    // changes directory; a directory inside a bucket exists while some key starts with it
    public void changeWorkingDirectory(String directory) throws FileTransferException {
        String[] location = resolve(directory);
        String key = directoryKey(location[1]);
        if (location[0] != null) {
            try {
                List<S3ObjectSummary> found = connection().listObjects(location[0], key, 1);
                if (key.length() > 0 && found.isEmpty()) {
                    throw new FileTransferException(NO_DIRECTORY + directory);
                }
            } catch (S3Exception e) {
                throw new FileTransferException(e.getMessage(), e);
            }
        }
        bucket = location[0];
        prefix = key;
        heldListing = null;
        fireEvent(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
    }

    public void changeToParentDirectory() throws FileTransferException {
        changeWorkingDirectory("..");
    }

    private Vector listing(String path) throws FileTransferException {
        String[] location = resolve(path);
        Vector entries = new Vector();
        try {
            if (location[0] == null) {
                for (Bucket found : connection().listBuckets()) {
                    entries.addElement(entry(found.getName(), true, 0L, found.getCreationDate()));
                }
                return entries;
            }
            String key = directoryKey(location[1]);
            Map<String, FileEntry> directories = new LinkedHashMap<String, FileEntry>();
            for (S3ObjectSummary summary : connection().listAllObjects(location[0], key)) {
                String rest = summary.getKey().substring(key.length());
                int separator = rest.indexOf(pathSeparator);
                if (separator > 0) {
                    String name = rest.substring(0, separator);
                    if (!directories.containsKey(name)) {
                        directories.put(name, entry(name, true, 0L, summary.getLastModified()));
                    }
                } else if (separator < 0 && rest.length() > 0) {
                    entries.addElement(entry(rest, false, summary.getSize(), summary.getLastModified()));
                }
            }
            entries.addAll(0, directories.values());
            return entries;
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    private static FileEntry entry(String name, boolean directory, long size, Date date) {
        FileEntry entry = new FileEntry();
        entry.setFilename(name);
        entry.setDirectory(directory);
        entry.setFilesize(size);
        entry.setDate(date);
        return entry;
    }

    private static Enumeration names(Vector entries) {
        Vector names = new Vector();
        for (Object entry : entries) {
            names.addElement(((FileEntry) entry).getFilename());
        }
        return names.elements();
    }

    public void refresh() throws FileTransferException {
        heldListing = listing("");
    }

    public Vector getListing() throws FileTransferException {
        if (heldListing == null) {
            refresh();
        }
        return heldListing;
    }

    // null at the root
    public String getBucket() {
        return bucket;
    }

    public Enumeration listCurrentDirectory() throws FileTransferException {
        return listing("").elements();
    }

    public Enumeration listNames(String path) throws FileTransferException {
        return listing(path).elements();
    }

    public Enumeration listRemoteFiles() throws FileTransferException {
        return names(listing(""));
    }

    public Enumeration listDirectories(String path) throws FileTransferException {
        return names(listing(path));
    }

    private List<S3ObjectSummary> objectsBelow(String directory) throws FileTransferException {
        String[] location = resolve(directory);
        if (location[0] == null) {
            throw new FileTransferException(NO_BUCKET);
        }
        try {
            return connection().listAllObjects(location[0], directoryKey(location[1]));
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    // paths of the files at any depth below the directory, relative to it
    public Vector listFiles2(String directory) throws FileTransferException {
        String key = directoryKey(resolve(directory)[1]);
        Vector paths = new Vector();
        for (S3ObjectSummary summary : objectsBelow(directory)) {
            if (!summary.getKey().endsWith(pathSeparator)) {
                paths.addElement(summary.getKey().substring(key.length()));
            }
        }
        return paths;
    }

    public long getDirectorySize(String directory) throws FileTransferException {
        long size = 0L;
        for (S3ObjectSummary summary : objectsBelow(directory)) {
            size += summary.getSize();
        }
        return size;
    }

    public int getFileCount(String directory) throws FileTransferException {
        return listFiles2(directory).size();
    }

    public String getListingText() throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "text listing");
    }

    public String getFileOwner(String path) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "text listing");
    }

    private ObjectMetadata metadata(String path) throws FileTransferException {
        String[] location = resolveObject(path);
        try {
            return connection().getObjectMetadata(location[0], location[1]);
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public long getRemoteFileSize(String path) throws FileTransferException {
        return metadata(path).getContentLength();
    }

    public Date getModifiedDate(String path) throws FileTransferException {
        return metadata(path).getLastModified();
    }

    public void setModifiedDate(String path, Date date) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "setting dates");
    }

    public void setCreatedDate(String path, Date date) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "setting dates");
    }

    // an object put in one part has the MD5 of its content as ETag
    public boolean verifyTransfer(File local, String path) throws FileTransferException {
        try {
            return FileHashes.hashFileHex(local, new Md5Digest()).equalsIgnoreCase(metadata(path).getETag());
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    private InputStream open(String path, long offset, String localPath) throws FileTransferException {
        String[] location = resolveObject(path);
        try {
            S3Object object = connection().downloadObject(location[0], location[1]);
            InputStream content = object.getObjectContent();
            long skipped = 0L;
            while (skipped < offset) {
                long step = content.skip(offset - skipped);
                if (step <= 0) {
                    break;
                }
                skipped += step;
            }
            long size = object.getObjectMetadata().getContentLength();
            return new ProgressInputStream(this, content, path, localPath, baseName(location[1]), size, 0L, null);
        } catch (S3Exception | IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public InputStream openInputStream(String path, long offset) throws FileTransferException {
        return open(path, offset, null);
    }

    private long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        long copied = 0L;
        int read;
        while (!interrupted && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            copied += read;
        }
        return copied;
    }

    private File download(String path, String localName, long offset) throws FileTransferException {
        File target = new File(localDirectory, localName);
        long started = System.currentTimeMillis();
        try {
            InputStream in = open(path, offset, target.getAbsolutePath());
            try {
                if (interrupted) {
                    return target;
                }
                OutputStream out = new FileOutputStream(target, offset > 0);
                try {
                    long size = copy(in, out);
                    fireEvent(new FileTransferDownloadEvent(this, baseName(path), getCurrentDirectory(), target.getAbsolutePath(),
                            size, System.currentTimeMillis() - started, interrupted));
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        return target;
    }

    public File download(String path) throws FileTransferException {
        return download(path, baseName(path), 0L);
    }

    public File resolveFile(String path, String localName) throws FileTransferException {
        return download(path, localName, 0L);
    }

    public void resumeDownloadAt(String path, long offset) throws FileTransferException {
        download(path, baseName(path), offset);
    }

    public void appendFile(String path, String localName, long offset) throws FileTransferException {
        download(path, localName, offset);
    }

    public void downloadTo(OutputStream out, String path) throws FileTransferException {
        try {
            InputStream in = open(path, 0L, null);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String getRemoteLink(String path) throws FileTransferException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        downloadTo(text, path);
        return text.toString();
    }

    private List<String> remoteNames(String pattern) throws FileTransferException {
        List<String> matching = new ArrayList<String>();
        for (Object entry : listing("")) {
            FileEntry file = (FileEntry) entry;
            if (!file.isDirectory() && file.getFilename().matches(pattern)) {
                matching.add(file.getFilename());
            }
        }
        return matching;
    }

    public void downloadAll(Enumeration paths) throws FileTransferException {
        while (paths.hasMoreElements() && !interrupted) {
            download(paths.nextElement().toString());
        }
    }

    public void downloadMatching(String pattern) throws FileTransferException {
        for (String name : remoteNames(pattern)) {
            download(name);
        }
    }

    // downloads a directory with everything below it into the local directory
    public void downloadDirectory(String directory) throws FileTransferException {
        String[] location = resolve(directory);
        Vector paths = listFiles2(directory);
        File base = makeLocalDirectory(location[1].length() == 0 ? location[0] : baseName(location[1])); // a bucket row too
        String root = directory.endsWith(pathSeparator) ? directory : directory + pathSeparator;
        for (int i = 0; i < paths.size() && !interrupted; i++) {
            Object path = paths.get(i);
            File target = new File(base, path.toString());
            if (!target.toPath().normalize().startsWith(base.toPath().normalize())) {
                continue;
            }
            target.getParentFile().mkdirs();
            String local = localDirectory.toPath().relativize(target.toPath()).toString();
            download(root + path, local, 0L);
        }
    }

    public void connect(String directory, int threads, boolean flag) throws FileTransferException {
        downloadDirectory(directory);
    }

    public void connectWithRetry(String directory, int threads, boolean flag, int retries) throws FileTransferException {
        downloadDirectory(directory);
    }

    public void uploadAs(File local, String path) throws FileTransferException {
        String[] location = resolveObject(path);
        long started = System.currentTimeMillis();
        try {
            connection().uploadFileEncrypted(location[0], location[1], local, encrypted);
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fireEvent(new FileTransferUploadEvent(this, baseName(location[1]), getCurrentDirectory(), local.getAbsolutePath(),
                local.length(), System.currentTimeMillis() - started));
    }

    // S3 replaces whole objects: appending is refused
    private void uploadAs(File local, String path, boolean append) throws FileTransferException {
        if (append) {
            throw new FileTransferException(UNSUPPORTED + "appending");
        }
        uploadAs(local, path);
    }

    public void upload(File local) throws FileTransferException {
        uploadAs(local, local.getName());
    }

    public void uploadFileMode(File local, boolean append) throws FileTransferException {
        uploadAs(local, local.getName(), append);
    }

    public void downloadFileTo(String suffix, File local) throws FileTransferException {
        uploadAs(local, local.getName());
    }

    public void uploadAsMode(File local, String path, boolean append) throws FileTransferException {
        uploadAs(local, path, append);
    }

    public void setTransferMode(String name) throws FileTransferException {
        uploadAs(new File(localDirectory, name), name);
    }

    public void uploadNamed(String name, boolean append) throws FileTransferException {
        uploadAs(new File(localDirectory, name), name, append);
    }

    public void uploadNamedAs(String name, String path) throws FileTransferException {
        uploadAs(new File(localDirectory, name), path);
    }

    public void uploadNamedAs(String name, String path, boolean append) throws FileTransferException {
        uploadAs(new File(localDirectory, name), path, append);
    }

    public String uploadStream(InputStream in, String path) throws FileTransferException {
        String[] location = resolveObject(path);
        try {
            connection().uploadStream(location[0], location[1], in);
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        return location[1];
    }

    public void uploadBytes(byte[] data, String path) throws FileTransferException {
        uploadStream(new ByteArrayInputStream(data), path);
    }

    public void uploadBytesMode(byte[] data, String path, boolean asciiMode) throws FileTransferException {
        uploadStream(new ByteArrayInputStream(data), path);
    }

    public void uploadAll(Enumeration names) throws FileTransferException {
        while (names.hasMoreElements() && !interrupted) {
            setTransferMode(names.nextElement().toString());
        }
    }

    public void uploadMatching(String pattern) throws FileTransferException {
        File[] files = localDirectory.listFiles();
        for (int i = 0; files != null && i < files.length && !interrupted; i++) {
            if (files[i].isFile() && files[i].getName().matches(pattern)) {
                uploadAs(files[i], files[i].getName());
            }
        }
    }

    public void uploadToDirectory(File source, String path) throws FileTransferException {
        File[] files = source.listFiles();
        for (int i = 0; files != null && i < files.length && !interrupted; i++) {
            String target = path + pathSeparator + files[i].getName();
            if (files[i].isDirectory()) {
                uploadToDirectory(files[i], target);
            } else {
                uploadAs(files[i], target);
            }
        }
    }

    public void uploadDirectory(File source) throws FileTransferException {
        uploadToDirectory(source, source.getName());
    }

    public void uploadWithOptions(File source, int threads, boolean flag, String suffix) throws FileTransferException {
        uploadToDirectory(source, source.getName());
    }

    public void uploadWithOptionsRetry(File source, int threads, boolean flag, String suffix, int retries) throws FileTransferException {
        uploadToDirectory(source, source.getName());
    }

    public void resumeUpload(File local, long offset) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "appending");
    }

    public void resumeDownload(String name, long offset) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "appending");
    }

    public void uploadWithOffset(File local, String path, long offset) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "appending");
    }

    public OutputStream openOutputStream(String path, long offset, boolean append) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "writing to a stream");
    }

    // makes a bucket at the root, else an empty object whose key ends with "/"
    public void makeRemoteDirectory(String directory) throws FileTransferException {
        String[] location = resolve(directory);
        try {
            if (location[1].length() == 0) {
                connection().createBucket(location[0], region == null ? Region.US_Standard : Region.fromValue(region));
            } else {
                connection().uploadStream(location[0], directoryKey(location[1]), new ByteArrayInputStream(new byte[0]));
            }
        } catch (S3Exception | IllegalArgumentException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fireEvent(new FileTransferCreateDirEvent(this, directory, getCurrentDirectory()));
    }

    // makes a directory and each missing one above it
    public void makeRemoteDirectories(String directory) throws FileTransferException {
        String[] location = resolve(directory);
        String path = pathSeparator + location[0];
        for (String part : location[1].split(pathSeparator)) {
            path = part.length() == 0 ? path : path + pathSeparator + part;
            makeRemoteDirectory(path);
        }
    }

    // removes an empty directory: a bucket at the root, else the directory's own empty object
    public void removeRemoteDirectory(String directory) throws FileTransferException {
        String[] location = resolve(directory);
        String key = directoryKey(location[1]);
        try {
            for (S3ObjectSummary summary : connection().listObjects(location[0], key, 2)) {
                if (!summary.getKey().equals(key)) {
                    throw new FileTransferException(NOT_EMPTY + directory);
                }
            }
            if (key.length() == 0) {
                connection().getClient().deleteBucket(location[0]);
            } else {
                connection().deleteObject(location[0], key);
            }
        } catch (S3Exception | RuntimeException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fireEvent(new FileTransferDeleteDirEvent(this, directory, getCurrentDirectory()));
    }

    // removes a directory (a bucket at the root); with recursive, every object below it first
    public void removeRemoteDirectory(String directory, boolean recursive) throws FileTransferException {
        if (recursive) {
            String[] location = resolve(directory);
            for (S3ObjectSummary summary : objectsBelow(directory)) {
                try {
                    connection().deleteObject(location[0], summary.getKey());
                } catch (S3Exception e) {
                    throw new FileTransferException(e.getMessage(), e);
                }
            }
            if (location[1].length() == 0) {
                removeRemoteDirectory(directory);
                return;
            }
            fireEvent(new FileTransferDeleteDirEvent(this, directory, getCurrentDirectory()));
            return;
        }
        removeRemoteDirectory(directory);
    }

    public void deleteFile2(String path) throws FileTransferException {
        String[] location = resolveObject(path);
        try {
            connection().deleteObject(location[0], location[1]);
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fireEvent(new FileTransferDeleteFileEvent(this, baseName(location[1]), getCurrentDirectory()));
    }

    public void deleteRemoteMatching(String pattern) throws FileTransferException {
        for (String name : remoteNames(pattern)) {
            deleteFile2(name);
        }
    }

    public void renameFile3(String from, String to) throws FileTransferException {
        String[] source = resolveObject(from);
        String[] target = resolveObject(to);
        if (!source[0].equals(target[0])) {
            throw new FileTransferException(OTHER_BUCKET + to);
        }
        try {
            connection().copyObject(source[0], source[1], target[1]);
            connection().deleteObject(source[0], source[1]);
        } catch (S3Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fireEvent(new FileTransferRenameFileEvent(this, from, to, getCurrentDirectory()));
    }

    public String computeChecksum(File file) throws FileTransferException {
        throw new FileTransferException(UNSUPPORTED + "checksums");
    }
}
