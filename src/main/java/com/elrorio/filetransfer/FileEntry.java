package com.elrorio.filetransfer;

import java.util.Date;

public class FileEntry {
    private String filename;
    private long filesize;
    private boolean directory;
    private boolean link;
    private Date date;
    private String rawLine;
    private String owner;
    private String group;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRawLine(String rawLine) {
        this.rawLine = rawLine;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isHidden() {
        return filename != null && filename.startsWith(".");
    }

    public boolean isVisible() {
        return !isHidden();
    }
}
