/*
 * JTree that always asks its scroll pane for a 200 by 250 viewport, whatever the size of its
 * model.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

 class PreferredSizeTree extends JTree {

    final FileTreePanel owner;

    PreferredSizeTree(FileTreePanel owner, TreeModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(200, 250);
    }
}
