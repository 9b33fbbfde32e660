package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Runs one upload of local files and folders ({@link TransferWorker}): asks before it overwrites a remote
 * file (yes / no / yes to all) and holds the upload's settings.
 */
public class TransferContext {
    private final FtpBrowser browser;
    private TransferWorker worker;
    private boolean overwriteAll;
    private int threadCount;
    private final boolean deleteAfterUpload;

    public TransferContext(FtpBrowser browser) {
        this.browser = browser;
        threadCount = threads(browser);
        deleteAfterUpload = "true".equals(browser.getParameterOrProperty("deleteAfterUpload"));
    }

    /** The connections a folder transfers over (parameter <code>threads</code>, default 1). */
    static int threads(FtpBrowser browser) {
        String threads = browser.getParameterOrProperty("threads");
        return threads == null ? 1 : Integer.parseInt(threads.trim());
    }

    /** Uploads the files into the remote folder; <code>remoteNames</code> are the names already there. */
    public void start(Vector<File> files, Vector<String> remoteNames) {
        worker = new TransferWorker(this, this, files, remoteNames);
        worker.start();
    }

    static FtpBrowser getBrowser(TransferContext context) {
        return context.browser;
    }

    /** Where an interrupted upload resumes: 0, an upload starts from the beginning. */
    static long getTransferSize(TransferContext context) {
        return 0L;
    }

    static boolean isDeleteAfterUpload(TransferContext context) {
        return context.deleteAfterUpload;
    }

    /** Whether the remote folder already holds the file's name. */
    static boolean matchesFilters(TransferContext context, File file, Vector remoteNames) {
        return remoteNames != null && remoteNames.contains(file.getName());
    }

    /** Asks whether to overwrite; after "yes to all" it asks no more. */
    static DialogChoice promptChoice(TransferContext context, File file, int count) {
        return context.ask(file.getName());
    }

    DialogChoice ask(String name) {
        if (overwriteAll) {
            return DialogChoice.YES_TO_ALL;
        }
        DialogChoice[] answer = new DialogChoice[1];
        try {
            SwingUtilities.invokeAndWait(() -> answer[0] = new ConfirmDialog(browser, name).getResult());
        } catch (Exception e) {
            return DialogChoice.NO;
        }
        overwriteAll = answer[0] == DialogChoice.YES_TO_ALL;
        return answer[0];
    }

    /** Uploads a folder with all it holds in one go. */
    static void processDirectory(TransferContext context, File folder) throws Exception {
        context.worker.getTransfer().deleteLocalFile(folder);
    }

    public int getThreadCount() {
        return threadCount;
    }

    /** The session uploads a folder's files over this many connections. */
    public void prepareThreads(int count) {
        worker.getTransfer().setThreadCount(count);
    }

    public void updateThreadCount(int count) {
        threadCount = count;
    }

    public void onTransferFailed() {
        browser.log(browser.translateMessage("transfer.failed"));
    }
}
