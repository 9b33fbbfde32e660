/*
 * Runs one batch of file transfers on its own thread over a single transfer session, and receives
 * that session's events as its listener. The constructor builds the session from the browser's
 * site profile, configures it, logs in, queues a task per entry and moves to the remote directory.
 * run() then walks the file list, asks about overwrites, and sends each entry to a connect,
 * upload, resumed download or plain download call. Finally it closes the session and signals that
 * all transfers are finished. The doneKeys vector is shared by run(), reportTransfer() and
 * beginTransfer() and holds the keys of entries to skip. reportedKeys, rebuilt for each entry,
 * stops progress events from registering the same discovered file twice.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferAccessException;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.S3Transfer;
import com.elrorio.filetransfer.SftpTransfer;

import java.io.File;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileTransferWorker extends Thread implements FileTransferListener {

    /**
     * Configuration has to be complete before login, because login uses host, user, token, port
     * and proxy settings. If any step from listener setup to the directory change throws, running
     * stays false, the session controller is marked failed and the constructor returns early. The
     * worker object still exists and can still be started.
     */
    public FileTransferWorker(TransferController manager, TransferController session, Vector files, Vector pendingFiles) {


        this.manager = manager;
        this.session = session;
        this.files = files;
        this.pendingFiles = pendingFiles;
        this.doneKeys = new Vector();

        SiteProfileNode sprofile = TransferController.getBrowser(this.session).getSiteSettings();


        boolean useRetry = TransferController.getBrowser(this.session).isRetryEnabled();

        // The shared factory flag is only ever lowered here, and only when the browser has retries
        // turned off; it is never raised back to true.
        if (!useRetry) {
            TransferFactory.retryEnabled = TransferController.getBrowser(this.session).isRetryEnabled();
        }

        boolean isDebugOutput = TransferController.getBrowser(this.session).isDebugOutput();

        // Like the retry flag, the static debug flag is only switched on here and never off, so it
        // stays set for every later transfer the factory creates.
        if (isDebugOutput)
            TransferFactory.debugOutput = true;

        try {

            this.transfer = TransferFactory.createTransfer(sprofile);

            this.transfer.setDebugOutput(true);

            // Every entry gets the manager's remote path as its label. Read-only entries are not
            // queued here; tasks for the files inside them are created later, in progress(), as
            // events reveal those files.
            for (int i = 0; i < files.size(); i++) {
                TransferSettings ts = (TransferSettings) files.get(i);
                ts.setLabel(TransferController.getBrowser(this.manager).getRemotePathText());
                if (!ts.isReadOnly()) {
                    TransferTask task = new TransferTask(ts, this, false, false);
                    TransferController.getBrowser(this.session).getConnectionManager().addTask(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.transfer.addTransferListener(this);
        this.transfer.setHost(sprofile.getHost());
        this.transfer.setUserName(sprofile.getUser());
        this.transfer.setPassword(SessionToken.getToken());
        this.transfer.setBinaryMode(sprofile.isPassive());

        this.transfer.setPort(sprofile.getPort());

        String localdirLabel = TransferController.getBrowser(this.session).getLineEndingMode();

        // The prefix test is case-sensitive, so only a protocol string that starts with the exact
        // upper-case SFTP text takes the line-terminator branch.
        boolean isSFTPTransfer = sprofile.getProtocol().startsWith(TEXT[8]);

        if (isSFTPTransfer) {
            // The line-ending setting is compared case-insensitively: unix gives "\n", windows
            // gives "\r\n" and mac gives "\r". An empty or unrecognised value leaves the session's
            // default terminator unchanged.
            if (!localdirLabel.equals("")) {
                if (localdirLabel.equalsIgnoreCase(TEXT[2])) {
                    ((SftpTransfer) this.transfer).setLineTerminator("\n");
                } else if (localdirLabel.equalsIgnoreCase(TEXT[1])) {
                    ((SftpTransfer) this.transfer).setLineTerminator(TEXT[10]);
                } else if (localdirLabel.equalsIgnoreCase(TEXT[5])) {
                    ((SftpTransfer) this.transfer).setLineTerminator("\r");
                }
            }
        }

        if (TransferController.getBrowser(this.session).getSelectedCount() != 0) {
            this.transfer.setRateLimit((long) TransferController.getBrowser(this.session).getSelectedCount());
        }

        if (sprofile.isVerbose()) {
            this.transfer.setProxyAddress(sprofile.getProxyHost(), sprofile.getProxyPort());
            this.transfer.setProxyCredentials(sprofile.getProxyUser(), sprofile.getProxyPassword());
            this.transfer.setProxyType(sprofile.getProxyType());
        }


        // A null protocol counts as not secure. Because the check is a lower-cased prefix test,
        // "FTP" and "FTPS" both match: "FTPS" becomes "ftps", which starts with "ftp".
        String d = sprofile.getProtocol();

        boolean isSecureMode;

        if (d == null) {
            isSecureMode = false;
        } else {
            isSecureMode = d.toLowerCase().startsWith(TEXT[9]);
        }

        if (TransferController.getBrowser(this.session).isSecureMode()) {
            if (isSecureMode) {
                if (this.transfer instanceof FtpTransfer) {
                    ((FtpTransfer) this.transfer).setAutoRetry(true);
                } else if (this.transfer instanceof FtpsTransfer) {
                    ((FtpsTransfer) this.transfer).setPassiveMode3(true);
                }
            }
        }

        if (TransferController.getBrowser(this.session).getDownloadFolder() != null) {
            this.transfer.setProxy(TransferController.getBrowser(this.session).getDownloadFolder());
        }

        // An S3 session takes its locale from the browser's existing transfer, which must also be
        // an S3Transfer or the cast throws.
        if (this.transfer instanceof S3Transfer) {
            this.transfer.setLocale(((S3Transfer) TransferController.getBrowser(this.session).getTransfer()).getLocale());
        }


        // The order matters: the log stream is attached before login so login output is captured,
        // and the local directory can be set only after login succeeds.
        try {
            this.initListener();
            this.transfer.login();
            this.transfer.changeLocalDirectory(new File(TransferController.getBrowser(session).getCurrentLocalDir()));

            this.transfer.setKeepAlive(false);


            String mode = TransferController.getBrowser(this.session).getParameterOrProperty(TEXT[6]);

            // The transfer-type value is trimmed and compared case-sensitively. "ascii" selects
            // ASCII mode and "binary" selects binary mode. A null or any other value leaves the
            // mode unchanged, and running becomes true on every path that does not throw.
            if (mode != null) {
                if (mode.trim().equals(TEXT[3])) {
                    this.transfer.useAsciiMode();
                    this.running = true;
                } else {
                    if (mode.trim().equals(TEXT[7])) {
                        this.transfer.useBinaryMode();
                    }
                    this.running = true;
                }
            } else {
                this.running = true;
            }

            if (this.running) {
                // A non-empty account key goes to setProtocol for an exact "ftps" protocol, or to
                // createDirectory for an exact "ftp" protocol. The match ignores case but is not a
                // prefix test, so "ftps" never reaches the ftp branch.
                String key = TransferController.getBrowser(this.session).getAccountKey();
                if (key != null) {
                    if (key.length() > 0) {
                        if (sprofile.getProtocol().equalsIgnoreCase(TEXT[4]))
                            ((FtpsTransfer) this.transfer).setProtocol(key);
                        else if (sprofile.getProtocol().equalsIgnoreCase(TEXT[9]))
                            ((FtpTransfer) this.transfer).createDirectory(key);
                    }
                }
                boolean isFtps = sprofile.getProtocol().equalsIgnoreCase(TEXT[4]);
                if (isFtps) {
                    boolean timeoutSet = TransferController.getBrowser(this.session).getConnectionSettings().isListingEnabled();
                    if (timeoutSet) {
                        ((FtpsTransfer) this.transfer).listDirectories(TransferController.getBrowser(this.session).getConnectionSettings().getListingOption());
                        ((FtpsTransfer) this.transfer).abort2();
                    }
                }
            }

            // Non-S3 sessions change to the manager's remote path. An S3 session instead copies
            // credentials and the current directory from the manager's own S3 transfer, and a cast
            // failure there is caught below like any login error.
            if (!(this.transfer instanceof S3Transfer)) {

                this.transfer.changeWorkingDirectory(TransferController.getBrowser(this.manager).getRemotePathText());
            } else {
                S3Transfer t1 = (S3Transfer) this.transfer;
                S3Transfer t2 = (S3Transfer) TransferController.getBrowser(this.manager).getTransfer();
                t1.setUserName(t2.getUserName());
                t1.setPassword(t2.getPassword());
                t1.changeWorkingDirectory(t2.getCurrentDirectory());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.running = false;
            this.session.markFailed();
            return;
        }
    }

    /**
     * Returns null until initListener() has run. run() closes this stream in its finally block, so
     * it depends on the constructor having reached the listener setup.
     */
    public TextAreaPrintStream getListener() {
        return listener;
    }

    public void initListener() {
        this.listener = new FilePrintStream();
        this.transfer.setLog(this.listener);
    }

    public FtpBrowser getSettings() {
        return TransferController.getBrowser(this.session);
    }

    private synchronized void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Strips the manager's local directory out of the path, drops the leading separator, keeps
     * only the folder part and converts its separators to remote ones. The result is then appended
     * to the session's remote path. Example: local dir "/home/u" and path "/home/u/docs/a.txt"
     * give "docs/a.txt", then "docs", then remote path + "docs". The file must sit at least one
     * folder below the local dir; otherwise lastIndexOf returns -1 and substring throws.
     */
    private String toRemotePath(String filePath) {
        String p3 = filePath.replace(TransferController.getBrowser(this.manager).getCurrentLocalDir(), "").substring(1);
        return TransferController.getBrowser(this.session).getRemotePathText()
                + p3.substring(0, p3.lastIndexOf(File.separator)).replace(File.separator, Constants.REMOTE_SEPARATOR);
    }

    /**
     * For a plain file, progress is reported against the current entry. For a read-only entry,
     * each event names a file found inside it. That file is registered as a new entry and task at
     * most once per filename-plus-path key, and its progress is reported on every event.
     */
    public synchronized void progress(FileTransferProgressEvent event) {
        if (!this.currentFile.isReadOnly()) {
            TransferController.getBrowser(this.session).getConnectionManager().updateProgress(event, this.currentFile, TransferController.getOffset(this.session), 1);
        } else {
            // register files found inside the current folder as new entries
            TransferSettings ts = new TransferSettings(event.getFilename(), event.getLocalFilePath(), false, false);
            ts.setSize(event.getTotalBytes());
            ts.setLabel(this.toRemotePath(event.getLocalFilePath()));
            String remoteKey = event.getFilename() + "" + event.getLocalFilePath();
            if (!this.reportedKeys.contains(remoteKey)) {

                TransferTask task = new TransferTask(ts, this, false, true);

                TransferController.getBrowser(this.session).getConnectionManager().addFile(ts);
                TransferController.getBrowser(this.session).getConnectionManager().addTask(task);
                this.reportedKeys.add(remoteKey);
            }

            TransferController.getBrowser(this.session).getConnectionManager().updateProgress(event, ts, TransferController.getOffset(this.session), 1);
        }
    }



    /**
     * These callbacks exist to satisfy FileTransferListener and ignore their events.
     */
    public void changeDir(FileTransferChangeDirEvent event) {
    }

    public void commandSent(FileTransferCommandEvent event) {
    }

    public void connected(FileTransferConnectedEvent event) {


    }

    public void createDir(FileTransferCreateDirEvent event) {
    }

    public void deleteDir(FileTransferDeleteDirEvent event) {
    }

    public void deleteFile(FileTransferDeleteFileEvent event) {
    }

    public void disconnected(FileTransferDisconnectedEvent event) {

    }

    public void download(FileTransferDownloadEvent event) {
    }

    public void renameFile(FileTransferRenameFileEvent event) {
    }

    public void responseReceived(FileTransferResponseEvent event) {

    }

    /**
     * Builds the same label-separator-host key that run() checks, so reporting an entry before the
     * loop reaches it makes the loop skip it. Repeated reports return at once. This needs run() to
     * have set currentFile already. For a read-only current entry the key is passed to setLocale;
     * if the key matches the current entry, its in-flight transfer is cancelled.
     */
    public synchronized void reportTransfer(TransferTask t) {
        String key = t.getRemoteFile().getLabel() + Constants.REMOTE_SEPARATOR + t.getRemoteFile().getHost();

        // do not transfer if already transfered
        if (this.doneKeys.contains(key)) {
            return;
        }

        this.doneKeys.add(key);

        if (this.currentFile.isReadOnly()) {
            this.transfer.setLocale(key);
        } else if (key.equals(currentFile.getLabel() + Constants.REMOTE_SEPARATOR + currentFile.getHost())) {
            this.transfer.cancelTransfer();
        }
    }

    /**
     * Stops the current work, using abortDownloads for a read-only entry and cancelTransfer
     * otherwise, and then records every entry's path in doneKeys. Like reportTransfer(), this
     * needs currentFile to be set.
     */
    public synchronized void beginTransfer() {
        if (this.currentFile.isReadOnly()) {
            this.transfer.abortDownloads();
        } else {
            this.transfer.cancelTransfer();
        }

        for (int i = 0; i < files.size(); i++) {
            String key = ((TransferSettings) files.get(i)).getPath();
            if (!this.doneKeys.contains(key)) {
                this.doneKeys.add(key);
            }
        }
    }

    public void upload(FileTransferUploadEvent event) {
    }

    /**
     * Returns false only when the destination exists and the user answers NO. Every other answer,
     * including any choice not listed here, lets the transfer go ahead. The dialog receives the
     * batch size, for example 12 for a twelve-file batch.
     */
    private boolean shouldTransfer() {
        boolean destExists = TransferController.destinationExists(this.session, this.currentFile,
                this.pendingFiles);

        if (destExists) {

            DialogChoice choice = TransferController.askOverwrite(this.session,
                    this.currentFile, this.files.size());

            if (choice == DialogChoice.NO) {
                return false;
            } else if (choice == DialogChoice.YES) {
                return true;
            } else if (choice == DialogChoice.YES_TO_ALL) {
                return true;
            }
        }

        return true;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.files.size(); i++) {
            boolean failed = false;
            // A fresh vector for each entry means progress() can register a discovered file again
            // under a later read-only entry.
            this.reportedKeys = new Vector();
            TransferSettings ts = (TransferSettings) this.files.get(i);
            this.currentFile = ts;

            // do not transfer if already transfered
            if (this.doneKeys.contains(ts.getLabel() + Constants.REMOTE_SEPARATOR + ts.getHost())) {
                continue;
            }

            // Clears any cancel flag left by reportTransfer() or beginTransfer() on the previous
            // entry, so it cannot stop this one.
            this.transfer.resetCancelled();

            // check if transfer should run
            boolean destExists = shouldTransfer();

            if (!destExists) {
                continue;
            }
            // Only entries that pass the skip check and the overwrite question are announced as
            // started.
            TransferController.getBrowser(this.session).getConnectionManager().transferStarted();
            try {
                // Read-only entries are opened with connect, which retries when the attempt count
                // is above 1, and the count is stored back afterwards. Uploads are handed to the
                // manager's browser. A positive manager offset resumes the download, for example
                // resumeDownloadAt(host, 4096). Anything else is downloaded from the start.
                if (ts.isReadOnly()) {
                    this.attempt = this.session.getAttemptCount();
                    if (this.attempt > 1) {
                        this.session.prepareAttempts(this.attempt);
                        this.transfer.connectWithRetry(ts.getHost(), TransferController.getBrowser(this.manager).getUploadOption(),
                                TransferController.getBrowser(this.manager).getUploadMode(), this.attempt);
                        this.session.setAttemptCount(this.attempt);
                    } else {
                        this.transfer.connect(ts.getHost(), TransferController.getBrowser(this.manager).getUploadOption(),
                                TransferController.getBrowser(this.manager).getUploadMode());
                    }
                } else if (ts.isUpload()) {
                    TransferController.getBrowser(this.manager).processEntry(TEXT[0] + ts.getHost());
                } else if (TransferController.getOffset(this.manager) > 0L) {
                    this.transfer.resumeDownloadAt(ts.getHost(), TransferController.getOffset(this.manager));
                } else {
                    this.transfer.download(ts.getHost());
                }

                // After a finished plain download on a site flagged hidden, the site notes are
                // compiled as a regex with flag 2 (Pattern.CASE_INSENSITIVE) and matched against
                // the whole file name. Example: ".*\.pgp" matches "report.PGP". A match sends the
                // file to PgpDecryptor.
                if (!this.transfer.isBusy()) {
                    if (TransferController.getBrowser(this.manager).getSiteSettings().isHidden()) {
                        if (!this.currentFile.isReadOnly() && !this.currentFile.isUpload()) {
                            Pattern pattern = Pattern.compile(TransferController.getBrowser(this.manager).getSiteSettings().getNotes(), 2);
                            if (pattern.matcher(this.currentFile.getHost()).matches()) {
                                PgpDecryptor.decrypt(getSettings(), this.currentFile, this.transfer.getLocalDirectory());
                            }
                        }
                    }
                }
                // Runs after every entry whose dispatch did not throw, whether or not the session
                // is still busy.
                CacheCleaner.clean(TransferController.getBrowser(this.manager));

            } catch (FileTransferAccessException se) {
                this.session.markFailed();
                se.printStackTrace();
                failed = true;
                MessageDialogs.showError(TransferController.getBrowser(this.manager));
            } catch (FileTransferException fte) {
                this.session.markFailed();
                fte.printStackTrace();
                failed = true;
            } catch (Exception e) {
                this.session.markFailed();
                failed = true;
                e.printStackTrace();
            }

            // If the session is still busy, this loop reports nothing for the entry.
            boolean transfered = this.transfer.isBusy();

            if (transfered) {
                continue;
            }

            // Only failed entries are marked finished here; no finish call is made for successful
            // ones in this loop.
            if (failed) {
                TransferController.getBrowser(this.session).getConnectionManager().markFinished(this.currentFile,
                        failed);
            }
        }
        // The finally block runs even when close() throws. It resets the state, restores the
        // attempt count to 1, announces completion, clears both key sets and closes the log
        // stream.
        try {
            this.transfer.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.running = false;
            this.setActive(false);
            this.session.setAttemptCount(1);

            // signal job completion
            TransferController.getBrowser(this.session).getConnectionManager().allTransfersFinished();
            this.doneKeys.clear();
            this.reportedKeys.clear();
            this.getListener().close();
        }
    }

    private FileTransferSession transfer = null;
    private Vector files = null;
    private boolean running = false;
    private TransferController session = null;
    private boolean active = true;
    private TransferSettings currentFile = null;
    private Vector pendingFiles = null;
    /**
     * Skip keys. run() and reportTransfer() use label + separator + host, while beginTransfer()
     * adds plain paths.
     */
    private Vector doneKeys = null;
    /**
     * Attempt count read from the controller for a read-only entry; above 1, connect uses the
     * retrying call.
     */
    private int attempt = 0;
    private TextAreaPrintStream listener = null;
    /**
     * Filename-plus-local-path keys of files already registered by progress() for the current
     * entry.
     */
    private Vector<String> reportedKeys = null;
    final TransferController manager;
    /**
     * Protocol names, transfer modes, line-ending names and terminators, looked up by position
     * throughout the class.
     */
    private static final String[] TEXT;

    static {
        // The order matters because callers index the array directly, for example TEXT[8] for the
        // SFTP prefix and TEXT[10] for the Windows terminator.
        String[] texts = new String[11];
        texts[0] = decode("");
        texts[1] = "windows";
        texts[2] = "unix";
        texts[3] = "ascii";
        texts[4] = "ftps";
        texts[5] = "mac";
        texts[6] = "transferType";
        texts[7] = "binary";
        texts[8] = "SFTP";
        texts[9] = "ftp";
        texts[10] = "\r\n";
        TEXT = texts;
    }

    // reverses the XOR masking of the stored strings with a five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five, so characters at positions 0, 5, 10 and so on share
            // key 39. Applying XOR with the same key twice restores the input, so one routine
            // serves both directions.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

}
