/*
 * Works through a list of local files on a background thread, using a new client set up from a
 * given session's settings so the original stays free. run logs that client in and walks the file
 * list in order. For each regular file it changes to the directory relative to the local base and
 * creates the remote directory. For non-empty files, when overwrite is on and the source reports
 * the feature, it uploads the file and checks the remote size. The client is closed when run ends.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

class TransferThread extends java.lang.Thread {

    private SecureFtpClient                 source          = null;
    /**
     * source supplies settings, key store and the feature check, while session is the working
     * client that run, abort and cancel close.
     */
    private SecureFtpClient                 session         = null;
    private java.lang.String                remoteDir       = null;
    /**
     * A raw Vector whose elements run casts to String. Any other element type throws, and the
     * outer catch ends the run.
     */
    private java.util.Vector                files           = null;
    private java.lang.String                fallbackName    = null;
    /**
     * Starts true and is set false only in run's finally block, so isRunning already reports true
     * before the thread is started.
     */
    private boolean                         alive           = true;

    private java.io.File                    currentFile     = null;
    private java.io.File                    localDir        = null;
    private boolean                         overwrite       = false;
    /**
     * Set by cancel and checked before each next file is taken from the list.
     */
    private boolean                         cancelled       = false;

    private static final java.lang.String[] strings;

    // strings are stored XOR-encoded
    static {
        java.lang.String[] decoded = new java.lang.String[2];
        int[] keys = {19, 45, 126, 102, 23};
        java.lang.String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ keys[index % 5]);
            }
            decoded[n] = new java.lang.String(chars).intern();
        }
        strings = decoded;
    }

    public TransferThread(SecureFtpClient src,
                          SecureFtpClient source,
                          java.lang.String              remoteDir,
                          java.util.Vector              files,
                          java.lang.String              fallbackName,
                          java.io.File                  localDir,
                          boolean                       overwrite) {
        super();
        this.source = source;
        this.remoteDir = remoteDir;
        this.files = files;
        this.fallbackName = fallbackName;
        this.localDir = localDir;
        this.overwrite = overwrite;

        // The working client is built from source's host, user and password. It is then given
        // source's port, timeout, account, directories, modes, encoding, proxy, buffer size, log
        // stream and listeners.
        session = new SecureFtpClient(source.getHostName(), source.getUserName(), source.getPassword());

        session.setPort(source.getServerPort());
        session.getConnection().setTimeout(source.getConnection().getTimeout());
        session.getConnection().setAccount(source.getConnection().getAccount());

        session.remoteDir = SecureFtpClient.getRemoteDir(source);

        session.getConnection().setAutoDetect(source.getConnection().isAutoDetect());

        session.getConnection().setAsciiMode(source.getConnection().isAsciiMode());

        session.getConnection().setHomeDirectory(source.getConnection().getHomeDirectory());

        session.getConnection().setEncoding(source.getConnection().getEncoding());

        session.getConnection().setProxy(source.getConnection().getProxyHost(), source.getConnection().getProxyPort());
        session.getConnection().setProxyType(source.getConnection().getProxyType());
        // The trust store and cipher-suite array are assigned directly, so both clients refer to
        // the same objects. The client key store is applied later, in run.
        session.trustedKeyStore = source.trustedKeyStore;

        session.cipherSuites = source.cipherSuites;
        session.setPassiveMode(source.isPassiveMode());
        session.getConnection().setKeepAlive(source.getConnection().isKeepAlive());

        session.getConnection().setDirectories(source.getConnection().getLocalDirectory(), source.getConnection().getRemoteDirectory());
        session.setConnectionType(source.getConnectionType());
        session.getConnection().setLogStream(source.getConnection().getLogStream());

        session.getConnection().setBufferSize(source.getConnection().getBufferSize());

        session.getConnection().setListeners(source.getConnection().getListeners());
    }

    public boolean isRunning() {
        return alive;
    }

    public void abort() {
        try {
            session.close();
        }
        catch(java.lang.Exception ee) {
        }
    }

    public void cancel() {
        try {
            // The flag is set before the close so the loop still stops if closing throws.
            cancelled = true;
            session.close();
        }
        catch(java.lang.Exception ee) {
        }
    }

    public void run() {
        try {
            session.setKeyStore(source.keyStore, source.keyStorePassword);

            // Connection types 1, 2 and 0 all lead to the same login call. Any other value skips
            // login, and the loop then runs on a session that was never logged in.
            if (session.getConnectionType() == 1) {
                session.login();
            }
            else if (session.getConnectionType() == 2) {
                session.login();
            }
            else if (session.getConnectionType() == 0) {
                session.login();
            }

            alive = true;
            java.util.Enumeration enumeration = files.elements();
            while (enumeration.hasMoreElements() && !cancelled) {
                session.resetCancelled();

                // remoteDir is reset to fallbackName at the start of every file, before that
                // file's directory change.
                session.remoteDir = fallbackName;
                java.lang.Object object         = enumeration.nextElement();
                java.lang.String filepath       = (java.lang.String) object;
                java.io.File file               = new java.io.File(filepath);

                java.lang.String remoteSubDir   = "";
                // This call also assigns currentFile. A null relative path, or one equal to the
                // empty sub-directory value, leaves the session's directory unchanged.
                java.lang.String relativePath   = com.elrorio.util.FileUtils.getRelativePath(localDir, currentFile = file);
                if (relativePath != null && !relativePath.equals(remoteSubDir)) {
                    SecureFtpClient.changeDirectory(session, relativePath);
                }
                // Directories and paths that do not exist fail isFile and are passed over.
                if (currentFile.isFile()) {
                    try {
                        session.makeRemoteDirectories(remoteDir);
                    }
                    catch(ListingException ee) {
                        // If the session is not busy, the directory error only skips this file. A
                        // busy session rethrows, which ends the whole run through the outer catch.
                        if (!session.isBusy()) {
                            continue;
                        }
                        throw ee;
                    }
                    // File is not empty.
                    if (currentFile.length() > 0) {
                        // only when overwriting is on and the source client confirms
                        if (overwrite && source.hasFeature(strings[0])) {
                            java.lang.String currentRemoteDir = session.getCurrentDirectory();
                            if(!currentRemoteDir.endsWith("") && !currentRemoteDir.endsWith("")) {
                                currentRemoteDir = currentRemoteDir + "";
                            }
                            // The target is the session's current directory followed by the local
                            // file name, with the suffix added first when neither ending check
                            // matches.
                            session.uploadAs(currentFile, currentRemoteDir + currentFile.getName());
                            // After the upload, the remote size must equal the local length. For
                            // example, a 1024-byte file reported as 1000 throws, which ends the
                            // whole run rather than just skipping this file.
                            if(session.getRemoteFileSize(currentRemoteDir + currentFile.getName()) != currentFile.length()) {
                                throw new ListingException(strings[1]);
                            }
                        }
                    }
                }
            }
        }
        catch(java.lang.Exception e) {
            // a failed transfer only ends the thread
        }
        finally {
            // The client is closed however run ends, and alive turns false only after that close
            // returns.
            session.close();
            alive = false;
        }
    }
}
