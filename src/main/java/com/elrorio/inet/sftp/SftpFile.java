package com.elrorio.inet.sftp;

import com.elrorio.inet.file.FilePermissions;
import com.elrorio.inet.file.FileService;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.util.Date;

public class SftpFile implements RemoteFile {

    protected SftpClient client;
    protected String path;
    private SftpFileAttributes attributes;

    public SftpFile(String path, SftpClient client) {
        this.path = path;
        this.client = client;
    }

    public SftpFile(SftpFile parent, String name, SftpClient client) {
        this(parent.path.endsWith("/") ? parent.path + name : parent.path + "/" + name, client);
    }

    protected SftpFile(SftpFile parent, String name, SftpFileAttributes attributes, SftpClient client) {
        this(parent, name, client);
        this.attributes = attributes;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public FileService getFileSystem() {
        return client;
    }

    public RemoteFile getLinkTarget() throws SftpException {
        throw new SftpException("Links need SFTP version 3");
    }

    public void renameTo(RemoteFile target) throws SftpException {
        throw new SftpException("Renaming needs SFTP version 2");
    }

    public boolean exists() throws SftpException {
        try {
            client.lstat(path);
            attributes = null;
            return true;
        } catch (RequestException e) {
            if (e.getStatusCode() == 2) {
                return false;
            }
            throw e;
        }
    }

    protected void initAbsolutePath() throws SftpException {
        path = client.realPath(path);
    }

    public SftpFileAttributes getAttributes() throws SftpException {
        if (attributes == null) {
            attributes = client.stat(path);
        }
        return attributes;
    }

    public boolean isDirectory() throws SftpException {
        return getAttributes().isDirectory();
    }

    public long getFilesize() throws SftpException {
        return getAttributes().getSize();
    }

    public Date getDate() throws SftpException {
        final long seconds = getAttributes().getModifiedTime();
        return seconds < 0 ? null : new Date(seconds * 1000);
    }

    public FilePermissions getPermissions() throws SftpException {
        final SftpFileAttributes attrs = getAttributes();
        return new FilePermissions(new FilePermissions.OwnerInfo(attrs.getOwner(), attrs.getGroup()));
    }
}
