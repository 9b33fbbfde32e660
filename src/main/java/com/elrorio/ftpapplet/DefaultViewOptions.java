package com.elrorio.ftpapplet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/** The stored sites, in the site tree's order in a properties file; every change is written at once after a successful load. */
public class DefaultViewOptions implements SessionManager {
    private static final String PREFIX = "site.";
    private static final Set<String> SECRETS = Set.of("password", "accountPassword", "localPath", "keyPassword", "alias");
    private final CipherHelper cipher = new CipherHelper();
    private final File file;
    private final Vector sessions = new Vector();
    private String defaultName;
    private SiteProfileNode current;
    private boolean loaded;

    public DefaultViewOptions(ConnectionSettings settings) {
        String path = TransferFactory.browser == null ? null : TransferFactory.browser.getParameterOrProperty("sitesFile");
        file = path != null ? new File(path)
                : new File(new File(System.getProperty("user.home"), ".ftpbrowser"), "sites.properties");
        try {
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores a site and makes it the current one. */
    public void closeSession(SiteProfileNode session) {
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
        current = session;
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSession(SiteProfileNode session, int profileType) throws Exception {
        sessions.add(session);
        current = session;
        save();
    }

    public void openSessionAs(SiteProfileNode session, int profileType, String name) throws Exception {
        session.setName(name);
        openSession(session, profileType);
    }

    public SiteProfileNode getCurrentSession() {
        return current;
    }

    public Vector getSessions() {
        return sessions;
    }

    public void refresh() throws Exception {
        loaded = false;
        sessions.clear();
        Properties stored = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                stored.load(in);
            } finally {
                in.close();
            }
        }
        defaultName = stored.getProperty("default");
        for (int n = 0; stored.getProperty(PREFIX + n + ".name") != null; n++) {
            SiteProfileNode site = new SiteProfileNode(stored.getProperty(PREFIX + n + ".name"));
            for (Field field : fields()) {
                String value = stored.getProperty(PREFIX + n + "." + field.getName());
                if (value != null) {
                    set(site, field, SECRETS.contains(field.getName()) ? cipher.decrypt(value) : value);
                }
            }
            sessions.add(site);
        }
        loaded = true;
    }

    public String resolveName(String name) {
        String candidate = name;
        for (int n = 2; findSession(candidate) != null; n++) {
            candidate = name + " " + n;
        }
        return candidate;
    }

    public boolean isValidName(String name) {
        return name != null && name.trim().length() > 0 && findSession(name) == null;
    }

    public void moveSession(SiteProfileNode session, int direction) throws Exception {
        int index = sessions.indexOf(session);
        int target = index + direction;
        if (index < 0 || target < 0 || target >= sessions.size()) {
            return;
        }
        sessions.remove(index);
        sessions.add(target, session);
        save();
    }

    public void removeSession(SiteProfileNode session) throws Exception {
        sessions.remove(session);
        if (current == session) {
            current = null;
        }
        save();
    }

    /** Stores the name of the site the site manager shows first. */
    public void setDefaultName(String name) {
        defaultName = name;
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SiteProfileNode getDefaultSession() {
        return defaultName == null ? null : findSession(defaultName);
    }

    /** Whether a default site is stored. */
    public boolean isConnected() {
        return getDefaultSession() != null;
    }

    public SiteProfileNode findSession(String name) {
        for (Object session : sessions) {
            if (((SiteProfileNode) session).getName().equals(name)) {
                return (SiteProfileNode) session;
            }
        }
        return null;
    }

    private void save() throws Exception {
        if (!loaded) {
            throw new IllegalStateException("Sites file " + file + " could not be read; it is left unchanged");
        }
        Properties stored = new Properties();
        if (defaultName != null) {
            stored.setProperty("default", defaultName);
        }
        for (int n = 0; n < sessions.size(); n++) {
            SiteProfileNode site = (SiteProfileNode) sessions.get(n);
            for (Field field : fields()) {
                Object value = field.get(site);
                if (value instanceof Set) {
                    value = site.filtersToString();
                }
                if (value != null) {
                    String text = value.toString();
                    stored.setProperty(PREFIX + n + "." + field.getName(),
                            SECRETS.contains(field.getName()) ? cipher.encrypt(text) : text);
                }
            }
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            stored.store(out, "FTP Browser sites");
        } finally {
            out.close();
        }
    }

    private static Vector<Field> fields() {
        Vector<Field> fields = new Vector<Field>();
        for (Field field : SiteProfileNode.class.getDeclaredFields()) {
            Class<?> type = field.getType();
            if (!Modifier.isStatic(field.getModifiers()) && (type == String.class || type == int.class
                    || type == long.class || type == boolean.class || type == Set.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void set(SiteProfileNode site, Field field, String value) throws Exception {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(site, Integer.parseInt(value));
        } else if (type == long.class) {
            field.setLong(site, Long.parseLong(value));
        } else if (type == boolean.class) {
            field.setBoolean(site, Boolean.parseBoolean(value));
        } else if (type == Set.class) {
            site.parseFilters(value);
        } else {
            field.set(site, value);
        }
    }
}
