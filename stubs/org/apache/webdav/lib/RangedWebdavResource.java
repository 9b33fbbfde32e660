/*
 * Stand-in for the members of the patched Jakarta Slide WebdavResource that this program calls and that
 * Slide 2.1 from Maven Central lacks: progress listeners, interrupt(), GET from an offset, ranged GET and PUT
 * (RFC 7233). As in the patched Slide, getName() is the resource's path (the program compares children by it).
 */
package org.apache.webdav.lib;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.util.URIUtil;

public class RangedWebdavResource extends WebdavResource {

    private static final int BUFFER_SIZE = 8192;

    private final Vector listeners = new Vector();
    private volatile HttpMethod running;

    public RangedWebdavResource(HttpURL httpURL) throws HttpException, IOException {
        super(httpURL);
    }

    protected RangedWebdavResource(HttpClient client) {
        super(client);
    }

    public String getName() {
        return getPath();
    }

    protected WebdavResource createWebdavResource(HttpClient client) {
        RangedWebdavResource child = new RangedWebdavResource(client);
        child.setProxy(proxyHost, proxyPort);
        child.setProxyCredentials(proxyCredentials);
        return child;
    }

    protected void setWebdavProperties(final Enumeration responses) throws HttpException, IOException {
        super.setWebdavProperties(new Enumeration() {
            public boolean hasMoreElements() {
                return responses.hasMoreElements();
            }

            public Object nextElement() {
                return new CollectionHref((ResponseEntity) responses.nextElement());
            }
        });
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.addElement(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.removeElement(listener);
    }

    /** Aborts the GET or PUT of a file that is running, if any; its method then fails with an IOException. */
    public void interrupt() {
        HttpMethod method = running;
        if (method != null) {
            method.abort();
        }
    }

    /** The body of the resource at path from byte offset on; closing the stream releases the connection. */
    public InputStream getMethodData(String path, long offset) throws HttpException, IOException {
        GetMethod method = new GetMethod(URIUtil.encodePathQuery(path));
        if (offset > 0) {
            method.setRequestHeader("Range", "bytes=" + offset + "-");
        }
        if (execute(method) == (offset > 0 ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK)) {
            return method.getResponseBodyAsStream();
        }
        method.releaseConnection();
        throw new IOException("Couldn't get file");
    }

    public boolean getMethod(String path, File file) throws HttpException, IOException {
        return get(new GetMethod(URIUtil.encodePathQuery(path)), HttpStatus.SC_OK, path, file, 0L, -1L);
    }

    /** Writes bytes offset..end (inclusive) of the resource of size bytes into file at the same position. */
    public boolean getMethod(String path, File file, long offset, long end, long size) throws HttpException, IOException {
        GetMethod method = new GetMethod(URIUtil.encodePathQuery(path));
        method.setRequestHeader("Range", "bytes=" + offset + "-" + end);
        return get(method, HttpStatus.SC_PARTIAL_CONTENT, path, file, offset, size);
    }

    public boolean putMethod(String path, File file) throws HttpException, IOException {
        return put(new PutMethod(URIUtil.encodePathQuery(path)), path, file, 0L, file.length(), file.length());
    }

    /** Sends bytes offset..end (inclusive) of file as that part of the resource, whose whole size is length. */
    public boolean putMethod(String path, File file, long offset, long end, long length) throws HttpException, IOException {
        PutMethod method = new PutMethod(URIUtil.encodePathQuery(path));
        method.setRequestHeader("Content-Range", "bytes " + offset + "-" + end + "/" + length);
        return put(method, path, file, offset, end + 1 - offset, length);
    }

    private boolean get(GetMethod method, int expected, String path, File file, long offset, long size)
            throws IOException {
        running = method;
        try {
            if (execute(method) != expected) {
                return false;
            }
            long total = size < 0 ? method.getResponseContentLength() : size;
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.seek(offset);
                long done = offset;
                InputStream in = method.getResponseBodyAsStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while (in != null && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    fireProgress(file.getName(), path, done, total);
                }
                out.setLength(done);
            } finally {
                out.close();
            }
            return true;
        } finally {
            running = null;
            method.releaseConnection();
        }
    }

    private boolean put(PutMethod method, final String path, final File file, final long offset, final long count,
                        final long total) throws IOException {
        generateIfHeader(method);
        method.setRequestEntity(new RequestEntity() {
            public boolean isRepeatable() {
                return true;
            }

            public void writeRequest(OutputStream out) throws IOException {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    in.seek(offset);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long left = count;
                    while (left > 0) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n == -1) {
                            throw new EOFException(file.getPath());
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                        fireProgress(file.getName(), path, offset + count - left, total);
                    }
                } finally {
                    in.close();
                }
            }

            public long getContentLength() {
                return count;
            }

            public String getContentType() {
                return null;
            }
        });
        running = method;
        try {
            int status = execute(method);
            return status >= 200 && status < 300;
        } finally {
            running = null;
            method.releaseConnection();
        }
    }

    private int execute(HttpMethod method) throws IOException {
        setClient();
        generateTransactionHeader(method);
        int status = client.executeMethod(method);
        setStatusCode(status);
        return status;
    }

    private void fireProgress(String fileName, String path, long bytes, long totalBytes) {
        WebdavProgressEvent event = new WebdavProgressEvent(this, fileName, path, bytes, totalBytes);
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            ((WebdavListener) targets[i]).progress(event);
        }
    }

    // A response whose href has no trailing "/", so that Slide 2.1 names a collection child by its last segment
    private static class CollectionHref implements ResponseEntity {
        private final ResponseEntity response;

        CollectionHref(ResponseEntity response) {
            this.response = response;
        }

        public String getHref() {
            String href = response.getHref();
            return href.length() > 1 && href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
        }

        public int getStatusCode() {
            return response.getStatusCode();
        }

        public Enumeration getProperties() {
            return response.getProperties();
        }

        public Enumeration getHistories() {
            return response.getHistories();
        }

        public Enumeration getWorkspaces() {
            return response.getWorkspaces();
        }
    }
}
