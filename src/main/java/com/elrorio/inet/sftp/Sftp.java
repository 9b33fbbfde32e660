package com.elrorio.inet.sftp;

import com.elrorio.inet.connection.stream.Connection;
import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.SftpRandomAccessFile2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.ssh.SshClient;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.GlobPattern;
import com.elrorio.util.NamedThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

// SFTP session over SSH; asks for SFTP version 4 and takes the lower version a server offers
public class Sftp {

    public static final int MODE_BINARY = 0;
    public static final int MODE_ASCII = 1;
    public static final int MODE_AUTO = 2;

    // indexed by SFTP version
    private static final Class[] CLIENTS = {SftpClient.class, SftpClient.class, SftpClient2.class,
        SftpClient3.class, SftpClient4.class};

    // sent as text in auto mode
    private static final String[] TEXT_SUFFIXES = {".txt", ".htm", ".html", ".xml", ".csv", ".css", ".js",
        ".java", ".c", ".h", ".properties", ".ini", ".log", ".sh", ".bat"};

    private final SshParameters sshParameters;
    private final SftpConfiguration configuration;
    private final Vector listeners = new Vector();
    private final Set abortedTransfers = Collections.synchronizedSet(new HashSet());

    private SftpClient client;
    private SshClient session;
    private String dir;
    private File localDir = new File(System.getProperty("user.dir"));
    private int mode = MODE_BINARY;
    private boolean debug;
    private PrintStream debugStream = System.out;
    private String lineTerminator = System.getProperty("line.separator");
    private long timeout;
    private int uploadBlockSize = 32768;
    private int downloadBlockSize = 32768;
    private volatile boolean interrupted;

    public Sftp(SshParameters sshParameters) {
        this(sshParameters, new SftpConfiguration());
    }

    public Sftp(SshParameters sshParameters, SftpConfiguration configuration) {
        this.sshParameters = sshParameters;
        this.configuration = configuration;
    }

    public static void clearProxySettings() {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
        System.clearProperty("java.net.socks.username");
        System.clearProperty("java.net.socks.password");
    }

    public void addSftpListener(SftpListener listener) {
        listeners.addElement(listener);
    }

    public void setAscii() {
        mode = MODE_ASCII;
    }

    public void setBinary() {
        mode = MODE_BINARY;
    }

    public void setAuto(boolean auto) {
        mode = auto ? MODE_AUTO : MODE_BINARY;
    }

    public int getMode() {
        return mode;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        configuration.setLogStream(debug ? debugStream : null);
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
        setDebug(debug);
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    // written by ASCII downloads
    public void setLineTerminator(String lineTerminator) {
        this.lineTerminator = lineTerminator;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public File getLocalDir() {
        return localDir;
    }

    public Enumeration getLocalDirListing() {
        final File[] files = localDir.listFiles();
        final Vector list = new Vector();
        for (int i = 0; files != null && i < files.length; i++) {
            list.addElement(files[i]);
        }
        return list.elements();
    }

    public File makeLocalDir(String name) {
        final File made = localFile(name);
        made.mkdirs();
        return made;
    }

    // milliseconds, 0 for none
    public void setTimeout(long timeout) {
        this.timeout = timeout;
        sshParameters.setConnectionTimeout(timeout);
        sshParameters.setReadingTimeout(timeout);
    }

    public long getTimeout() {
        return timeout;
    }

    public void setUploadBlockSize(int size) {
        uploadBlockSize = size;
    }

    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    public void setDownloadBlockSize(int size) {
        downloadBlockSize = size;
    }

    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }

    public void setProxyAuthentication(String user, String password) {
        sshParameters.setProxyUserId(user);
        sshParameters.setProxyPassword(password);
    }

    public void setProxyHost(String host, int port) {
        sshParameters.setProxyHost(host);
        sshParameters.setProxyPort(port);
    }

    public void setProxyType(String type) {
        sshParameters.setProxyType(type);
    }

    public void reset() {
        interrupted = false;
        abortedTransfers.clear();
    }

    public void interrupt() {
        interrupted = true;
    }

    public boolean interrupted() {
        return interrupted;
    }

    // name: the remote file's name; stops its download at the next block
    public void abortDownloadThread(String name) {
        abortedTransfers.add("download " + name);
    }

    public void abortUploadThread(String name) {
        abortedTransfers.add("upload " + name);
    }

    public void abortUploadThreads() {
        abortedTransfers.add("upload *");
    }

    public void abortDownloadThreads() {
        abortedTransfers.add("download *");
    }

    public boolean isConnected() {
        return client != null && !client.isClosed();
    }

    public synchronized void connect() throws SftpException {
        if (isConnected()) {
            return;
        }
        try {
            try {
                client = SftpClient.create(SftpClient4.class, openChannel(), configuration);
            } catch (BadVersionException e) {
                final int version = e.getServerVersion();
                if (version < 1 || version >= CLIENTS.length) {
                    throw e;
                }
                client = SftpClient.create(CLIENTS[version], openChannel(), configuration);
            }
            dir = client.realPath(".");
        } catch (SftpException e) {
            disconnect();
            throw e;
        }
        fire(new Consumer<SftpListener>() {
            public void accept(SftpListener l) {
                l.connected(sshParameters.getSshHostname());
            }
        });
    }

    public synchronized void disconnect() {
        final boolean was = isConnected();
        if (client != null) {
            client.close();
            client = null;
        }
        closeSession();
        if (was) {
            fire(new Consumer<SftpListener>() {
                public void accept(SftpListener l) {
                    l.disconnected(sshParameters.getSshHostname());
                }
            });
        }
    }

    private Connection openChannel() throws SftpException {
        try {
            if (session == null || session.isClosed()) {
                session = new SshClient(sshParameters);
            }
            return session.openSubsystem("sftp");
        } catch (IOException e) {
            closeSession();
            throw new SftpException(e.getMessage(), e);
        }
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private SftpClient client() throws SftpException {
        if (!isConnected()) {
            throw new SftpException("Not connected");
        }
        return client;
    }

    // null before connecting
    public String getDir() {
        return dir;
    }

    public void setDir(String path) throws SftpException {
        final String real = client().realPath(resolve(path));
        if (!client.stat(real).isDirectory()) {
            throw new SftpException(real + ": not a directory");
        }
        dir = real;
        fire(new Consumer<SftpListener>() {
            public void accept(SftpListener l) {
                l.dirChanged(real);
            }
        });
    }

    public void setDirUp() throws SftpException {
        setDir("..");
    }

    public Enumeration getDirListing() throws SftpException {
        return getDirListing(dir);
    }

    public Enumeration getDirListing(String path) throws SftpException {
        return new Vector(list(resolve(path))).elements();
    }

    public String getDirListingAsString() throws SftpException {
        return getDirListingAsString(dir);
    }

    public String getDirListingAsString(String path) throws SftpException {
        final StringBuffer text = new StringBuffer();
        final SftpName[] names = readNames(resolve(path));
        for (int i = 0; i < names.length; i++) {
            final String longName = names[i].getLongName();
            text.append(longName != null ? longName : names[i].getFileName(client.getCharset())).append('\n');
        }
        return text.toString();
    }

    public Enumeration getNameListing() throws SftpException {
        return getNameListing(dir);
    }

    public Enumeration getNameListing(String path) throws SftpException {
        final Vector names = new Vector();
        final List files = list(resolve(path));
        for (int i = 0; i < files.size(); i++) {
            names.addElement(((SftpFile) files.get(i)).getFilename());
        }
        return names.elements();
    }

    public Vector getRemoteFileList(String path) throws SftpException {
        final Vector paths = new Vector();
        final List files = list(resolve(path));
        for (int i = 0; i < files.size(); i++) {
            final SftpFile file = (SftpFile) files.get(i);
            if (file.isDirectory()) {
                paths.addAll(getRemoteFileList(file.getPath()));
            } else {
                paths.addElement(file.getPath());
            }
        }
        return paths;
    }

    public long getRecursiveDirectorySize(String path) {
        try {
            long size = 0;
            final List files = list(resolve(path));
            for (int i = 0; i < files.size(); i++) {
                final SftpFile file = (SftpFile) files.get(i);
                size += file.isDirectory() ? getRecursiveDirectorySize(file.getPath()) : Math.max(0, file.getFilesize());
            }
            return size;
        } catch (SftpException e) {
            return -1;
        }
    }

    public int getRecursiveDirectoryFileCount(String path) {
        try {
            return getRemoteFileList(path).size();
        } catch (SftpException e) {
            return -1;
        }
    }

    private SftpName[] readNames(String path) throws SftpException {
        final byte[] handle = client().opendir(path);
        final List names = new ArrayList();
        try {
            for (SftpName[] more = client.readdir(handle); more != null; more = client.readdir(handle)) {
                Collections.addAll(names, more);
            }
        } finally {
            client.close(handle);
        }
        return (SftpName[]) names.toArray(new SftpName[names.size()]);
    }

    private List list(String path) throws SftpException {
        final SftpName[] names = readNames(path);
        final SftpFile parent = (SftpFile) client.getFile(path);
        final List files = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            final String name = names[i].getFileName(client.getCharset());
            if (!name.equals(".") && !name.equals("..")) {
                files.add(client.getFile(parent, name, names[i].getAttrs()));
            }
        }
        return files;
    }

    public boolean isValidPath(String path) throws SftpException {
        return ((SftpFile) client().getFile(resolve(path))).exists();
    }

    public Date getFileTimestamp(String path) throws SftpException {
        return ((SftpFile) client().getFile(resolve(path))).getDate();
    }

    public long getFilesize(String path) throws SftpException {
        return ((SftpFile) client().getFile(resolve(path))).getFilesize();
    }

    public void deleteFile(String path) throws SftpException {
        final String full = resolve(path);
        client().remove(full);
        fire(new Consumer<SftpListener>() {
            public void accept(SftpListener l) {
                l.fileDeleted(name(full), full);
            }
        });
    }

    public void deleteDir(String path) throws SftpException {
        deleteDir(path, false);
    }

    public void deleteDir(String path, boolean recursive) throws SftpException {
        final String full = resolve(path);
        if (recursive) {
            final List files = list(full);
            for (int i = 0; i < files.size(); i++) {
                final SftpFile file = (SftpFile) files.get(i);
                if (file.isDirectory() && !file.getAttributes().isLink()) {
                    deleteDir(file.getPath(), true);
                } else {
                    deleteFile(file.getPath());
                }
            }
        }
        client().rmdir(full);
        fire(new Consumer<SftpListener>() {
            public void accept(SftpListener l) {
                l.dirDeleted(name(full), full);
            }
        });
    }

    public void makeDir(String path) throws SftpException {
        final String full = resolve(path);
        client().mkdir(full, newAttributes(FileType.DIRECTORY));
        fire(new Consumer<SftpListener>() {
            public void accept(SftpListener l) {
                l.dirCreated(name(full), full);
            }
        });
    }

    public void makeDirRecursive(String path) throws SftpException {
        final String full = resolve(path);
        final int slash = full.lastIndexOf('/');
        if (slash > 0 && !isValidPath(full.substring(0, slash))) {
            makeDirRecursive(full.substring(0, slash));
        }
        if (!isValidPath(full)) {
            makeDir(full);
        }
    }

    // SFTP version 2 and later
    public void renameFile(String from, String to) throws SftpException {
        final String source = resolve(from);
        final String target = resolve(to);
        ((SftpFile) client().getFile(source)).renameTo(client.getFile(target));
        fire(new Consumer<SftpListener>() {
            public void accept(SftpListener l) {
                l.fileRenamed(source, target, dir);
            }
        });
    }

    public void mdelete(String pattern) throws SftpException {
        final Enumeration names = matching(getNameListing(), pattern);
        while (names.hasMoreElements()) {
            deleteFile((String) names.nextElement());
        }
    }

    public InputStream getInputStream(String path, long offset) throws SftpException {
        final SftpRandomAccessFile file = open(resolve(path), AccessMode.READ, OpenOptions.EXISTING);
        file.seek(offset);
        return file.getInputStream();
    }

    public void download(OutputStream out, String path) throws SftpException {
        final String full = resolve(path);
        transfer(full, null, false, 0, out);
    }

    public File download(String path) throws SftpException {
        return download(path, name(resolve(path)));
    }

    public File download(String path, String localName) throws SftpException {
        return resumeDownload(path, localName, 0);
    }

    public File resumeDownload(String path, long offset) throws SftpException {
        return resumeDownload(path, name(resolve(path)), offset);
    }

    public File resumeDownload(String path, String localName, long offset) throws SftpException {
        final File local = localFile(localName);
        open(resolve(path), AccessMode.READ, OpenOptions.EXISTING).close(); // refused: the local file stays as it was
        try {
            final RandomAccessFile cut = new RandomAccessFile(local, "rw");
            cut.setLength(offset);
            cut.close();
            final OutputStream out = new FileOutputStream(local, true);
            try {
                transfer(resolve(path), local, false, offset, out);
            } finally {
                out.close();
            }
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
        return local;
    }

    public void mdownload(Enumeration paths) throws SftpException {
        while (paths.hasMoreElements()) {
            download((String) paths.nextElement());
        }
    }

    public void mdownload(String pattern) throws SftpException {
        mdownload(matching(getNameListing(), pattern));
    }

    public void downloadDir(String path) throws SftpException {
        downloadDir(path, 1);
    }

    public void downloadDir(String path, int threads) throws SftpException {
        downloadDir(path, threads, 0, 0);
    }

    // pause: ms before each retry of a file
    public void downloadDir(String path, int threads, int pause, int retries) throws SftpException {
        final String full = resolve(path);
        final List jobs = new ArrayList();
        collectDownloads(full, new File(localDir, name(full)), jobs);
        runAll(jobs, threads, pause, retries);
    }

    private void collectDownloads(String remote, File local, List jobs) throws SftpException {
        local.mkdirs();
        final List files = list(remote);
        for (int i = 0; i < files.size(); i++) {
            final SftpFile file = (SftpFile) files.get(i);
            final String fileName = file.getFilename();
            if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0
                || fileName.equals(".") || fileName.equals("..")) {
                continue;
            }
            final File target = new File(local, fileName);
            if (file.isDirectory()) {
                collectDownloads(file.getPath(), target, jobs);
            } else {
                jobs.add(new Job() {
                    public void run() throws SftpException {
                        resumeDownload(file.getPath(), target.getAbsolutePath(), 0);
                    }
                });
            }
        }
    }

    public OutputStream getOutputStream(String path, long offset, boolean append) throws SftpException {
        final SftpRandomAccessFile file = open(resolve(path), AccessMode.WRITE,
            append || offset > 0 ? OpenOptions.CREATE : OpenOptions.CREATE_TRUNCATE);
        file.seek(append ? file.length() : offset);
        return file.getOutputStream();
    }

    public void upload(byte[] bytes, String path) throws SftpException {
        upload(bytes, path, false);
    }

    public void upload(byte[] bytes, String path, boolean append) throws SftpException {
        transfer(resolve(path), null, true, append ? -1 : 0, new ByteArrayInputStream(bytes));
    }

    public void upload(File file) throws SftpException {
        upload(file, file.getName(), false);
    }

    public void upload(File file, boolean append) throws SftpException {
        upload(file, file.getName(), append);
    }

    public void upload(String path, File file) throws SftpException {
        upload(file, path, false);
    }

    public void upload(File file, String path) throws SftpException {
        upload(file, path, false);
    }

    public void upload(File file, String path, boolean append) throws SftpException {
        upload(file, path, append ? -1 : 0);
    }

    public void upload(String localName) throws SftpException {
        upload(localFile(localName));
    }

    public void upload(String localName, boolean append) throws SftpException {
        upload(localFile(localName), append);
    }

    public void upload(String localName, String path) throws SftpException {
        upload(localFile(localName), path, false);
    }

    public void upload(String localName, String path, boolean append) throws SftpException {
        upload(localFile(localName), path, append);
    }

    public void resumeUpload(File file, long offset) throws SftpException {
        upload(file, file.getName(), offset);
    }

    public void resumeUpload(String localName, long offset) throws SftpException {
        resumeUpload(localFile(localName), offset);
    }

    public void resumeUpload(File file, String path, long offset) throws SftpException {
        upload(file, path, offset);
    }

    // offset -1 appends
    private void upload(File file, String path, long offset) throws SftpException {
        try {
            final InputStream in = new FileInputStream(file);
            try {
                for (long skip = Math.max(0, offset); skip > 0; ) {
                    final long skipped = in.skip(skip);
                    if (skipped <= 0) {
                        break;
                    }
                    skip -= skipped;
                }
                transfer(resolve(path), file, true, offset, in);
            } finally {
                in.close();
            }
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void mupload(Enumeration files) throws SftpException {
        while (files.hasMoreElements()) {
            final Object next = files.nextElement();
            if (next instanceof File) {
                upload((File) next);
            } else {
                upload((String) next);
            }
        }
    }

    public void mupload(String pattern) throws SftpException {
        final Vector names = new Vector();
        final Enumeration files = getLocalDirListing();
        while (files.hasMoreElements()) {
            final File file = (File) files.nextElement();
            if (file.isFile()) {
                names.addElement(file.getName());
            }
        }
        mupload(matching(names.elements(), pattern));
    }

    public void uploadDir(File local) throws SftpException {
        uploadDir(local, local.getName(), dir);
    }

    public void uploadDir(File local, String name, String remoteParent) throws SftpException {
        final List jobs = new ArrayList();
        collectUploads(local, resolve(remoteParent) + "/" + name, jobs);
        runAll(jobs, 1, 0, 0);
    }

    public void uploadDir(File local, int threads, String remoteParent) throws SftpException {
        uploadDir(local, threads, remoteParent, 0);
    }

    public void uploadDir(File local, int threads, String remoteParent, int retries) throws SftpException {
        final List jobs = new ArrayList();
        collectUploads(local, resolve(remoteParent) + "/" + local.getName(), jobs);
        runAll(jobs, threads, 0, retries);
    }

    private void collectUploads(File local, String remote, List jobs) throws SftpException {
        makeDirRecursive(remote);
        final File[] files = local.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            final File file = files[i];
            final String target = remote + "/" + file.getName();
            if (file.isDirectory()) {
                collectUploads(file, target, jobs);
            } else {
                jobs.add(new Job() {
                    public void run() throws SftpException {
                        upload(file, target, 0);
                    }
                });
            }
        }
    }

    private interface Job {
        void run() throws SftpException;
    }

    private void runAll(List jobs, int threads, final int pause, final int retries) throws SftpException {
        final ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threads),
            NamedThreadFactory.create("sftp-transfer-%d"));
        try {
            final List futures = new ArrayList();
            for (int i = 0; i < jobs.size(); i++) {
                final Job job = (Job) jobs.get(i);
                futures.add(pool.submit(new Callable<Object>() {
                    public Object call() throws Exception {
                        for (int attempt = 0; ; attempt++) {
                            try {
                                job.run();
                                return null;
                            } catch (SftpException e) {
                                if (attempt >= retries || interrupted) {
                                    throw e;
                                }
                                Thread.sleep(pause);
                            }
                        }
                    }
                }));
            }
            for (int i = 0; i < futures.size(); i++) {
                ((Future) futures.get(i)).get();
            }
        } catch (java.util.concurrent.ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof SftpException) {
                throw (SftpException) cause;
            }
            throw new SftpException(String.valueOf(cause), cause instanceof Exception ? (Exception) cause : null);
        } catch (InterruptedException e) {
            throw new SftpException("Transfer interrupted", e);
        } finally {
            pool.shutdownNow();
        }
    }

    // an upload writes from offset on (-1: appends), a download reads from offset on
    private void transfer(final String path, File local, final boolean upload, long offset, Object stream)
        throws SftpException {
        final String name = name(path);
        final String localPath = local == null ? null : local.getPath();
        final boolean ascii = mode == MODE_ASCII || (mode == MODE_AUTO && isText(name));
        final long start = System.currentTimeMillis();
        final SftpRandomAccessFile remote = upload
            ? open(path, AccessMode.WRITE, offset == 0 ? OpenOptions.CREATE_TRUNCATE : OpenOptions.CREATE)
            : open(path, AccessMode.READ, OpenOptions.EXISTING);
        long moved = 0;
        try {
            final long total = upload ? (local != null ? local.length() : -1) : remote.length();
            remote.seek(offset >= 0 ? offset : remote.length());
            final InputStream in = upload ? (InputStream) stream : remote.getInputStream();
            final OutputStream out = upload ? remote.getOutputStream() : (OutputStream) stream;
            final byte[] buffer = new byte[Math.max(1, upload ? uploadBlockSize : downloadBlockSize)];
            boolean cr = false;
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                if (interrupted || isAborted(upload, name) || isAborted(upload, path)) {
                    throw new SftpException("Transfer of " + path + " aborted");
                }
                if (ascii) {
                    final ByteArrayOutputStream converted = new ByteArrayOutputStream(read + 16);
                    cr = convertLineEnds(buffer, read, converted, upload, cr);
                    converted.writeTo(out);
                } else {
                    out.write(buffer, 0, read);
                }
                moved += read;
                final long done = Math.max(0, offset) + moved;
                fire(new Consumer<SftpListener>() {
                    public void accept(SftpListener l) {
                        l.progress(name, path, localPath, upload, done, total);
                    }
                });
            }
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        } finally {
            remote.close();
        }
        final long size = moved;
        final long millis = System.currentTimeMillis() - start;
        if (upload) {
            fire(new Consumer<SftpListener>() {
                public void accept(SftpListener l) {
                    l.uploaded(name, path, localPath, size, millis);
                }
            });
        } else {
            fire(new Consumer<SftpListener>() {
                public void accept(SftpListener l) {
                    l.downloaded(name, path, localPath, size, millis);
                }
            });
        }
    }

    // upload: CR LF and CR to LF; download: LF to lineTerminator. Returns whether the block ended in a CR.
    private boolean convertLineEnds(byte[] bytes, int len, OutputStream out, boolean upload, boolean cr)
        throws IOException {
        final byte[] terminator = lineTerminator.getBytes("ISO-8859-1");
        for (int i = 0; i < len; i++) {
            final byte b = bytes[i];
            if (!upload) {
                if (b == '\n') {
                    out.write(terminator);
                } else {
                    out.write(b);
                }
            } else if (b == '\r') {
                out.write('\n');
                cr = true;
                continue;
            } else if (!(b == '\n' && cr)) {
                out.write(b);
            }
            cr = false;
        }
        return cr;
    }

    private boolean isAborted(boolean upload, String name) {
        final String kind = upload ? "upload " : "download ";
        return abortedTransfers.contains(kind + "*") || abortedTransfers.contains(kind + name);
    }

    private SftpRandomAccessFile open(String path, AccessMode access, OpenOptions options) throws SftpException {
        final SftpFile file = (SftpFile) client().getFile(path);
        if (client instanceof SftpClient4) {
            return new SftpRandomAccessFile2(file, access, options);
        }
        return new SftpRandomAccessFile(file, access, options);
    }

    private SftpFileAttributes newAttributes(FileType type) {
        if (client instanceof SftpClient4) {
            final SftpFileAttributes2 attrs = new SftpFileAttributes2();
            attrs.setType(type);
            return attrs;
        }
        return new SftpFileAttributes();
    }

    private String resolve(String path) {
        if (path == null) {
            return dir == null ? "." : dir;
        }
        if (path.startsWith("/") || dir == null) {
            return path;
        }
        return dir.endsWith("/") ? dir + path : dir + "/" + path;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File localFile(String name) {
        final File file = new File(name);
        return file.isAbsolute() ? file : new File(localDir, name);
    }

    private static boolean isText(String name) {
        final String lower = name.toLowerCase();
        for (int i = 0; i < TEXT_SUFFIXES.length; i++) {
            if (lower.endsWith(TEXT_SUFFIXES[i])) {
                return true;
            }
        }
        return false;
    }

    private static Enumeration matching(Enumeration names, String pattern) {
        final GlobPattern glob = new GlobPattern(pattern);
        final Vector matches = new Vector();
        while (names.hasMoreElements()) {
            final String name = (String) names.nextElement();
            if (glob.matches(name)) {
                matches.addElement(name);
            }
        }
        return matches.elements();
    }

    private void fire(Consumer<SftpListener> event) {
        final Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            event.accept((SftpListener) all[i]);
        }
    }
}
