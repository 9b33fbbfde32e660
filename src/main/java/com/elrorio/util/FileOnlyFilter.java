/*
 * Accepts only pathnames that the file system reports as regular files.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {

    public boolean accept(File pathname) {
        return pathname.isFile();
    }
}
