package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * The button of {@link TriangleIcon#showDemo}: each press turns its triangle the other way.
 */
class ButtonActionListener implements ActionListener {
    private boolean up;

    public void actionPerformed(ActionEvent e) {
        up = !up;
        ((AbstractButton) e.getSource()).setIcon(new TriangleIcon(up ? TriangleIcon.UP : TriangleIcon.DOWN));
    }
}
