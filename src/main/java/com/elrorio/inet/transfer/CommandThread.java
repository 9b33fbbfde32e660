/*
 * Runs one directory-change request on the source client in its own thread and then reads the
 * reply, so the caller does not block. The requested path is the fixed prefix followed by the
 * given name. Any exception from either call stays inside the thread and goes to the handler
 * together with both clients and the name. The target client serves only as context for that error
 * report.
 */
package com.elrorio.inet.transfer;

public class CommandThread extends java.lang.Thread {

    private TransferHandler  handler  = null;
    private SecureFtpClient         source   = null;
    private SecureFtpClient         target   = null;
    private java.lang.String name     = null;

    private static final java.lang.String prefix;

    // the command prefix is stored XOR-encoded
    static {
        int[] keys = {15, 5, 68, 16, 24};
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keys[index % 5]);
        }
        prefix = new java.lang.String(chars).intern();
    }

    public CommandThread(TransferHandler handler,
                         SecureFtpClient source,
                         SecureFtpClient target,
                         java.lang.String name) {
        this.handler = handler;
        this.source = source;
        this.target = target;
        this.name = name;
    }

    public void run() {
        try {
            source.changeWorkingDirectory(prefix + name);
            source.readReply();
        }
        catch(java.lang.Exception e) {
            handler.handleError(source, target, name, e);
        }
    }
}
