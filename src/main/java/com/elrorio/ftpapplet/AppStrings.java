package com.elrorio.ftpapplet;

import java.io.File;

final class AppStrings {
    /** The name of a web file fetched for editing, in the temporary folder. */
    static final String DEFAULT_TITLE = File.separator + "ftpbrowser-edit.txt";

    private AppStrings() {
    }
}
