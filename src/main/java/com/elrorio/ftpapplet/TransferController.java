package com.elrorio.ftpapplet;

import java.util.Vector;

public class TransferController {
    private final FtpBrowser browser;
    private final TransferContext prompt;
    private int attemptCount;

    public TransferController(FtpBrowser browser) {
        this.browser = browser;
        prompt = new TransferContext(browser);
        attemptCount = browser.getUploadOption();
    }

    public void start(Vector<TransferSettings> files, Vector<String> localNames) {
        new FileTransferWorker(this, this, files, localNames).start();
    }

    static FtpBrowser getBrowser(TransferController controller) {
        return controller.browser;
    }

    /** Where an interrupted download resumes: downloads start from the beginning. */
    static long getOffset(TransferController controller) {
        return 0L;
    }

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
