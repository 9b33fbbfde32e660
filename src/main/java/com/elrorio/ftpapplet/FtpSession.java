package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import com.elrorio.filetransfer.FileTransferProgressEvent;

/** The transfer queue and log window. */
public class FtpSession extends JDialog {
    private final FtpBrowser browser;
    private final TransferTableModel taskModel;
    private final SessionView view;
    private final ContextMenu contextMenu;
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JTextArea textComponent = new JTextArea(6, 60);
    private final FileHistory fileHistory = new FileHistory();
    private final Queue<String> pendingLines = new ConcurrentLinkedQueue<String>();
    private final JTable table;

    public FtpSession(FtpBrowser browser) {
        super(browser.getRootFrame(), browser.translateMessage("queue.title"));
        this.browser = browser;
        taskModel = new TransferTableModel(this);
        view = new SessionView(taskModel);
        table = new JTable(taskModel);
        table.setDefaultRenderer(Object.class, new TaskRenderer());
        table.addMouseListener(new TableMouseHandler(this, table));
        contextMenu = new ContextMenu(this);
        addItem(contextMenu, "queue.log", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contextMenu.getTarget().finishTransfer();
            }
        });
        addItem(contextMenu, "queue.stop", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contextMenu.getTarget().setStopped(true);
            }
        });
        addItem(contextMenu, "queue.restart", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contextMenu.getTarget().startTransfer();
            }
        });
        addItem(contextMenu, "queue.remove", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remove(contextMenu.getTarget());
            }
        });
        addItem(contextMenu, "queue.details", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDetails(contextMenu.getTarget());
            }
        });
        ClipboardCopyListener clipboard = new ClipboardCopyListener(this, null);
        for (String command : new String[] { "copy", "clear" }) {
            addItem(popupMenu, "log." + command, clipboard).setActionCommand(command);
        }
        textComponent.setEditable(false);
        textComponent.addMouseListener(new PopupMouseAdapter(this));
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        ToolbarActionListener commands = new ToolbarActionListener(this, null);
        for (String command : new String[] { "reload", "clear", "close", "refresh" }) {
            JButton button = new JButton(browser.translateMessage("queue." + command));
            button.setActionCommand(command);
            button.addActionListener(commands);
            toolbar.add(button);
        }
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table),
                new JScrollPane(textComponent));
        split.setResizeWeight(0.6);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        pack();
    }

    private JMenuItem addItem(JPopupMenu menu, String key, java.awt.event.ActionListener listener) {
        JMenuItem item = menu.add(browser.translateMessage(key));
        item.addActionListener(listener);
        return item;
    }

    private void remove(TransferTask task) {
        if (task.getLocalFile() != null) {
            taskModel.removeFile(task.getLocalFile().getFile());
        } else {
            taskModel.removeByName(task.getRemoteFile().getPath());
        }
    }

    private void showDetails(TransferTask task) {
        Object[][] rows = { { browser.translateMessage("queue.file"), task.getPath() },
                { browser.translateMessage("queue.status"), String.valueOf(task.getProgressController().getTotalBytes()) },
                { browser.translateMessage("queue.progress"), task.getProgress() + "%" } };
        DataTable details = new DataTable(browser, task.getPath(),
                new Object[] { browser.translateMessage("details.name"), browser.translateMessage("details.value") }, rows);
        details.setLocationRelativeTo(this);
        details.setVisible(true);
    }

    static FtpBrowser getBrowser(FtpSession session) {
        return session.browser;
    }

    static TransferTableModel getTaskModel(FtpSession session) {
        return session.taskModel;
    }

    static ContextMenu getContextMenu(FtpSession session) {
        return session.contextMenu;
    }

    static JPopupMenu getPopupMenu(FtpSession session) {
        return session.popupMenu;
    }

    static JTextArea getTextComponent(FtpSession session) {
        return session.textComponent;
    }

    static FileHistory getFileHistory(FtpSession session) {
        return session.fileHistory;
    }

    static FtpSession getController(FtpSession session) {
        return session;
    }

    SessionView getView() {
        return view;
    }

    /** Stops all transfers of the queue. */
    public void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                taskModel.refreshAll();
            }
        });
    }

    /** Hides the window. */
    public void closeSession() {
        setVisible(false);
    }

    public void addTask(TransferTask task) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                taskModel.addRow(task);
                if (!isVisible()) {
                    setLocationRelativeTo(browser);
                    setVisible(true);
                }
            }
        });
    }

    public void addFile(File file) {
        FileHistory.getEntries(fileHistory).add(file.getAbsolutePath());
    }

    public void addFile(TransferSettings file) {
        FileHistory.getEntries(fileHistory).add(file.getPath());
    }

    /** BufferedLogWriter writes the line, with passwords masked. */
    public synchronized void log(String message) {
        pendingLines.add(message);
        BufferedLogWriter writer = new BufferedLogWriter(browser, pendingLines, textComponent);
        writer.start();
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void fireStatus(String message) {
        log(message);
    }

    public void transferStarted() {
        log(browser.translateMessage("queue.started"));
    }

    public void connectionFailed() {
        log(browser.translateMessage("queue.failed"));
    }

    public void transferFinished(DownloadInfo file, boolean failed) {
        log(browser.translateMessage(failed ? "queue.fileFailed" : "queue.fileDone") + " " + file.getFile().getPath());
    }

    public void markFinished(TransferSettings file, boolean failed) {
        log(browser.translateMessage(failed ? "queue.fileFailed" : "queue.fileDone") + " " + file.getHost());
    }

    public void allTransfersFinished() {
        log(browser.translateMessage("queue.done"));
    }

    public void updateProgress(FileTransferProgressEvent event, File file, long offset, int tip) {
        long total = Math.max(event.getTotalBytes(), offset);
        long done = event.getBytes() + offset;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                taskModel.updateProgressByFile(done, total, percent(done, total), file, tip);
            }
        });
    }

    public void updateProgress(FileTransferProgressEvent event, TransferSettings file, long offset, int tip) {
        long total = Math.max(event.getTotalBytes(), offset);
        long done = event.getBytes() + offset;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                taskModel.updateProgressByInfo(done, total, percent(done, total), file, tip);
            }
        });
    }

    private static int percent(long done, long total) {
        return total <= 0 ? 100 : (int) Math.min(100, done * 100 / total);
    }

    private class TaskRenderer extends DefaultTableCellRenderer {
        private final JProgressBar bar = new JProgressBar(0, 100);

        TaskRenderer() {
            bar.setStringPainted(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus,
                int row, int column) {
            TransferTask task = (TransferTask) value;
            if (column == 1) {
                bar.setValue(task.getProgress());
                return bar;
            }
            String text = column == 0 ? task.getPath() : task.getProgressController().getStatusField().getText();
            return super.getTableCellRendererComponent(t, text, selected, focus, row, column);
        }
    }
}
