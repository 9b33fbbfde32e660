package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A button painted from an image: pressing it inside the image ({@link ActionButtonMouseAdapter}) shows it
 * pressed and releasing it runs its action listeners; dragging back into it ({@link ResizeDragListener})
 * shows it pressed again. A disabled one is painted faded ({@link OpaqueImageFilter}).
 */
public class ImageHolder extends JComponent {
    final Image image;
    final Image faded;
    int width;
    int height;
    int areaWidth;
    int areaHeight;
    boolean enabled = true;
    boolean pressed;
    boolean armed;
    boolean pressable = true;
    final Vector listeners = new Vector();

    public ImageHolder(Image image, ActionListener listener) {
        this.image = image;
        faded = createImage(new FilteredImageSource(image.getSource(), new OpaqueImageFilter(this)));
        width = areaWidth = image.getWidth(this);
        height = areaHeight = image.getHeight(this);
        listeners.addElement(listener);
        setPreferredSize(new Dimension(width + 1, height + 1));
        addMouseListener(new ActionButtonMouseAdapter(this));
        addMouseMotionListener(new ResizeDragListener(this));
    }

    @Override
    public void setEnabled(boolean status) {
        super.setEnabled(status);
        enabled = status;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int shift = pressed ? 1 : 0;
        g.drawImage(enabled ? image : faded, shift, shift, this);
    }
}
