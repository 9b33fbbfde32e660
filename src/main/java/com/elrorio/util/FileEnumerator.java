package com.elrorio.util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

// Files whose names match a glob (null or empty: all), in name order, a sub-directory's entries after its own.
public class FileEnumerator implements Enumeration<File> {

    private final List<File> files = new ArrayList<File>();
    private int next;

    public FileEnumerator(String dir, String pattern, boolean recursive, boolean includeDirectories,
                          boolean ignoreCase) {
        Checks.checkNotNull(dir);
        GlobPattern glob = null;
        if (pattern != null && pattern.length() > 0) {
            glob = new GlobPattern(ignoreCase ? pattern.toLowerCase(Locale.ROOT) : pattern);
        }
        collect(new File(dir), glob, recursive, includeDirectories, ignoreCase);
    }

    public boolean hasMoreElements() {
        return next < files.size();
    }

    public File nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return files.get(next++);
    }

    private void collect(File dir, GlobPattern glob, boolean recursive, boolean includeDirectories,
                         boolean ignoreCase) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        Arrays.sort(entries);
        for (File entry : entries) {
            boolean directory = entry.isDirectory();
            String name = ignoreCase ? entry.getName().toLowerCase(Locale.ROOT) : entry.getName();
            if ((glob == null || glob.matches(name)) && (includeDirectories || !directory)) {
                files.add(entry);
            }
            // links are not followed, so a link to a parent cannot loop
            if (recursive && directory && !Files.isSymbolicLink(entry.toPath())) {
                collect(entry, glob, true, includeDirectories, ignoreCase);
            }
        }
    }
}
