package com.elrorio.filetransfer;

/**
 * Decides whether a file entry is accepted.
 */
public interface FileEntryFilter {
    boolean accept(FileEntry entry);
}
