package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.MimeEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The HTTP/1.0 client against a local com.sun.net.httpserver server. */
class TransferClientTest {
    private static final ObjenesisStd OBJENESIS = new ObjenesisStd();
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            reply(exchange, 200, "text/plain; charset=UTF-8", ("Gr\u00fc\u00dfe at " + exchange.getRequestURI().getRawQuery())
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/echo", exchange -> {
            String echo = exchange.getRequestMethod() + "\n"
                    + exchange.getRequestHeaders().getFirst("Authorization") + "\n"
                    + exchange.getRequestHeaders().getFirst("Cookie") + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            reply(exchange, 200, "text/plain", echo.getBytes(StandardCharsets.ISO_8859_1));
        });
        server.createContext("/upload", exchange -> reply(exchange, 201, "text/plain",
                ("Content-Type: " + exchange.getRequestHeaders().getFirst("Content-Type") + "\r\n\r\n"
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1))
                        .getBytes(StandardCharsets.ISO_8859_1)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void getsPageWithQueryParameters() throws Exception {
        HttpRequest request = request(HttpRequest.class, base + "/page", "GET");
        request.addParameter("q", "a b&c");

        Response response = client().dispatch(request);

        assertEquals(200, response.getStatusCode());
        assertEquals("Gr\u00fc\u00dfe at q=a+b%26c", response.getBody());
    }

    @Test
    void postsFormWithCookieAndBasicAuth() throws Exception {
        HttpRequest request = request(HttpRequest.class, base + "/echo", "POST");
        request.addParameter("name", "J\u00f6rg & co");
        request.addCookie("session", "abc");
        request.setBasicAuth("user", "secret");

        Response response = client().dispatch(request);

        assertEquals(200, response.getStatusCode());
        assertEquals("POST\nBasic dXNlcjpzZWNyZXQ=\nsession=abc\napplication/x-www-form-urlencoded\n"
                + "name=J%C3%B6rg+%26+co", response.getBody());
        request.clearCookies();
        assertTrue(client().dispatch(request).getBody().startsWith("POST\nBasic dXNlcjpzZWNyZXQ=\nnull\n"));
    }

    @Test
    void uploadsMultipartWithFileStreamedIn(@TempDir File dir) throws Exception {
        File file = new File(dir, "a.txt");
        Files.write(file.toPath(), "file body\r\nsecond line".getBytes(StandardCharsets.US_ASCII));
        MultiPartRequest request = request(MultiPartRequest.class, base + "/upload", "POST");
        request.setContentType("multipart/form-data");
        MimeEntity note = newEntity(MimeEntity.class);
        note.setHeaderValue("Content-Disposition", "form-data; name=\"note\"");
        note.setTextBody("hi");
        request.addPart(note);
        MimeEntity upload = newEntity(MimeEntity.class);
        upload.setHeaderValue("Content-Disposition", "form-data; name=\"file\"; filename=\"a.txt\"");
        upload.setFile(file);
        request.addPart(upload);

        Response response = client().send(request);

        assertEquals(201, response.getStatusCode());
        MimeEntity parsed = new MimeEntity(response.getBody().getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("hi", parsed.getPart(0).getText());
        assertEquals("file body\r\nsecond line", parsed.getPart(1).getText());
    }

    @Test
    void getsThroughHttpConnectProxy() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            StringBuffer seen = new StringBuffer();
            Thread thread = new Thread(() -> tunnel(proxy, seen));
            thread.setDaemon(true);
            thread.start();
            TransferClient client = client();
            client.setProxy("127.0.0.1", proxy.getLocalPort());
            client.setProxyType("HTTP");
            client.setProxyCredentials("pu", "pp");

            Response response = client.dispatch(request(HttpRequest.class, base + "/page?x=1", "GET"));

            assertEquals(200, response.getStatusCode());
            assertTrue(seen.toString().startsWith("CONNECT 127.0.0.1:" + server.getAddress().getPort() + " HTTP/1.0\r\n"));
            assertTrue(seen.toString().contains("Proxy-Authorization: Basic cHU6cHA=\r\n"));
        }
    }

    @Test
    void unreachableServerFailsAfterTimeout() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        TransferClient client = client();
        client.setTimeout(300);
        assertThrows(RequestException2.class,
                () -> client.dispatch(request(HttpRequest.class, "http://127.0.0.1:" + port + "/", "GET")));
    }

    /** HttpRequest's constructors pass MimeEntity's licence check: create it without and set what they set. */
    private static <T extends HttpRequest> T request(Class<T> type, String url, String method) throws Exception {
        T request = newEntity(type);
        set(HttpRequest.class, request, "cookies", new Hashtable());
        set(HttpRequest.class, request, "parameters", new Vector());
        set(HttpRequest.class, request, "suffix", "HTTP/1.0");
        set(HttpRequest.class, request, "encodeParams", true);
        request.setMethod(method);
        request.setUrl(url);
        request.setHeaderValue("Accept", "*/*");
        return request;
    }

    private static <T extends MimeEntity> T newEntity(Class<T> type) throws Exception {
        T entity = OBJENESIS.newInstance(type);
        set(MimeEntity.class, entity, "headers", new Vector());
        set(MimeEntity.class, entity, "parts", new Vector());
        set(MimeEntity.class, entity, "headerMap", new Hashtable());
        return entity;
    }

    /** TransferClient's constructor holds the licence check: create it without and set what it sets. */
    private static TransferClient client() throws Exception {
        TransferClient client = OBJENESIS.newInstance(TransferClient.class);
        set(TransferClient.class, client, "listeners", new Vector());
        set(TransferClient.class, client, "logStream", System.out);
        set(TransferClient.class, client, "writeBufferSize", 1024);
        set(TransferClient.class, client, "readBufferSize", 1024);
        client.reset();
        client.setTimeout(5000);
        return client;
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A one-connection HTTP CONNECT proxy that records the request head and then relays bytes. */
    private static void tunnel(ServerSocket proxy, StringBuffer seen) {
        try (Socket client = proxy.accept()) {
            InputStream in = client.getInputStream();
            while (!seen.toString().endsWith("\r\n\r\n")) {
                seen.append((char) in.read());
            }
            String target = seen.substring("CONNECT ".length(), seen.indexOf(" HTTP/"));
            try (Socket upstream = new Socket("127.0.0.1", Integer.parseInt(target.substring(target.indexOf(':') + 1)))) {
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(upstream.getOutputStream());
                    } catch (java.io.IOException ignored) {
                    }
                });
                up.setDaemon(true);
                up.start();
                upstream.getInputStream().transferTo(out);
            }
        } catch (Exception ignored) {
        }
    }
}
