package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileTransferSession;

/** The dialog choosing a folder on the server for the target field. */
public class FileTreePanel extends JDialog implements TreeWillExpandListener {
    private final FtpBrowser browser;
    private final JTextComponent target;
    private final DefaultTreeModel model;
    private final JTree tree;

    public FileTreePanel(FtpBrowser browser, Window owner, JTextComponent target) {
        super(owner, browser.translateMessage("folders.title"), ModalityType.APPLICATION_MODAL);
        this.browser = browser;
        this.target = target;
        TreeNode root = new TreeNode("/", "/", true);
        model = new DefaultTreeModel(root, true);
        tree = new PreferredSizeTree(this, model);
        tree.setCellRenderer(new FolderIconRenderer(this));
        tree.addKeyListener(new EnterKeyAdapter(this));
        tree.addTreeWillExpandListener(this);
        load(root);
        JButton ok = new JButton(browser.translateMessage("button.ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose();
            }
        });
        JButton cancel = new JButton(browser.translateMessage("button.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        pack();
        setLocationRelativeTo(owner);
    }

    private void load(TreeNode node) {
        if (node.loaded) {
            return;
        }
        node.loaded = true;
        FileTransferSession session = browser.getTransfer();
        try {
            String current = session.getCurrentDirectory();
            session.changeWorkingDirectory(node.getRemotePath());
            try {
                for (Enumeration entries = session.listCurrentDirectory(); entries.hasMoreElements();) {
                    FileEntry entry = (FileEntry) entries.nextElement();
                    String name = entry.getFilename();
                    if (!name.equals(".") && !name.equals("..")) {
                        String path = node.getRemotePath().endsWith("/") ? node.getRemotePath() + name : node.getRemotePath() + "/" + name;
                        model.insertNodeInto(new TreeNode(name, path, entry.isDirectory()), node, node.getChildCount());
                    }
                }
            } finally {
                session.changeWorkingDirectory(current);
            }
        } catch (Exception e) {
            browser.showError(browser.translateMessage("folders.title"), e.getMessage());
        }
    }

    public void treeWillExpand(TreeExpansionEvent event) {
        load((TreeNode) event.getPath().getLastPathComponent());
    }

    public void treeWillCollapse(TreeExpansionEvent event) {
    }

    void handleEnterKey(KeyEvent event) {
        choose();
    }

    private void choose() {
        TreePath selected = tree.getSelectionPath();
        TreeNode node = selected == null ? null : (TreeNode) selected.getLastPathComponent();
        if (node != null && node.isFolder()) {
            target.setText(node.getRemotePath());
            dispose();
        }
    }
}
