/*
 * Dispatches a session toolbar's action commands by exact string match. clear empties the view's
 * listing, refresh calls the session's refresh, reload reloads the controller's view, and close
 * closes the session. With debugFlag false the commands are tried in the order clear, refresh,
 * reload, close; the first match returns, and any other command does nothing.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener implements ActionListener {
   final FtpSession owner;
   private static final String[] commands;

   private ToolbarActionListener(FtpSession owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      boolean debug = FtpBrowser.debugFlag;
      // equals makes matching case-sensitive, and a null action command throws a
      // NullPointerException here.
      boolean matches = event.getActionCommand().equals(commands[1]);
      if (!debug) {
         if (matches) {
            SessionView view = FtpSession.getController(this.owner).getView();
            view.getListing().clearAll();
            if (!debug) {
               return;
            }
         }

         matches = event.getActionCommand().equals(commands[3]);
      }

      if (!debug) {
         if (matches) {
            this.owner.refresh();
            if (!debug) {
               return;
            }
         }

         matches = event.getActionCommand().equals(commands[0]);
      }

      if (!debug) {
         if (matches) {
            FtpSession.getController(this.owner).getView().reload();
            if (!debug) {
               return;
            }
         }

         matches = event.getActionCommand().equals(commands[2]);
      }

      if (matches) {
         this.owner.closeSession();
      }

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
            key = 116;
            break;
         case 1:
            key = 101;
            break;
         case 2:
            key = 60;
            break;
         case 3:
            key = 116;
            break;
         default:
            key = 16;
         }

         chars[i] = (char) (c ^ key);
      }

      return new String(chars).intern();
   }

   static {
      // The array order is not the dispatch order: actionPerformed reads the entries as 1, 3, 0,
      // 2, that is clear, refresh, reload, close.
      String[] values = new String[]{"reload", "clear", "close", "refresh"};
      commands = values;
   }

   /**
    * The EmptyHolder argument is not read; this constructor just delegates to the private one, so
    * code in the package can create the listener.
    */
   ToolbarActionListener(FtpSession owner, EmptyHolder helper) {
      this(owner);
   }
}
