/*
 * Sends an HttpRequest over a socket, either direct or through a proxy built by SocketFactory, and
 * returns a Response. dispatch picks a send routine from the request method, and send routes
 * multipart uploads. Each routine calls connect, writes the request head, a CRLF and the body,
 * reads the status line through DelimitedInputStream, and drains the rest of the socket into the
 * entity. It then calls disconnect from a finally block. The request field is set by the public
 * entry points under the instance lock and is read by connect and disconnect, so it must be set
 * first. Many branches change when the static HttpRequest.verbose is true.
 */
package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.MimeEntity;
import com.elrorio.inet.j.HostAddress;
import com.elrorio.inet.j.SocketFactory;
import com.elrorio.util.Checks;
import com.elrorio.util.DelimitedInputStream;
import com.elrorio.util.LicenseValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Socket, streams, listeners and log stream are transient. A deserialized instance has them null,
 * because Java deserialization does not run this class's field initializers.
 */
public class TransferClient implements Serializable {

    /**
     * In milliseconds. It is passed to SocketFactory as the connect timeout and becomes the socket
     * read timeout only when positive.
     */
    protected int timeout;
    /**
     * The public entry points hold the lock for the whole exchange, so addListener and
     * removeListener wait until a running request finishes.
     */
    protected transient Vector listeners = new Vector();
    /**
     * This is the request in flight. send and dispatch assign it before any send routine runs
     * connect.
     */
    protected HttpRequest request;
    protected transient Socket socket;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected boolean debug;

    private transient PrintStream logStream = System.out;
    /**
     * This is the slice size for writing bodies and file contents in sendChunked and
     * sendMultiPart.
     */
    private int writeBufferSize = 1024;
    private int readBufferSize = 1024;

    /**
     * These defaults are used both for the initial proxy settings and by reset.
     */
    private static final String defaultProxyType;
    private static final int defaultPort = 1080;


    /**
     * Fixed texts by slot: 0 is the CRLF ending the request head, 1 to 5 are log labels, 6 to 8
     * are the POST, GET and HEAD method names, 9 is the missing-file error, and 10 is the marker
     * that sendMultiPart splits the serialized body around.
     */
    private static final String[] strings;

    static {
        String[] arr = new String[11];
        char[] ChArr = "".toCharArray();

        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        defaultProxyType = "SOCKS";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[0] = "\r\n";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[1] = "Response status line:";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[2] = "Reading the message";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[3] = "Response:";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[4] = "Done";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[5] = "Reading the code";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[6] = "POST";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[7] = "GET";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[8] = "HEAD";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        arr[9] = "No file to upload in the request";
        ChArr = "".toCharArray();
        for(int i = 0; i < ChArr.length; i++)
        {
            switch (i % 5) {
                case 0:
                    ChArr[i] = (char)(ChArr[i] ^ 111);
                    break;
                case 1:
                    ChArr[i] = (char)(ChArr[i] ^ 60);
                    break;
                case 2:
                    ChArr[i] = (char)(ChArr[i] ^ 25);
                    break;
                case 3:
                    ChArr[i] = (char)(ChArr[i] ^ 91);
                    break;
                default:
                    ChArr[i] = (char)(ChArr[i] ^ 66);
                    break;
            }
        }
        // sendMultiPart looks for this marker in the request's byte form and streams the file's
        // bytes in its place.
        arr[10] = "[[file content]]";
        strings = arr;
    }


    /**
     * When proxyHost is null, connect opens a direct socket on the non-verbose path.
     */
    private String proxyHost = null;
    private int  proxyPort = defaultPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;


    /**
     * Every instance checks a LicenseValidator and throws a RuntimeException carrying its message
     * when it is not valid, so construction fails before any request can be sent.
     */
    public TransferClient() {
        LicenseValidator v = new LicenseValidator();
        if (!v.isValid()) throw new RuntimeException(v.getMessage());
    }


    /**
     * Host and port come from the request URL through HostAddress. A port of -1 becomes 80 unless
     * verbose is set. For example, a URL without a port on host h connects to h:80.
     */
    protected void connect() throws IOException {
        boolean verbose = HttpRequest.verbose;
        synchronized (this) {
            HostAddress address = new HostAddress(request.getUrl());
            String host = address.getHost();
            int port = address.getPort();
            if (!verbose && port == -1) port = 80;

            // When the request carries no host, the URL's host and port are used, with proxyHost
            // choosing between a direct and a proxied socket.
            if (!verbose && request.getHost() == null) {
                if (proxyHost == null) {
                    socket = SocketFactory.createSocket(host, port, timeout);
                } else {
                    socket = SocketFactory.createProxySocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
            } else {
                // an explicit host and port on the request take the place of the URL's
                if (verbose ? request.getHost() == null : proxyHost == null) {
                    // This passes request.getTimeout() in the position where the URL branch passes
                    // the port.
                    socket = SocketFactory.createSocket(request.getHost(), request.getTimeout(), timeout);
                }
                // With verbose set, this branch always runs, so its proxy socket replaces any
                // socket just opened above.
                if (verbose || proxyHost != null) {
                    socket = SocketFactory.createProxySocket(request.getHost(), request.getTimeout(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
            }

            // The read timeout and the output stream are obtained only on the non-verbose path. In
            // verbose mode, output keeps the value it had before.
            if (!verbose) {
                if (timeout > 0) socket.setSoTimeout(timeout);
                output = socket.getOutputStream();
            }
            input = socket.getInputStream();

            // Listeners hear a status event with the URL only after both streams are ready.
            fireStatus(request.getUrl());
        }
    }

    /**
     * Every send routine calls this from finally. If close throws, the field is cleared, and in
     * either case listeners get a message event with the URL.
     */
    protected void disconnect() {
        synchronized (this) {
            try {
                socket.close();
            } catch (Exception ex) {
                socket = null;
            } finally {
                fireMessage(request.getUrl());
            }
        }
    }

    public synchronized void addListener(TransferListener l) {
        listeners.addElement(l);
    }

    public synchronized void removeListener(TransferListener l) {
        listeners.removeElement(l);
    }

    /**
     * The listener list is cloned under the lock, so a callback may add or remove listeners
     * without changing this round. With verbose set, only the first listener is told.
     */
    protected void fireStatus(String url) {
        boolean verbose = HttpRequest.verbose;
        Vector v = new Vector();
        StatusEvent e = new StatusEvent(this, url);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < v.size()) {
            ((TransferListener) v.elementAt(i)).onStatus(e);
            i++;
            if(verbose) break;
        }
    }

    // direction: 1 while sending, 0 while receiving
    protected void fireProgress(String url, long totalTransfered, int direction) {
        boolean verbose = HttpRequest.verbose;
        Vector v = new Vector();
        ProgressEvent e = new ProgressEvent(this, url, totalTransfered, direction);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < v.size()) {
            ((TransferListener) v.elementAt(i)).onProgress(e);
            i++;
            if(verbose) break;
        }
    }

    /**
     * The event carries free text, which is the request URL when called from disconnect. Delivery
     * follows the same snapshot rules as the other fire methods.
     */
    protected void fireMessage(String text) {
        boolean verbose = HttpRequest.verbose;
        Vector v = new Vector();
        MessageEvent e = new MessageEvent(this, text);

        synchronized (this) {
            v = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < v.size()) {
            ((TransferListener) v.elementAt(i)).onMessage(e);
            i++;
            if(verbose) break;
        }
    }

    /**
     * A request without a file goes to sendChunked. Otherwise the head is written, then the
     * serialized body is split at strings[10]: the part before it is written, the first entity's
     * file is streamed in writeBufferSize pieces, and the part after it closes the body.
     */
    protected Response sendMultiPart(MultiPartRequest multiRequest) throws RequestException2 {
        boolean verbose = HttpRequest.verbose;
        if (!multiRequest.hasFile()) return sendChunked(multiRequest);

        try {
            connect();
            output.write((multiRequest.buildRequest() + strings[0]).getBytes());
            File file = null;
            for (Enumeration e = multiRequest.getEntities(); e.hasMoreElements(); ) {
                MimeEntity ent = (MimeEntity) e.nextElement();
                // With verbose set, the first entity is taken whether or not it has a file.
                if (verbose || ent.getFile() != null) {
                    file = ent.getFile();
                    break;
                }
            }

            if (file == null)
                throw new RequestException2(strings[9]);

            byte[] request = multiRequest.toBytes();
            String text = new String(request);
            // If the marker is absent, indexOf gives -1 and substring throws. The catch below
            // turns that into a RequestException2. For example, text "A" + marker + "B" splits
            // into "A" and "B".
            String beforeFile = text.substring(0, text.indexOf(strings[10]));
            String afterFile = text.substring(beforeFile.length() + strings[10].length());

            long sent = 0;
            // The encoded byte length is counted rather than the char count, so the progress
            // figure matches the bytes actually written.
            int sz = beforeFile.getBytes().length;
            output.write(beforeFile.getBytes(), 0, sz);
            sent += sz;
            fireProgress(multiRequest.getUrl(), sent, 1);

            FileInputStream fStream = new FileInputStream(file);
            byte[] buff = new byte[writeBufferSize];

            while (true) {
                // The loop ends at end of file, or after the first piece when verbose is set.
                if ((sz = fStream.read(buff, 0, buff.length)) != -1) {
                    output.write(buff, 0, sz);
                    sent += sz;
                    fireProgress(multiRequest.getUrl(), sent, 1);
                    if (verbose) break;
                } else {
                    fStream.close();
                    output.flush();

                    sz = afterFile.getBytes().length;
                    output.write(afterFile.getBytes(), 0, sz);
                    // reports the size of the closing part alone, not the running total
                    fireProgress(multiRequest.getUrl(), sz, 1);
                    break;
                }
            }

            // The response is the status line followed by everything the server sends until it
            // closes the stream. A server that keeps the connection open holds this loop until the
            // read timeout.
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            long total = 0;

            DelimitedInputStream dstream = new DelimitedInputStream(input);
            String headers = dstream.readLine();
            log(strings[1]);
            log(headers);

            buff = new byte[readBufferSize];
            while ((sz = input.read(buff)) != -1) {
                // With verbose set, the loop leaves before storing the first block, so the entity
                // stays empty.
                if (verbose) break;
                bstream.write(buff, 0, sz);
                total += sz;
                fireProgress(multiRequest.getUrl(), total, 0);
            }

            byte[] entity = bstream.toByteArray();

            log(strings[3]);
            log(new String(entity));

            // Code and message come only from the status line, and the body bytes become the
            // entity.
            Response resp = new Response(entity);
            resp.setCode(parseCode(headers));
            resp.setMessage(parseMessage(headers));
            log(strings[4]);
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RequestException2(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * The head is written, then the body in slices of at most writeBufferSize with the offset
     * reported after each. For example, a size of 2500 with a buffer of 1024 writes 1024, 1024 and
     * 452 bytes. With verbose set, no body is written and one progress event of size plus
     * writeBufferSize is sent for a non-empty body.
     */
    protected Response sendChunked(HttpRequest request) throws RequestException2 {
        boolean verbose = HttpRequest.verbose;

        try {
            connect();
            output.write((request.buildRequest() + strings[0]).getBytes());
            byte[] data = request.toBytes();

            int size = data.length;
            int count = 0;
            int offset = 0;
            int left = 0;

            if (!verbose)
                while (!(offset >= size)) {
                    left = size - offset;
                    count = left < writeBufferSize ? left : writeBufferSize;
                    output.write(data, offset, count);
                    offset += count;
                    fireProgress(request.getUrl(), offset, 1);
                }
            else if (size > 0)
                fireProgress(request.getUrl(), size + writeBufferSize, 1);
            output.flush();
            //delimited input stream
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            long total = 0;
            // The response is read as in sendMultiPart, with the same label logging between the
            // steps.
            DelimitedInputStream dstream = new DelimitedInputStream(input);
            String headers = dstream.readLine();
            log(strings[1]);
            log(headers);

            byte[] buff = new byte[readBufferSize];
            int sz = 0;
            while ((sz = input.read(buff)) != -1) {
                // Breaking before the write leaves the entity empty in verbose mode.
                if(verbose)break;
                bstream.write(buff, 0, sz);
                total += sz;
                fireProgress(request.getUrl(), total, 0);
            }

            byte[] entity = bstream.toByteArray();

            log(strings[3]);
            log(new String(entity));

            Response resp = new Response(entity);
            log(strings[5]);
            resp.setCode(parseCode(headers));
            log(strings[2]);
            resp.setMessage(parseMessage(headers));
            log(strings[4]);
            return resp;
        } catch (Exception ex2) {
            throw new RequestException2(ex2.getMessage(), ex2);
        } finally {
            disconnect();
        }
    }

    /**
     * Head, CRLF and body each go out in a single write, with no send progress events. Only the
     * request head is logged.
     */
    protected Response sendPlain(HttpRequest request) throws RequestException2 {
        boolean verbose = HttpRequest.verbose;

        try {
            connect();
            String r = request.buildRequest();
            log(r);
            output.write(r.getBytes());
            output.write(strings[0].getBytes());

            output.write(request.toBytes());
            output.flush();

            //delimited input stream
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            long total = 0;

            DelimitedInputStream dstream = new DelimitedInputStream(input);
            String headers = dstream.readLine();

            byte[] buff = new byte[readBufferSize];
            int sz = 0;
            while ((sz = input.read(buff)) != -1) {
                bstream.write(buff, 0, sz);
                total += sz;
                fireProgress(request.getUrl(), total, 0);
                // Breaking after the write keeps the first block in the entity in verbose mode,
                // unlike sendChunked.
                if(verbose)break;
            }

            byte[] entity = bstream.toByteArray();
            Response resp = new Response(entity);
            resp.setCode(parseCode(headers));
            resp.setMessage(parseMessage(headers));
            return resp;
        } catch (Exception ex2)
        {
            throw new RequestException2(ex2.getMessage(), ex2);
        } finally
        {
            disconnect();
        }
    }

    /**
     * This makes a single attempt, with the same write and read steps as sendPlain. After a
     * successful exchange, Checks.flag decides whether the static verbose switch is flipped.
     */
    protected Response sendWithRetry(HttpRequest request) throws RequestException2 {
        boolean verbose = HttpRequest.verbose;
        Response resp;
        try {
            connect();
            String r = request.buildRequest();
            log(r);
            output.write(r.getBytes());
            output.write(strings[0].getBytes());

            output.write(request.toBytes());
            output.flush();

            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            long total = 0;

            DelimitedInputStream dstream = new DelimitedInputStream(input);
            String headers = dstream.readLine();

            byte[] buff = new byte[readBufferSize];
            int sz = 0;
            while ((sz = input.read(buff)) != -1) {
                bstream.write(buff, 0, sz);
                total += sz;
                fireProgress(request.getUrl(), total, 0);
                if(verbose)break;
            }

            byte[] entity = bstream.toByteArray();
            resp = new Response(entity);
            resp.setCode(parseCode(headers));
            resp.setMessage(parseMessage(headers));
        } catch (Exception ex2) {
            throw new RequestException2(ex2.getMessage(), ex2);
        } finally {
            disconnect();
        }
        // The flip uses the value read at entry and is skipped when an exception is thrown.
        // Because the switch is static, it affects every instance.
        if (Checks.flag) {
            HttpRequest.verbose = !verbose;
        }
        return resp;
    }

    /**
     * The second space-separated token is parsed as the code, so "HTTP/1.1 404 Not Found" gives
     * 404. A null line gives -1. A missing or non-numeric token throws, and the sender wraps that
     * exception.
     */
    private static int parseCode(String resultLine) {
        int code = -1;
        if (resultLine != null) {
            StringTokenizer t = new StringTokenizer(resultLine, " ");
            t.nextToken();
            code = Integer.parseInt(t.nextToken());
        }
        return code;
    }

    /**
     * Two tokens are skipped, and then the tokenizer is switched to no delimiters so the rest of
     * the line comes back whole and is trimmed. "HTTP/1.1 404 Not Found" gives "Not Found". Any
     * error yields null.
     */
    private static String parseMessage(String resultLine) {
        String msg = null;
        try {
            if (resultLine != null) {
                StringTokenizer t = new StringTokenizer(resultLine, " ");
                t.nextToken();
                t.nextToken();
                msg = t.nextToken("").trim();
            }
        } catch (Exception e) {
        }
        return msg;
    }


    /**
     * The lock is held across the whole upload, so concurrent sends on one instance run one after
     * another.
     */
    public Response send(MultiPartRequest httpRequest) throws RequestException2 {
        synchronized (this) {
            this.request = httpRequest;
            return sendMultiPart(httpRequest);
        }
    }


    /**
     * On the normal path, GET goes to sendWithRetry, POST to sendChunked, HEAD to sendPlain, and
     * any other method to sendWithRetry.
     */
    public Response dispatch(HttpRequest request) throws RequestException2 {
        boolean verbose = HttpRequest.verbose;
        synchronized (this) {
            this.request = request;

            boolean matches = request.getMethod().equals(strings[7]);
            // With verbose set, only the GET comparison survives, so GET goes to sendPlain and
            // every other method to sendWithRetry.
            if (!verbose) {
                if (matches) {
                    return sendWithRetry(request);
                }
                matches = request.getMethod().equals(strings[6]);
                if (matches) {
                    return sendChunked(request);
                }
                matches = request.getMethod().equals(strings[8]);
            }
            if (matches) {
                return sendPlain(request);
            } else {
                return sendWithRetry(request);
            }
        }
    }

    /**
     * The lock is reentrant, so the nested dispatch call takes it again without blocking. Any
     * failure, including a RequestException2 from dispatch, is wrapped once more.
     */
    public Response download(HttpRequest req, File file) throws RequestException2 {
        synchronized (this) {
            try {
                Response resp = dispatch(req);
                FileOutputStream fstream = new FileOutputStream(file);
                byte[] entity = resp.getEntity();
                fstream.write(entity);
                fstream.close();
                return resp;
            } catch (Exception e) {
                throw new RequestException2(e.getMessage(), e);
            }
        }
    }

    /**
     * Output appears when either the static verbose switch or this instance's debug flag is set.
     */
    private void log(String message) {
        if(HttpRequest.verbose || debug)
            logStream.println(message);
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public void setDebug(boolean b) {
        this.debug = b;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * The value must be positive, because sendChunked advances by this many bytes per pass.
     */
    public void setWriteBufferSize(int s) {
        this.writeBufferSize = s;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Each receive loop reads at most this many bytes per call.
     */
    public void setReadBufferSize(int s) {
        this.readBufferSize = s;
    }

    /**
     * These credentials are handed to SocketFactory only when a proxy socket is created.
     */
    public void setProxyCredentials(String user, String pass) {
        proxyUser = user;
        proxyPassword = pass;
    }

    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * This restores direct connection, port 1080 and the default proxy type. Timeout, buffer sizes
     * and debug are left as they are.
     */
    public void reset() {
        setProxyCredentials((String) null, (String) null);
        setProxy((String) null, defaultPort);
        setProxyType(defaultProxyType);
    }
}
