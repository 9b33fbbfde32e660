package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** The progress window of one transfer: its bar, bytes so far and log. */
public class ClipboardPanel extends JDialog {
    private final TransferTask task;
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JTextField statusField = new JTextField();
    private final JTextArea textArea = new JTextArea(12, 50);
    private final JPopupMenu popupMenu = new JPopupMenu();
    private long totalBytes;
    private long transferred;

    public ClipboardPanel(TransferTask task) {
        super(task.getTransferHandler().getRootFrame(), task.getPath());
        this.task = task;
        progressBar.setStringPainted(true);
        statusField.setEditable(false);
        textArea.setEditable(false);
        ActionListener clipboard = new ClipboardActionListener(this);
        for (String command : new String[] { "copy", "clear" }) {
            JMenuItem item = popupMenu.add(task.getTransferHandler().translateMessage("log." + command));
            item.setActionCommand(command);
            item.addActionListener(clipboard);
        }
        textArea.addMouseListener(new PopupMouseAdapter2(this));
        getContentPane().add(progressBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        getContentPane().add(statusField, BorderLayout.SOUTH);
        pack();
    }

    static JPopupMenu getPopupMenu(ClipboardPanel panel) {
        return panel.popupMenu;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JTextField getStatusField() {
        return statusField;
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public JTextArea getContent() {
        textArea.setText(null);
        return textArea;
    }

    /** Shows the window. */
    public void reset() {
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** The bytes transferred so far: where a transfer that starts again resumes. */
    public long getTotalBytes() {
        return transferred;
    }

    public void setSize(long size) {
        totalBytes = size;
        showStatus();
    }

    public void setTransferred(long bytes) {
        transferred = bytes;
        showStatus();
    }

    public void updateProgress(int percent) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(percent);
            }
        });
    }

    private void showStatus() {
        String text = transferred + " / " + totalBytes;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusField.setText(text);
            }
        });
    }

    public void stopProgress() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setIndeterminate(false);
            }
        });
    }

    public void cancel() {
        task.setStopped(true);
    }

    public void resetProgress() {
        transferred = 0;
        updateProgress(0);
    }

    public void clearStatus() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusField.setText(null);
            }
        });
    }
}
