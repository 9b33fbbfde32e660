package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.MainWindowTest.closeWindows;
import static com.elrorio.ftpapplet.MainWindowTest.find;
import static com.elrorio.ftpapplet.MainWindowTest.onEdt;
import static com.elrorio.ftpapplet.MainWindowTest.openWindow;
import static com.elrorio.ftpapplet.MainWindowTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The site manager: add, edit, save, reorder, rename and delete sites, and read them back. */
class SiteManagerTest {
    @TempDir
    Path dir;
    private AppFrame frame;
    private SiteManagerDialog dialog;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("sitesFile", dir.resolve("sites.properties").toString());
        frame = openWindow(dir);
        // the menu item opens the modal site manager
        SwingUtilities.invokeLater(() -> menuItem(frame, "Site manager...").doClick());
        dialog = waitForWindow(SiteManagerDialog.class);
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("sitesFile");
        closeWindows();
    }

    static JMenuItem menuItem(AppFrame frame, String text) {
        JMenuBar bar = find(frame.getContentPane(), JMenuBar.class).get(0);
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
                if (text.equals(bar.getMenu(m).getItem(i).getText())) {
                    return bar.getMenu(m).getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JButton button : find(dialog, JButton.class)) {
                if (text.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    private static Object field(SettingsPanel panel, String name) {
        try {
            Field field = SettingsPanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(panel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void type(String fieldName, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) field(find(dialog, SettingsPanel.class).get(0), fieldName))
                .setText(text));
    }

    private List<String> treeNames() throws Exception {
        return onEdt(() -> {
            JTree tree = find(dialog, JTree.class).get(0);
            List<String> names = new ArrayList<String>();
            SiteProfileNode root = (SiteProfileNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                names.add(root.getChildAt(i).toString());
            }
            return names;
        });
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<String>();
        for (Object site : new DefaultViewOptions(null).getSessions()) {
            names.add(((SiteProfileNode) site).getName());
        }
        return names;
    }

    @Test
    void addsEditsReordersRenamesDeletesAndReloadsSites() throws Exception {
        click("New site");
        SwingUtilities.invokeAndWait(() -> find(dialog, JTree.class).get(0).stopEditing());
        type("hostField", "127.0.0.1");
        type("userField", "alice");
        type("portField", "2121");
        // the key/certificate tab and the proxy tab
        SwingUtilities.invokeAndWait(() -> {
            SettingsPanel panel = find(dialog, SettingsPanel.class).get(0);
            ((javax.swing.AbstractButton) field(panel, "keyBox")).doClick();
            ((javax.swing.JComboBox) field(panel, "proxyTypeBox")).setSelectedItem("SOCKS");
        });
        type("keyPathField", "/keys/id_rsa");
        type("keyPassField", "phrase");
        type("certFileField", "/keys/client.p12");
        type("certPathField", "client");
        type("proxyServerField", "proxy.local");
        type("proxyPortField", "1080");
        type("proxyUserField", "bob");
        type("proxyPasswordField", "pw-7q");
        click("Save");
        click("New site");
        SwingUtilities.invokeAndWait(() -> find(dialog, JTree.class).get(0).stopEditing());
        assertEquals(List.of("New site", "New site 2"), treeNames());

        click("Up");
        assertEquals(List.of("New site 2", "New site"), treeNames());
        assertEquals(List.of("New site 2", "New site"), storedNames());

        // each edit in place reuses one text field, which ends the edit once when it loses the focus
        long[] focusListeners = new long[1];
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(dialog, JTree.class).get(0);
            for (int edit = 0; edit < 2; edit++) {
                tree.cancelEditing();
                tree.startEditingAtPath(tree.getPathForRow(1));
            }
            JTextComponent field = find(tree, JTextComponent.class).get(0);
            focusListeners[0] = Arrays.stream(field.getFocusListeners())
                    .filter(l -> l instanceof RenameFocusListener).count();
            tree.cancelEditing();
        });
        assertEquals(1, focusListeners[0]);

        // rename in place: the tree's editor hands the typed name to the model
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(dialog, JTree.class).get(0);
            SiteProfileNode root = (SiteProfileNode) tree.getModel().getRoot();
            tree.getModel().valueForPathChanged(new TreePath(new Object[] { root, root.getChildAt(1) }), "Office");
        });
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(dialog, JTree.class).get(0);
            tree.setSelectionRow(1);
        });
        click("Delete");
        assertEquals(List.of("Office"), treeNames());

        List<Object> stored = new ArrayList<Object>(new DefaultViewOptions(null).getSessions());
        assertEquals(1, stored.size());
        SiteProfileNode site = (SiteProfileNode) stored.get(0);
        assertEquals("Office", site.getName());
        assertEquals("127.0.0.1", site.getHost());
        assertEquals("alice", site.getUser());
        assertEquals(2121, site.getPort());
        assertEquals("FTP", site.getProtocol());
        assertEquals(List.of(true, "/keys/id_rsa", "phrase", "/keys/client.p12", "client"), List.of(site.isKeyEnabled(),
                site.getKeyPath(), site.getKeyPassword(), site.getCertFile(), site.getCertPath()));
        assertEquals(List.of(true, "SOCKS", "proxy.local", 1080, "bob", "pw-7q"), List.of(site.isUseProxy(),
                site.getProxyType(), site.getProxyHost(), site.getProxyPort(), site.getProxyUser(),
                site.getProxyPassword()));
        String file = Files.readString(dir.resolve("sites.properties"));
        assertEquals(List.of(false, false), List.of(file.contains("phrase"), file.contains("pw-7q")));
    }

    @Test
    void aSitesFileThatDoesNotLoadIsNotOverwritten() throws Exception {
        Path file = dir.resolve("sites.properties");
        String text = "site.0.name=Home\nsite.0.port=ftp\n";
        Files.writeString(file, text);
        DefaultViewOptions sites = new DefaultViewOptions(null);
        assertThrows(IllegalStateException.class, () -> sites.openSession(new SiteProfileNode("Office"), 0));
        assertEquals(text, Files.readString(file));
    }
}
