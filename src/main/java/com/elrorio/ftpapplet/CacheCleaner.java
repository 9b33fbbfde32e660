package com.elrorio.ftpapplet;

/** Counts the transfers that run on their own; after the last, lists both panes again. */
class CacheCleaner {
    private static int downloads;
    private static int uploads;

    static synchronized void addDownloads(int count) {
        downloads += count;
    }

    static synchronized void addUploads(int count) {
        uploads += count;
    }

    static synchronized void downloadDone(FtpBrowser browser) {
        downloads--;
        if (downloads <= 0 && uploads <= 0) {
            clean(browser);
        }
    }

    static synchronized void uploadDone(FtpBrowser browser) {
        uploads--;
        if (downloads <= 0 && uploads <= 0) {
            clean(browser);
        }
    }

    /** The transfer's thread waits for the listing so that the next file's listing does not overlap it. */
    static void clean(FtpBrowser browser) {
        removeListing(browser);
        browser.refreshLocalListing();
        try {
            browser.refreshRemoteListing().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The loader keeps a folder's listing under the path ending in "/". */
    static void removeListing(FtpBrowser browser) {
        browser.getFileCache().remove(browser.getRemotePathText().trim().replaceFirst("/*$", "/"));
    }
}
