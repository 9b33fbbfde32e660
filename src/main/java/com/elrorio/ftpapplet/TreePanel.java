package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** The site tree of the site manager; {@link SessionManager#closeSession} stores a site. */
public class TreePanel extends JPanel {
    private final SessionManager sessions;
    private final SiteProfileNode root = new SiteProfileNode(TransferFactory.browser.translateMessage("sites.root"));
    private DefaultTreeModel model;
    private JTree tree;
    private TreeSelectionListener treeListener;
    private Refreshable selectionHandler;
    private JButton upButton;
    private JButton downButton;
    private SettingsPanel settingsPanel;
    private JFileChooser fileChooser;

    public TreePanel(SessionManager sessions) {
        super(new BorderLayout());
        this.sessions = sessions;
        root.setRootNode(true);
    }

    public void setFileChooser(JFileChooser chooser) {
        fileChooser = chooser;
    }

    public void setTreeListener(TreeSelectionListener listener) {
        treeListener = listener;
    }

    public void setUploadButton(JButton button) {
        upButton = button;
    }

    public void setDownloadButton(JButton button) {
        downButton = button;
    }

    public void setSelectionHandler(Refreshable handler) {
        selectionHandler = handler;
    }

    public void setSettingsPanel(SettingsPanel panel) {
        settingsPanel = panel;
    }

    public void build() {
        model = new DefaultTreeModel(root) {
            @Override
            public void valueForPathChanged(TreePath path, Object value) {
                SiteProfileNode node = (SiteProfileNode) path.getLastPathComponent();
                String name = value.toString().trim();
                if (!node.isRoot() && !name.equals(node.getName()) && sessions.isValidName(name)) {
                    node.setName(name);
                    store(node);
                }
                nodeChanged(node);
            }
        };
        for (Object site : sessions.getSessions()) {
            root.add((SiteProfileNode) site);
        }
        tree = new JTree(model);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        tree.setCellRenderer(renderer);
        tree.setCellEditor(new FocusTreeCellEditor(this, tree, renderer));
        tree.setEditable(true);
        tree.setRootVisible(true);
        tree.addTreeSelectionListener(treeListener);
        tree.addTreeSelectionListener(new RootSelectionListener(this));
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                updateButtons();
            }
        });
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(180, 300));
        add(scroll, BorderLayout.CENTER);
        SiteProfileNode site = sessions.getDefaultSession();
        select(site != null ? site : root);
    }

    private void select(SiteProfileNode node) {
        TreePath path = new TreePath(model.getPathToRoot(node));
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        updateButtons();
    }

    SiteProfileNode getSelectedSite() {
        TreePath path = tree.getSelectionPath();
        SiteProfileNode node = path == null ? null : (SiteProfileNode) path.getLastPathComponent();
        return node == null || node.isRoot() ? null : node;
    }

    private void updateButtons() {
        SiteProfileNode site = getSelectedSite();
        int index = site == null ? -1 : root.getIndex(site);
        upButton.setEnabled(index > 0);
        downButton.setEnabled(index >= 0 && index < root.getChildCount() - 1);
    }

    private void store(SiteProfileNode site) {
        try {
            sessions.closeSession(site);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSite(SiteProfileNode site) {
        if (site == null || site.isRoot()) {
            return;
        }
        if (site.getParent() == null) {
            model.insertNodeInto(site, root, root.getChildCount());
        }
        store(site);
        model.nodeChanged(site);
        select(site);
    }

    void addSite(SiteProfileNode site, String name) throws Exception {
        sessions.openSessionAs(site, 0, sessions.resolveName(name));
        model.insertNodeInto(site, root, root.getChildCount());
        select(site);
        tree.startEditingAtPath(tree.getSelectionPath());
    }

    void removeSelectedSite() throws Exception {
        SiteProfileNode site = getSelectedSite();
        if (site != null) {
            sessions.removeSession(site);
            model.removeNodeFromParent(site);
            select(root);
        }
    }

    void moveSelectedSite(int direction) throws Exception {
        SiteProfileNode site = getSelectedSite();
        if (site != null) {
            int index = root.getIndex(site) + direction;
            sessions.moveSession(site, direction);
            model.removeNodeFromParent(site);
            model.insertNodeInto(site, root, index);
            select(site);
        }
    }

    static void onRootSelected(TreePanel panel) {
        panel.selectionHandler.refresh();
    }
}
