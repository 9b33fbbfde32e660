package com.elrorio.inet.ftp;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.objenesis.ObjenesisStd;

/**
 * Apache FtpServer on 127.0.0.1 with one user "tester"/"secret" whose home is the given directory; with TLS
 * (explicit, or implicit) when given an SSL configuration, and an Ftplet that sees the sessions when given one.
 */
public final class FtpTestServer {

    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    public final int port;
    private final FtpServer server;

    public FtpTestServer(File home, File work) throws Exception {
        this(home, work, null, false, null);
    }

    public FtpTestServer(File home, File work, SslConfiguration ssl, boolean implicit, Ftplet ftplet) throws Exception {
        this(home, work, ssl, implicit, ftplet, "127.0.0.1");
    }

    /** As above, with the address that PASV names (the data ports listen on 127.0.0.1 alone). */
    public FtpTestServer(File home, File work, SslConfiguration ssl, boolean implicit, Ftplet ftplet, String passiveExternalAddress) throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress(passiveExternalAddress);
        data.setSslConfiguration(ssl);
        listener.setSslConfiguration(ssl);
        listener.setImplicitSsl(implicit);
        if (ftplet != null) {
            serverFactory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("probe", ftplet)));
        }
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        File usersFile = new File(work, "users.properties");
        usersFile.createNewFile();
        users.setFile(usersFile);
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        server = serverFactory.createServer();
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** An engine for this server whose monitor is a facade made without its constructor (the licence check). */
    public FtpClient2 engine(String password) {
        FtpClient2 engine = new FtpClient2();
        engine.setMonitor(new ObjenesisStd().newInstance(FtpClient.class));
        engine.setHost("127.0.0.1");
        engine.setTransferMode(port);
        engine.setUsername(USER);
        engine.setPassword(password);
        return engine;
    }

    /** The facade over an engine, made without its constructor (the licence check) and set as the engine's monitor. */
    public static FtpClient facade(FtpClient2 engine) throws Exception {
        FtpClient client = new ObjenesisStd().newInstance(FtpClient.class);
        set(FtpClient.class, client, "session", engine);
        engine.setMonitor(client);
        return client;
    }

    /** Bytes of the given size in a pattern set by the seed. */
    public static byte[] content(int size, int seed) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * seed + 7);
        }
        return bytes;
    }

    /** Sets a field as a constructor that the tests do not run would have set it. */
    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
