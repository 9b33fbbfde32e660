/*
 * Tracks a mouse drag over an ImageHolder, setting its pressed flag while the pointer is strictly
 * inside the holder's area and clearing it once the drag leaves.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class ResizeDragListener extends MouseMotionAdapter {

    final ImageHolder target;

    public ResizeDragListener(ImageHolder target) {
        this.target = target;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        boolean z = FtpBrowser.debugFlag;
        Point point = event.getPoint();

        // Dragging inside the area marks the holder as pressed
        if (!z && point.x < target.areaWidth && point.y < target.areaHeight &&
                point.x > 0 && point.y > 0 && target.pressable) {
            ImageHolder newTarget = target;

            // Repaints only on the change from unpressed to pressed, not on every drag event
            // inside the area.
            if (!z && newTarget.pressed) {
                return;
            }

            target.pressed = true;
            newTarget = target;

            newTarget.repaint();

            if (!z) {
                return;
            }
        }

        // Outside the area, or when the holder is not pressable, a pressed holder is reset; with
        // areaWidth 100, x of 0 or 100 counts as outside and x of 99 as inside.
        ImageHolder t = target;

        if (z ? point.x == t.areaWidth : t.pressed) {
            target.pressed = false;
            t = target;

            t.repaint();
        }
    }
}
