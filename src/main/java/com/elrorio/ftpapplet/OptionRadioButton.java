/*
 * Radio button, unselected at first, whose label is the owner's translation of a fixed key and
 * whose colours follow the owner's background and foreground. Construction adds the item listener
 * and registers the button with the owner as an Exitable. The button never adds itself to the
 * ButtonGroup; it only passes the group to owner.addButtonGroup. When exit is called, it asks the
 * owner to shut down the transfer.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class OptionRadioButton extends JRadioButton implements Exitable {
   private FtpBrowser owner;
   /**
    * Set once when the class loads, before any constructor reads it for the label.
    */
   private final static String strings = decryptString("".toCharArray());

   public OptionRadioButton(ItemListener listener, FtpBrowser owner, ButtonGroup group) {
      // The label has to be resolved inside the super call, so the owner parameter is used there
      // before this.owner is assigned.
      super(owner.translateMessage(strings), false);
      this.addItemListener(listener);
      this.owner = owner;
      owner.addExitable(this);
      owner.addButtonGroup(group);
      this.setBackground(owner.getBackgroundColor());
      this.setForeground(owner.getForegroundColor());
   }

   public void exit() {
      this.owner.shutdownTransfer();
   }

   // Reverses the XOR obfuscation applied to string literals.
   private static String decryptString(char[] chars) {
      // Overwrites the array in place, XORing each char with a key picked by its index modulo 5.
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch (i % 5) {
         case 0:
            key = 3;
            break;
         case 1:
            key = 86;
            break;
         case 2:
            key = 12;
            break;
         case 3:
            key = 11;
            break;
         default:
            key = 31;
         }

         chars[i] = (char) (c ^ key);
      }

      return new String(chars).intern();
   }
}
