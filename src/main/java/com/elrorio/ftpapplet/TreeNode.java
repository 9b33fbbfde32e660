package com.elrorio.ftpapplet;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNode extends DefaultMutableTreeNode {
    private final String path;
    private final boolean folder;
    boolean loaded;

    public TreeNode(String name, String path, boolean folder) {
        super(name, folder);
        this.path = path;
        this.folder = folder;
    }

    public String getRemotePath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }
}
