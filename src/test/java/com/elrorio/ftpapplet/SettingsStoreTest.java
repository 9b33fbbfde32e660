package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

/** The rules the windows rest on: texts by key, and the stored sites. */
class SettingsStoreTest {
    @TempDir
    Path dir;

    @AfterEach
    void clear() {
        System.clearProperty("sitesFile");
        System.clearProperty("language");
    }

    @Test
    void textsFallBackToTheKeyAndToTheDefaultLanguage() throws Exception {
        Files.write(dir.resolve("messages.properties"),
                List.of("# comment line", "menu.file = File", "a=b=c"));
        // no messages_xx file: the default one is read
        System.setProperty("language", "xx");
        FtpBrowser browser = new ObjenesisStd().newInstance(FtpBrowser.class);
        PropertyLoader loader = new PropertyLoader(dir.toUri().toURL(), browser, false);
        loader.loadLocalized();
        assertEquals("File", loader.getPropertyOrDefault("menu.file", "menu.file"));
        assertEquals("a", loader.getPropertyOrDefault("a", "a"));
        assertEquals("Quit", loader.getPropertyOrDefault("menu.quit", "Quit"));
    }

    @Test
    void storedSitesKeepTheirSettingsOrderAndUniqueNames() throws Exception {
        System.setProperty("sitesFile", dir.resolve("sites.properties").toString());
        DefaultViewOptions sites = new DefaultViewOptions(null);
        SiteProfileNode first = new SiteProfileNode("Home");
        first.setPort(2222);
        first.setPassive(false);
        first.setConnectTimeout(5000L);
        first.parseFilters("*.bak, *.tmp");
        first.setPassword("secret");
        sites.openSession(first, 0);
        sites.openSessionAs(new SiteProfileNode("x"), 0, sites.resolveName("Home"));
        assertEquals("Home 2", ((SiteProfileNode) sites.getSessions().get(1)).getName());
        assertFalse(sites.isValidName("Home"));
        assertFalse(sites.isValidName(" "));

        sites.moveSession(first, 1);
        sites.moveSession(first, 1); // already last: stays
        sites.setDefaultName("Home");

        DefaultViewOptions read = new DefaultViewOptions(null);
        assertEquals("Home 2", ((SiteProfileNode) read.getSessions().get(0)).getName());
        SiteProfileNode home = read.getDefaultSession();
        assertEquals(2222, home.getPort());
        assertFalse(home.isPassive());
        assertEquals(5000L, home.getConnectTimeout());
        assertEquals(Set.of("*.bak", "*.tmp"), home.getFilters());
        assertTrue(read.isConnected());
        assertEquals("secret", home.getPassword());
        assertFalse(Files.readString(dir.resolve("sites.properties")).contains("secret"));
    }
}
