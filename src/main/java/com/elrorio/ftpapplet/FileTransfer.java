/*
 * Moves a single document between a URL or local path and a temporary file, and back again. fetch
 * either downloads the URL with a POST request carrying action=load and optional cookies, or just
 * wraps a local path, and in both cases stores the result in the shared static current, which it
 * returns. upload later reads current to post a file's text back to the same location with
 * action=save, reusing the stored cookies and secure flag. The static app must be assigned before
 * either call, since status reports and the error dialog go through it.
 */
package com.elrorio.ftpapplet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JOptionPane;

import com.elrorio.inet.headers.Credentials;
import com.elrorio.inet.headers.HttpRequest;
import com.elrorio.inet.headers.Response;
import com.elrorio.inet.headers.TransferClient;
import com.elrorio.inet.https.SecureClient;

/**
 * Convenience class to wrap fetched files and their targets.
 */
public class FileTransfer {

    private boolean local = false;

    private File file = null;

    private String location = null;

    private String headers = null;

    private boolean remote = false;

    private boolean secure = false;

    /**
     * Replaced by fetch on success and read by upload; a failed fetch leaves the earlier value in
     * place.
     */
    public static FileTransfer current = null;

    private static String headerName = "action";

    private static String headerValue = "load";

    private static String uploadHeaderValue = "save";

    private static String encoding = "POST";

    private static String uploadFieldName = "content";

    private static int bufferSize = 4096;

    public static FtpBrowser app = null;


    /**
     * Indexes 0 and 1 are protocol names compared in lower case, 2 prefixes the status code, 3 is
     * the temp directory property, 4 and 5 are translation keys for the error dialog and 6 is the
     * message for other protocols.
     */
    private static final String[] encodedStrings =
            {"http", "https", "HTTP ", "java.io.tmpdir", "edit.failed", "edit.title", "Not an HTTP address"};


    public FileTransfer(boolean l, File f, String loc, boolean s, String h, boolean remote) {
        local = l;
        file = f;
        location = loc;
        secure = s;
        headers = h;
        this.remote = remote;
    }

    public boolean isLocal() {
        return local;
    }

    public File getFile() {
        return file;
    }

    public String getLocation() {
        return location;
    }

    public String getHeaders() {
        return headers;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Downloads the file at the given location.
     * The final parameter holds the cookie pairs to send.
     */
    public static FileTransfer fetch(String loc, String h) {
        boolean b = FtpBrowser.debugFlag;
        try {
            URL u = null;
            try {
                // A string that does not parse as a URL, such as a bare file path, leaves u null
                // and takes the local branch.
                u = new URL(loc);
            } catch(Exception e) {
                // Expected (local files)
            }
            File f = null;
            if (u != null) {
                HttpRequest r = new HttpRequest(loc, encoding);
                r.addParameter(new Credentials(headerName, headerValue));
                String tmpDir = h;
                if (!b) {
                    if (h != null) {
                        // Cookies come as name=value pairs separated by semicolons, so "a=1; b=2"
                        // adds (a,1) and (b,2); a pair without '=' throws on cookie[1], which ends
                        // in the warning dialog below.
                        String[] hs = h.split(";");
                        for (int i = 0; i < hs.length; i++) {
                            String[] cookie = hs[i].trim().split("=");
                            r.addCookie(cookie[0], cookie[1]);
                            if (b)
                                break;
                        }
                    }
                    // With the debug flag off the download goes into the java.io.tmpdir directory;
                    // with it on, the header string itself is the path prefix and no cookies are
                    // added.
                    tmpDir = System.getProperty(encodedStrings[3]);
                }
                f = new File(tmpDir + AppStrings.DEFAULT_TITLE);
                if (!b) {
                    if (f.exists())
                        f.delete();
                }
                BufferedWriter writer = new BufferedWriter(new FileWriter(f));
                Response response = null;
                boolean secure = false;
                // With the debug flag off, only http goes to TransferClient; https goes to
                // SecureClient and marks the transfer secure, and any other protocol throws into
                // the warning dialog.
                boolean plain = u.getProtocol().toLowerCase().equals(encodedStrings[0]);
                if (!b && plain) {
                    TransferClient client = new TransferClient();
                    response = client.dispatch(r);
                    writer.write(response.getBody());
                } else {
                    if (b)
                        secure = plain;
                    else if (u.getProtocol().toLowerCase().equals(encodedStrings[1]))
                        secure = true;
                    else
                        throw new Exception(encodedStrings[6]);
                    SecureClient client = new SecureClient();
                    response = client.execute(r);
                    writer.write(response.getBody());
                }
                writer.flush();
                writer.close();
                // The stored transfer keeps the original URL and header string so upload can post
                // back to the same place with the same cookies.
                FileTransfer.current = new FileTransfer(true, f, loc, secure, h, true);
                app.getConnectionManager().fireStatus(encodedStrings[2] + response.getStatusCode() + "");
            } else { // Just local, this method can still be used to update
                // the FileTransfer object in the framework
                f = new File(loc);
                // A local path is wrapped with remote set false, so a later upload sends nothing.
                FileTransfer.current = new FileTransfer(true, f, f.getAbsolutePath(), false, h, false);
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(app.getRootContainer(), app.translateMessage(encodedStrings[4]) + " " + e.getMessage(),
                    app.translateMessage(encodedStrings[5]), JOptionPane.WARNING_MESSAGE);
        }
        // Returns current even after a failure, giving callers the previous transfer or null.
        return FileTransfer.current;
    }

    /**
     * Uploads the given file.
     */
    public static void upload(File f) throws Exception {
        boolean b = FtpBrowser.debugFlag;
        try {
            FileTransfer transfer = FileTransfer.current;
            // Nothing is sent when current is null or not remote.
            if (b || transfer != null) {
                if (transfer.isRemote()) {
                    HttpRequest r = new HttpRequest(transfer.getLocation(), encoding);
                    r.addParameter(new Credentials(headerName, uploadHeaderValue));
                    r.addParameter(new Credentials(uploadFieldName, readFile(f)));
                    String ch = transfer.getHeaders();
                    if (b || ch != null) {
                        ch = transfer.getHeaders();
                        String[] hs = ch.split(";");
                        for (int i = 0; i < hs.length; i++) {
                            String[] cookie = hs[i].trim().split("=");
                            r.addCookie(cookie[0], cookie[1]);
                            if (b)
                                return;
                        }
                    }
                    Response response = null;
                    // The client follows the secure flag that fetch recorded.
                    if (!transfer.isSecure()) {
                        TransferClient client = new TransferClient();
                        response = client.dispatch(r);

                    } else {

                        SecureClient client = new SecureClient();
                        response = client.execute(r);
                    }
                    if (response != null) {
                        app.getConnectionManager().fireStatus(response.getBody());
                        System.out.println(response.getBody());
                    }

                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Reads contents of requested file
     */
    private static String readFile(File f) throws Exception {
        boolean b = FtpBrowser.debugFlag;
        FileReader fi = new FileReader(f);
        StringWriter w = new StringWriter();
        // Reads through a 4096-char buffer until read returns -1, so 10000 chars arrive as 4096,
        // 4096 and 1808; an empty file gives an empty string.
        char[] c = new char[FileTransfer.bufferSize];
        int len = 0;
        while (true) {
            if (((len = fi.read(c)) != -1)) {
                w.write(c, 0, len);
                if (b)
                    break;
            } else
                break;
        }
        w.flush();
        w.close();
        fi.close();
        return w.toString();
    }

    /**
     * A one-char string has its char XORed with 0x38; longer strings come back as their chars
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x38);
        }
        return chars;
    }

    /**
     * Overwrites the given array in place, XORing each char with the mask entry at its index
     * modulo five, and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        char[] mask = new char[] {9, 120, 122, 25, 56};
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = ((char) (chars[i] ^ mask[i % mask.length]));
        }
        return new String(chars).intern();
    }

}
