/*
 * Builds a one-row button bar: a rigid spacer in column 0, then a DialogButton in column 1 labeled
 * with the translated OK key and a ListenerButton in column 2 labeled with the translated Cancel
 * key. Both buttons receive the same action and key listeners from the caller. The three
 * constructors differ only in spacer width and column weights, and one of them can start the left
 * button disabled. setLeftEnabled changes that button's state afterwards.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JPanel;

public class ActionBarPanel extends JPanel {

    /**
     * Labeled from lookupStrings[1], the OK key; this is the only part setLeftEnabled and the
     * leftEnabled argument touch.
     */
    private DialogButton leftPart;
    /**
     * Labeled from lookupStrings[0], the Cancel key; this class never changes its enabled state.
     */
    private ListenerButton rightPart;

    public ActionBarPanel(FtpBrowser ftpBrowser, ActionListener al,
                          KeyListener kl, Dimension size) {

        // Both buttons share one ActionListener and one KeyListener, so those listeners have to
        // tell the two apart by event source or command.
        this.leftPart = new DialogButton(al, kl, ftpBrowser, ftpBrowser.translateMessage(lookupStrings[1]));
        this.rightPart = new ListenerButton(al, kl, ftpBrowser, ftpBrowser.translateMessage(lookupStrings[0]));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // HORIZONTAL fill stretches each component across its column's width but leaves its height
        // at the preferred size.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.setLayout(gbl);
        // Integer division truncates: a width of 450 gives a 150-pixel spacer, and 100 gives 33.
        int width = (size.width / 3);
        // Invisible fixed-size spacer that pushes the two buttons toward the right edge.
        Component glue = Box.createRigidArea(new Dimension(width, 25));
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Weights of 0.5, 0.25 and 0.25 give half of any spare width to the spacer column and a
        // quarter to each button: 200 spare pixels become 100, 50 and 50.
        gbc.weightx = 0.50;
        gbc.insets = new Insets(3, 0, 0, 0);
        
        // GridBagLayout keeps its own copy of gbc at add time, so changing gridx and weightx
        // afterwards affects only the next component.
        this.add(glue, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.25;
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(this.leftPart, gbc);
        
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 0.25;
        
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(this.rightPart, gbc);
    }

    public ActionBarPanel(FtpBrowser ftpBrowser, ActionListener al,
                          KeyListener kl, Dimension size, boolean leftEnabled) {

        this.leftPart = new DialogButton(al, kl, ftpBrowser, ftpBrowser.translateMessage(lookupStrings[1]));
        this.rightPart = new ListenerButton(al, kl, ftpBrowser, ftpBrowser.translateMessage(lookupStrings[0]));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.setLayout(gbl);
        int width = (size.width / 3);
        Component glue = Box.createRigidArea(new Dimension(width, 25));
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.50;
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(glue, gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.25;
        gbc.insets = new Insets(3, 0, 0, 0);
        
        // Set before add so the button first appears in the requested state; setLeftEnabled can
        // change it later.
        this.leftPart.setEnabled(leftEnabled);
        
        this.add(this.leftPart, gbc);
        
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 0.25;
        
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(this.rightPart, gbc);
    }

    public void setLeftEnabled(boolean b) {
        this.leftPart.setEnabled(b);
    }

    public ActionBarPanel(FtpBrowser ftpBrowser, ActionListener al,
                          KeyListener kl) {

        this.leftPart = new DialogButton(al, kl, ftpBrowser, ftpBrowser.translateMessage(lookupStrings[1]));
        this.rightPart = new ListenerButton(al, kl, ftpBrowser, ftpBrowser.translateMessage(lookupStrings[0]));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.setLayout(gbl);
        // Fixed 100-pixel spacer; this variant takes no size to derive it from.
        int width = 100;
        Component glue = Box.createRigidArea(new Dimension(width, 25));
        
        // weightx is not set before this add, so the spacer keeps GridBagConstraints' default of 0
        // and never receives spare width.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(glue, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        // With 0.75 and 1.0 the two buttons split spare width 3:4: 70 extra pixels give 30 to the
        // left button and 40 to the right.
        gbc.weightx = 0.75;
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(this.leftPart, gbc);
        
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        
        gbc.insets = new Insets(3, 0, 0, 0);
        
        this.add(this.rightPart, gbc);
    }

    /**
     * Message keys looked up through translateMessage by position: index 0 labels rightPart and
     * index 1 labels leftPart.
     */
    private static final java.lang.String[] lookupStrings = {
            "button.cancel", "button.ok",};

    // Reverses the XOR masking of the class's string constants.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
