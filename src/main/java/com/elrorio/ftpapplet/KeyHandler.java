package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

class KeyHandler extends KeyAdapter {
    final InputDialog owner;

    KeyHandler(InputDialog owner, EmptyHolder tag) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        String text = ((JTextComponent) e.getSource()).getText();
        InputDialog.getOptionPanel(owner).setLeftEnabled(text.trim().length() > 0);
    }
}
