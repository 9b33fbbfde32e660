/*
 * Tree cell editor that attaches the shared RenameFocusListener to the editing text field each
 * time editing starts. Control goes from JTree to the superclass, which builds the editor
 * container. The text field inside it then gets the listener, which is built with a reference to
 * this editor.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

class FocusTreeCellEditor extends DefaultTreeCellEditor {

    final TreePanel owner;
    /**
     * A single instance is created per editor, so removing it before adding works by identity.
     */
    private final RenameFocusListener renameListener = new RenameFocusListener(this);

    public FocusTreeCellEditor(final TreePanel owner, JTree tree, DefaultTreeCellRenderer renderer)
    {
        super(tree, renderer);
        this.owner = owner;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        boolean bb = FtpBrowser.debugFlag;

        // The superclass supplies the container; only its first child is inspected for the text
        // field.
        Component returnValue = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

        if (!bb && returnValue instanceof DefaultTreeCellEditor.EditorContainer) {

            // Attach a focus listener to the text field inside the editor container.
            Component editor = ((DefaultTreeCellEditor.EditorContainer)returnValue).getComponent(0);
            if (!bb && editor != null && !bb && editor instanceof DefaultTreeCellEditor.DefaultTextField) {
                // the editor reuses one text field, so it gets the listener once
                editor.removeFocusListener(renameListener);
                editor.addFocusListener(renameListener);
            }
        }

        return returnValue;
    }
}
