package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class TransferContext {
    private final FtpBrowser browser;
    private TransferWorker worker;
    private boolean overwriteAll;
    private int threadCount;
    private final boolean deleteAfterUpload;

    public TransferContext(FtpBrowser browser) {
        this.browser = browser;
        threadCount = browser.getUploadOption();
        deleteAfterUpload = browser.getFlag("deleteAfterUpload", false);
    }

    public void start(Vector<File> files, Vector<String> remoteNames) {
        worker = new TransferWorker(this, this, files, remoteNames);
        worker.start();
    }

    static FtpBrowser getBrowser(TransferContext context) {
        return context.browser;
    }

    /** Where an interrupted upload resumes: uploads start from the beginning. */
    static long getTransferSize(TransferContext context) {
        return 0L;
    }

    static boolean isDeleteAfterUpload(TransferContext context) {
        return context.deleteAfterUpload;
    }

    static boolean matchesFilters(TransferContext context, File file, Vector remoteNames) {
        return remoteNames != null && remoteNames.contains(file.getName());
    }

    static DialogChoice promptChoice(TransferContext context, File file, int count) {
        return context.ask(file.getName());
    }

    DialogChoice ask(String name) {
        if (overwriteAll) {
            return DialogChoice.YES_TO_ALL;
        }
        DialogChoice[] answer = new DialogChoice[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    answer[0] = new ConfirmDialog(browser, name).getResult();
                }
            });
        } catch (Exception e) {
            return DialogChoice.NO;
        }
        overwriteAll = answer[0] == DialogChoice.YES_TO_ALL;
        return answer[0];
    }

    /** Uploads a folder with all it holds in one go. */
    static void processDirectory(TransferContext context, File folder) throws Exception {
        context.worker.getTransfer().uploadDirectory(folder);
    }

    public int getThreadCount() {
        return threadCount;
    }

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
