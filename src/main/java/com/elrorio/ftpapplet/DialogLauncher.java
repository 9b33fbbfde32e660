/*
 * Thread whose run method builds a new AppFrame and shows a PromptDialog2 for the owning browser.
 * The dialog is titled with the owner's translation of a fixed message key. Starting the thread
 * with start puts this work off the caller's thread.
 */
package com.elrorio.ftpapplet;

public class DialogLauncher extends Thread {
   String[] arguments;
   FtpBrowser owner;
   /**
    * Message key for the dialog title, resolved through the owner's translateMessage when run
    * executes.
    */
   private static final String strings = "delete.title";

   public DialogLauncher(FtpBrowser owner, String[] arguments) {
      this.owner = owner;
      this.arguments = arguments;
   }

   public void run() {
      AppFrame frame = new AppFrame();
      PromptDialog2 dialog = new PromptDialog2(this.owner, true, frame, this.owner.translateMessage(strings));
      dialog.setVisible(true);
   }

   // Reverses the XOR obfuscation applied to string literals.
   private static String decryptString(char[] chars) {
      // Overwrites the given array in place, XORing each char with one of five keys chosen by its
      // index modulo 5, and returns the interned result.
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch (i % 5) {
         case 0:
            key = 70;
            break;
         case 1:
            key = 34;
            break;
         case 2:
            key = 64;
            break;
         case 3:
            key = 113;
            break;
         default:
            key = 121;
         }

         chars[i] = (char) (c ^ key);
      }

      return new String(chars).intern();
   }
}
