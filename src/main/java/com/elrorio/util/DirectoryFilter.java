/*
 * Accepts only pathnames that the file system reports as directories.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {

    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
