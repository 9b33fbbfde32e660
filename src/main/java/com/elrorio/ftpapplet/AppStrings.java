package com.elrorio.ftpapplet;

import java.io.File;

/** Fixed names of the program. */
final class AppStrings {
    /** The name, in the temporary folder, of a web file fetched for editing ({@link FileTransfer}). */
    static final String DEFAULT_TITLE = File.separator + "ftpbrowser-edit.txt";

    private AppStrings() {
    }
}
