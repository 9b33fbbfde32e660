package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** The button of TriangleIcon.showDemo. */
class ButtonActionListener implements ActionListener {
    private boolean up;

    public void actionPerformed(ActionEvent e) {
        up = !up;
        ((AbstractButton) e.getSource()).setIcon(new TriangleIcon(up ? TriangleIcon.UP : TriangleIcon.DOWN));
    }
}
