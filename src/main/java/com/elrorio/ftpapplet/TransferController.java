package com.elrorio.ftpapplet;

import java.util.Vector;

/**
 * Runs one download of remote files and folders ({@link FileTransferWorker}): asks before it overwrites a
 * local file (yes / no / yes to all) and holds the download's settings.
 */
public class TransferController {
    private final FtpBrowser browser;
    private final TransferContext prompt;
    private int attemptCount;

    public TransferController(FtpBrowser browser) {
        this.browser = browser;
        prompt = new TransferContext(browser);
        attemptCount = TransferContext.threads(browser);
    }

    /** Downloads the entries into the local folder; <code>localNames</code> are the names already there. */
    public void start(Vector<TransferSettings> files, Vector<String> localNames) {
        new FileTransferWorker(this, this, files, localNames).start();
    }

    static FtpBrowser getBrowser(TransferController controller) {
        return controller.browser;
    }

    /** Where an interrupted download resumes: 0, a download starts from the beginning. */
    static long getOffset(TransferController controller) {
        return 0L;
    }

    /** Whether the local folder already holds the entry's name. */
    static boolean destinationExists(TransferController controller, TransferSettings file, Vector localNames) {
        return localNames != null && localNames.contains(file.getHost());
    }

    static DialogChoice askOverwrite(TransferController controller, TransferSettings file, int count) {
        return controller.prompt.ask(file.getHost());
    }

    /** A folder downloads over this many connections. */
    public int getAttemptCount() {
        return attemptCount;
    }

    public void prepareAttempts(int count) {
        attemptCount = count;
    }

    public void setAttemptCount(int count) {
        attemptCount = count;
    }

    public void markFailed() {
        browser.log(browser.translateMessage("transfer.failed"));
    }
}
