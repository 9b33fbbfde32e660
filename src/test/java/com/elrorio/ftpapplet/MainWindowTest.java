package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opens the main window (needs a display, e.g. Xvfb) and browses local folders. */
class MainWindowTest {
    @TempDir
    Path dir;
    private AppFrame frame;
    private FileTablePanel localPanel;
    private JTable table;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        frame = onEdt(() -> {
            AppFrame f = new AppFrame();
            f.open();
            return f;
        });
        localPanel = onEdt(() -> find(frame, FileTablePanel.class).get(0));
        table = localPanel.getTable();
    }

    @AfterEach
    void close() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void browsesAndSortsLocalFolders() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        Files.write(dir.resolve("big.txt"), new byte[3000]);
        Files.write(dir.resolve("a.txt"), new byte[10]);
        Files.write(dir.resolve("sub").resolve("inner.txt"), new byte[1]);

        // typing a path into the local path field and pressing Enter lists that folder
        SwingUtilities.invokeAndWait(() -> {
            InputTextField field = find(frame, InputTextField.class).get(0);
            field.setText(dir.toString());
            field.postActionEvent();
        });
        assertEquals(List.of("..", "sub", "a.txt", "big.txt"), waitForNames(4));

        // a click on the size header sorts by size, a second click reverses
        clickHeader(2);
        assertEquals(List.of("..", "sub", "a.txt", "big.txt"), names());
        clickHeader(2);
        assertEquals(List.of("..", "big.txt", "a.txt", "sub"), names());

        // Enter on a folder opens it; Enter on ".." goes back up
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(3, 3));
        pressEnter();
        assertEquals(List.of("..", "inner.txt"), waitForNames(2));
        assertEquals(dir.resolve("sub").toFile(), localPanel.getCurrentDir());
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        pressEnter();
        assertEquals(4, waitForNames(4).size());
        assertEquals(dir.toFile(), localPanel.getCurrentDir());
    }

    @Test
    void theFilterButtonHidesTheMatchingLocalFiles() throws Exception {
        Files.write(dir.resolve("a.txt"), new byte[1]);
        Files.write(dir.resolve("b.log"), new byte[1]);
        SwingUtilities.invokeAndWait(() -> {
            InputTextField field = find(frame, InputTextField.class).get(0);
            field.setText(dir.toString());
            field.postActionEvent();
        });
        assertEquals(3, waitForNames(3).size());

        // the filter button of the local toolbar asks for the pattern of the names to hide
        Toolbar toolbar = onEdt(() -> find(frame, Toolbar.class).get(0));
        SwingUtilities.invokeLater(toolbar.getButton(4)::doClick);
        javax.swing.JDialog prompt = waitForWindow(javax.swing.JDialog.class);
        SwingUtilities.invokeAndWait(() -> find(prompt, javax.swing.JTextField.class).get(0).setText(".*\\.log"));
        SwingUtilities.invokeLater(find(prompt, javax.swing.JButton.class).get(0)::doClick);
        assertEquals(List.of("..", "a.txt"), waitForNames(2));
    }

    private void clickHeader(int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTableHeader header = table.getTableHeader();
            Rectangle r = header.getHeaderRect(column);
            for (java.awt.event.MouseListener l : header.getMouseListeners()) {
                if (l instanceof HeaderMouseAdapter) {
                    l.mouseClicked(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
                }
            }
        });
    }

    private void pressEnter() throws Exception {
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(
                new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
    }

    private List<String> names() throws Exception {
        return names(table);
    }

    private List<String> waitForNames(int count) throws Exception {
        return waitForNames(this::names, count);
    }

    /** The names a file table shows. */
    static List<String> names(JTable table) throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int row = 0; row < table.getRowCount(); row++) {
                names.add(((ListItem) table.getValueAt(row, 1)).getName());
            }
            return names;
        });
    }

    /** Opens the main window on this local folder. */
    static AppFrame openWindow(Path localDirectory) throws Exception {
        System.setProperty("localDirectory", localDirectory.toString());
        return onEdt(() -> {
            AppFrame f = new AppFrame();
            f.open();
            return f;
        });
    }

    /** Closes every window and forgets the local folder and the password typed at login. */
    static void closeWindows() throws Exception {
        System.clearProperty("localDirectory");
        SessionToken.clearToken();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Closes the message box that shows up and gives its text, or null after 10 s. */
    static String message() throws Exception {
        String[] text = new String[1];
        for (long end = System.currentTimeMillis() + 10000; text[0] == null && System.currentTimeMillis() < end;
                Thread.sleep(50)) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (JOptionPane pane : find((JDialog) w, JOptionPane.class)) {
                            text[0] = pane.getMessage().toString();
                            w.dispose();
                        }
                    }
                }
            });
        }
        return text[0];
    }

    /** The names a listing shows once it has the given number of rows (or after 5 s). */
    static List<String> waitForNames(Callable<List<String>> names, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> found = names.call();
        while (found.size() != count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            found = names.call();
        }
        return found;
    }

    /** The window of the type that shows up, or null after 5 s. */
    static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
        }
        return null;
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        assertNotNull(result.get());
        return result.get();
    }

    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
