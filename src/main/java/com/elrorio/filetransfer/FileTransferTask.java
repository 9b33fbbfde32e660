/*
 * Runs one file transfer as a Callable and retries failed attempts after a backoff delay. call
 * repeats attempt until one succeeds, the failure count reaches maxRetries or cancel is called.
 * Each attempt logs in if needed, changes the local and remote directories, transfers the file,
 * optionally verifies it and copies the remote timestamp, and then closes the session. The mutable
 * fields carry state from one attempt to the next. Unless the task was cancelled, the last
 * recorded exception is rethrown at the end, and the listener is notified in every outcome.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Backoff;
import com.elrorio.util.Checks;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/**
 * File transfer task with retry and backoff.
 */
public class FileTransferTask implements Callable<Void> {

    private final FileTransferSession session;
    private final List<String> remotePaths;
    private final File localFile;
    private final String fileName;
    private final boolean verifyAfterTransfer;
    private final boolean preserveTimestamp;
    private final int maxRetries;
    private final Backoff backoff;
    private final FileTransferTaskListener listener;

    /**
     * Counts failed attempts over the whole task and is never reset, so it both caps the attempts
     * and turns on the backoff delay.
     */
    private int failureCount;
    private boolean attemptSucceeded;
    private Exception lastException;
    /**
     * Volatile because cancel may run on a different thread from call, and the loop in call must
     * see the flag change.
     */
    private volatile boolean cancelled;

    /**
     * Filled once by the static block; toString uses indexes 0 to 10 as labels and verifyFile uses
     * index 11 as a format string.
     */
    private static final String[] TEXT;

    static {
        String[] texts = new String[12];
        texts[0] = decode("");
        texts[1] = decode("");
        texts[2] = decode("");
        texts[3] = decode("");
        texts[4] = decode("");
        texts[5] = decode("");
        texts[6] = decode("");
        texts[7] = decode("");
        texts[8] = decode("");
        texts[9] = decode("");
        texts[10] = decode("");
        texts[11] = decode("");
        TEXT = texts;
    }

    // XOR-decodes a stored string with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public FileTransferTask(FileTransferSession session, List<String> remotePaths, File localFile,
                            boolean verifyAfterTransfer, boolean preserveTimestamp, int maxRetries,
                            Backoff backoff, FileTransferTaskListener listener) {
        Checks.checkNotNull(session);
        this.session = session;
        Checks.checkNotNull(remotePaths);
        this.remotePaths = remotePaths;
        Checks.checkNotNull(localFile);
        this.localFile = localFile;
        this.fileName = localFile.getName();
        this.verifyAfterTransfer = verifyAfterTransfer;
        this.preserveTimestamp = preserveTimestamp;
        // There is no range check: with maxRetries of 0, needsAttempt is false at once, no attempt
        // runs and call returns normally.
        this.maxRetries = maxRetries;
        Checks.checkNotNull(backoff);
        this.backoff = backoff;
        Checks.checkNotNull(listener);
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        try {
            // With maxRetries 3 and every attempt failing, attempts run with failureCount 0, 1 and
            // 2; the loop stops at 3 and the third failure is thrown.
            while (needsAttempt()) {
                attempt();
            }
            throwIfFailed();
            return null;
        } finally {
            // Runs on success, on failure and after cancellation, so the listener is told once per
            // call.
            listener.onTaskComplete(this);
        }
    }

    public void cancel() {
        this.cancelled = true;
        this.session.cancelTransfer();
    }

    @Override
    public String toString() {
        return TEXT[4] + remotePaths +
                TEXT[5] + localFile +
                TEXT[10] + fileName + '\'' +
                TEXT[7] + verifyAfterTransfer +
                TEXT[0] + preserveTimestamp +
                TEXT[1] + maxRetries +
                TEXT[2] + backoff +
                TEXT[9] + failureCount +
                TEXT[6] + attemptSucceeded +
                TEXT[8] + lastException +
                TEXT[3] + cancelled +
                '}';
    }

    private boolean needsAttempt() {
        // maxRetries bounds the total number of attempts, including the first, not the retries
        // after it.
        return !attemptSucceeded && failureCount < maxRetries && !cancelled;
    }

    private void attempt() {
        // Clearing the previous result first means lastException always belongs to the most recent
        // attempt.
        reset();
        backoffWait();
        try {
            prepareDirectory();
            transferFile();
            verifyFile();
            applyTimestamp();
            markSucceeded();
        } catch (Exception exception) {
            recordFailure(exception);
        } finally {
            // Runs after every attempt, so each retry starts again from the isSessionOpen check in
            // prepareDirectory.
            closeSession();
        }
    }

    private void throwIfFailed() throws Exception {
        // A cancelled task ends without an exception even if attempts failed; after a success
        // lastException is null because reset cleared it.
        if (cancelled || lastException == null) {
            return;
        }
        throw lastException;
    }

    private void reset() {
        attemptSucceeded = false;
        lastException = null;
    }

    private void markSucceeded() {
        attemptSucceeded = true;
    }

    private void recordFailure(Exception e) {
        lastException = e;
        failureCount++;
    }

    private void backoffWait() {
        if (failureCount > 0) {
            // There is no wait before the first attempt; the value from nextDelay is taken as
            // nanoseconds, and parkNanos can return before the full delay has passed.
            LockSupport.parkNanos(backoff.nextDelay());
        }
    }

    private void prepareDirectory() throws Exception {
        if (!session.isSessionOpen()) {
            session.login();
        }
        File parentDir = localFile.getParentFile();
        session.changeLocalDirectory(parentDir);
        processRemotePaths();
    }

    private void transferFile() throws FileTransferException {
        // The constructor set fileName from localFile.getName(), so both arguments carry the same
        // name.
        session.resolveFile(localFile.getName(), fileName);
    }

    private void verifyFile() throws Exception {
        boolean verify = verifyAfterTransfer;
        if (!verify) {
            return;
        }
        verify = session.verifyTransfer(localFile, fileName);
        if (!verify) {
            throw new Exception(String.format(TEXT[11], localFile, fileName));
        }
    }

    private void applyTimestamp() {
        if (preserveTimestamp) {
            // Any failure here, including a missing date, is swallowed so the attempt still counts
            // as a success; the boolean returned by setLastModified is not checked.
            try {
                Date modified = session.getModifiedDate(fileName);
                localFile.setLastModified(modified.getTime());
            } catch (Exception e) {
                // the timestamp is applied on a best-effort basis
            }
        }
    }

    private void closeSession() {
        try {
            session.close();
        } catch (FileTransferException e) {
        }
    }

    private void processRemotePaths() throws Exception {
        for (String remotePath : remotePaths) {
            session.changeWorkingDirectory(remotePath);
        }
    }
}
