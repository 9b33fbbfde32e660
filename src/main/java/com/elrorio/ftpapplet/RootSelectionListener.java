/*
 * Tree selection listener that calls TreePanel.onRootSelected whenever the new selection path ends
 * at the root node.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class RootSelectionListener implements TreeSelectionListener {
    final TreePanel tree;

    RootSelectionListener(TreePanel tree) {
        this.tree = tree;
    }

    public void valueChanged(TreeSelectionEvent event) {
        // The cast requires every node in the tree to be a SiteProfileNode, or a
        // ClassCastException is thrown here.
        SiteProfileNode node = (SiteProfileNode) event.getPath().getLastPathComponent();

    if(node.isRoot()) {
            TreePanel.onRootSelected(tree);
        }
    }
}
