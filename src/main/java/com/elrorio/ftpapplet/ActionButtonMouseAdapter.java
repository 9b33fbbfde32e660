/*
 * Mouse handler that turns a press and then a release on an ImageHolder into an action event for
 * the holder's listeners. With FtpBrowser.debugFlag false, a press strictly inside the holder's
 * width and height on an enabled holder sets its pressed and armed flags and repaints it. The
 * release clears armed and repaints. If pressed was set, it then sends one ActionEvent carrying
 * the static command string to each listener in order and clears pressed. The holder's pressed and
 * armed flags are the only state the two callbacks share.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ActionButtonMouseAdapter extends MouseAdapter {
   final ImageHolder holder;
   private final static String command;

   public ActionButtonMouseAdapter(ImageHolder holder) {
      this.holder = holder;
   }

   /**
    * With debugFlag false the checks run in the order x < width, y < height, x > 0, y > 0, then
    * enabled. For example, on a 20x10 holder a press at (0,5) is ignored because x must exceed
    * zero, while a press at (19,9) is accepted.
    */
   public void mousePressed(MouseEvent event) {
      boolean debug = FtpBrowser.debugFlag;
      Point point = event.getPoint();
      int value = point.x;
      int limit = this.holder.width;
      if (!debug) {
         if (value >= limit) {
            return;
         }

         value = point.y;
         limit = this.holder.height;
      }

      if (value >= limit) {
         return;
      }

      value = point.x;
      if (!debug) {
         if (value <= 0) {
            return;
         }

         value = point.y;
      }

      if (!debug) {
         if (value <= 0) {
            return;
         }

         // Reuses value as a 0/1 flag, so the shared check below accepts only an enabled holder.
         value = this.holder.enabled ? 1 : 0;
      }

      if (value != 1) {
         return;
      }

      this.holder.pressed = true;
      this.holder.armed = true;
      this.holder.repaint();
   }

   public void mouseReleased(MouseEvent event) {
      boolean debug = FtpBrowser.debugFlag;
      event.getPoint();
      if (!debug) {
         if (this.holder.armed) {
            this.holder.armed = false;
            this.holder.repaint();
         }
      } else {
         this.holder.repaint();
      }

      // The release position plays no part here, so a press that mousePressed accepted fires the
      // listeners wherever the pointer is let go. A press it rejected fires nothing, because
      // pressed stays false.
      if (!this.holder.pressed) {
         return;
      }

      // One event, with the component as its source and id 0, is built once and handed to every
      // listener.
      ActionEvent actionEvent = new ActionEvent(event.getComponent(), 0, command);
      int index = 0;

      while(true) {
         if (index >= this.holder.listeners.size()) {
            // pressed is cleared only after the last listener returns, so an exception thrown by a
            // listener leaves it set.
            this.holder.pressed = false;
            return;
         }

         ActionListener listener = (ActionListener)this.holder.listeners.elementAt(index);
         listener.actionPerformed(actionEvent);
         ++index;
         if (debug) {
            break;
         }

         if (debug) {
            break;
         }
      }

   }

   // Reverses the XOR obfuscation applied to string literals.
   private static String decryptString(char[] chars) {
      // Works in place: each char is XORed with one of five keys chosen by its index modulo 5, so
      // the input array is overwritten. The result is interned.
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch (i % 5) {
         case 0:
            key = 19;
            break;
         case 1:
            key = 80;
            break;
         case 2:
            key = 4;
            break;
         case 3:
            key = 9;
            break;
         default:
            key = 78;
         }

         chars[i] = (char) (c ^ key);
      }

      return new String(chars).intern();
   }

   static {
      // Runs once when the class loads, so command is fixed before any release event is handled.
      String value = decryptString("".toCharArray());
      command = value;
   }
}
