package com.elrorio.ftpapplet;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JComponent;

/** The state of an image button; nothing in the program makes one. */
public class ImageHolder extends JComponent {
    Image image;
    int width;
    int height;
    int areaWidth;
    int areaHeight;
    boolean enabled = true;
    boolean pressed;
    boolean armed;
    boolean pressable = true;
    final Vector listeners = new Vector();
}
