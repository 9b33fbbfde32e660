/*
 * Tree selection listener that passes every selection change, with its event, to the static
 * SettingsPanel.handleTreeSelection along with the SettingsPanel given at construction.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The tree selection listener
 *
 * @see javax.swing.event.TreeSelectionListener
 */

class TreeSelectionHandler implements TreeSelectionListener
{


    final SettingsPanel owner;

    TreeSelectionHandler(SettingsPanel t)
    {
        owner = t;
    }

    /**
     * TreeNode selection changed
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        SettingsPanel.handleTreeSelection(owner, e);
    }


}
