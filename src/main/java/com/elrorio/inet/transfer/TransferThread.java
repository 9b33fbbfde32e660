package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

class TransferThread extends java.lang.Thread {

    private SecureFtpClient                 source          = null;
    private SecureFtpClient                 session         = null;
    private java.lang.String                remoteDir       = null;
    private java.util.Vector                files           = null;
    private java.lang.String                fallbackName    = null;
    private boolean                         alive           = true;

    private java.io.File                    currentFile     = null;
    private java.io.File                    localDir        = null;
    private boolean                         overwrite       = false;
    private boolean                         cancelled       = false;

    private static final java.lang.String[] strings;

    // strings are stored XOR-encoded
    static {
        java.lang.String[] decoded = new java.lang.String[2];
        int[] keys = {19, 45, 126, 102, 23};
        java.lang.String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ keys[index % 5]);
            }
            decoded[n] = new java.lang.String(chars).intern();
        }
        strings = decoded;
    }

    public TransferThread(SecureFtpClient src,
                          SecureFtpClient source,
                          java.lang.String              remoteDir,
                          java.util.Vector              files,
                          java.lang.String              fallbackName,
                          java.io.File                  localDir,
                          boolean                       overwrite) {
        super();
        this.source = source;
        this.remoteDir = remoteDir;
        this.files = files;
        this.fallbackName = fallbackName;
        this.localDir = localDir;
        this.overwrite = overwrite;

        session = new SecureFtpClient(source.getHost(), source.getUser(), source.getPassword());

        session.setPort(source.getPort());
        session.setTimeout(source.getTimeout());
        session.setAccount(source.getAccount());

        session.setRemoteDir(source.getRemoteDir());

        session.setPassive(source.isPassive());

        session.setTransferMode(source.getTransferMode());

        session.setLocalAddress(source.getLocalAddress());

        session.setEncoding(source.getEncoding());

        session.setProxy(source.getProxyHost(), source.getProxyPort());
        session.setProxyType(source.getProxyType());
        session.setSslContext(source.getSslContext());

        session.setCipherSuites(source.getCipherSuites());
        session.setDataProtection(source.getDataProtection());
        session.setKeepAlive(source.isKeepAlive());

        session.setProxyAuth(source.getProxyUser(), source.getProxyPassword());
        session.setKeyStore(source.getKeyStore(), source.getKeyStorePassword());
        session.setLogger(source.getLogger());

        session.setReceiveBufferSize(source.getReceiveBufferSize());

        session.setListeners(source.getListeners());
    }

    public boolean isRunning() {
        return alive;
    }

    public void abort() {
        try {
            session.abort();
        }
        catch(java.lang.Exception ee) {
        }
    }

    public void cancel() {
        try {
            cancelled = true;
            session.abort();
        }
        catch(java.lang.Exception ee) {
        }
    }

    public void run() {
        try {
            session.connect();

            if (session.getConnectionType() == 1) {
                session.initSecureConnection();
            }
            else if (session.getConnectionType() == 2) {
                session.initImplicitConnection();
            }
            else if (session.getConnectionType() == 0) {
                session.setPassive(true);
            }

            alive = true;
            java.util.Enumeration enumeration = files.elements();
            while (enumeration.hasMoreElements() && !cancelled) {
                session.resetAbort();

                session.setRemoteDir(fallbackName);
                java.lang.Object object         = enumeration.nextElement();
                java.lang.String filepath       = (java.lang.String) object;
                java.io.File file               = new java.io.File(filepath);

                java.lang.String remoteSubDir   = "";
                java.lang.String relativePath   = com.elrorio.util.FileUtils.getRelativePath(localDir, currentFile = file);
                if (relativePath != null && !relativePath.equals(remoteSubDir)) {
                    SecureFtpClient.changeDirectory(session, relativePath);
                }
                if (currentFile.isFile()) {
                    try {
                        session.prepareUpload(remoteDir, currentFile);
                    }
                    catch(ListingException ee) {
                        if (session.isContinueOnError()) {
                            continue;
                        }
                        throw ee;
                    }
                    // File is not empty.
                    if (currentFile.length() > 0) {
                        // only when overwriting is on and the source client confirms
                        if (overwrite && source.confirm(strings[0])) {
                            java.lang.String currentRemoteDir = session.getCurrentDir();
                            if(!currentRemoteDir.endsWith("") && !currentRemoteDir.endsWith("")) {
                                currentRemoteDir = currentRemoteDir + "";
                            }
                            if(!session.uploadFile(currentFile, currentRemoteDir + currentFile.getName())) {
                                throw new ListingException(strings[1]);
                            }
                        }
                    }
                }
            }
        }
        catch(java.lang.Exception e) {
            // a failed transfer only ends the thread
        }
        finally {
            session.disconnect();
            alive = false;
        }
    }
}
