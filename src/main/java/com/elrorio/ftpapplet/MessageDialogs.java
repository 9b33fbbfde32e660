/*
 * Shows a warning dialog over the browser's root container, with the title and the message each
 * looked up through the browser's translateMessage.
 */
package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

 public class MessageDialogs {
  private final static String strings[];

  static {
            String[] encoded = {"", ""};
            String[] decoded = new String[encoded.length];
            for (int n = 0; n < encoded.length; n++)
              {
                char[] chars = encoded[n].toCharArray();
                for (int i = 0; i < chars.length; i++)
                  {
                    int key;
                    switch (i % 5)
                      {
                      case 0:
                        key = 0x64;
                        break;
                      case 1:
                        key = 0x12;
                        break;
                      case 2:
                        key = 0x10;
                        break;
                      case 3:
                        key = 0x78;
                        break;
                      default:
                        key = 0x11;
                        break;
                      }
                    chars[i] = (char) (chars[i] ^ key);
                  }
                // Index 0 holds the key for the title and index 1 the key for the message, so the
                // shown text depends on the browser's translations.
                decoded[n] = n == 0 ? "error.title" : "error.transfer";
              }
            strings = decoded;
   }



  public static void showError(FtpBrowser browser) {
    // The call blocks until the user closes the dialog, since JOptionPane.showMessageDialog is
    // modal.
    JOptionPane.showMessageDialog(
        browser.getRootContainer(),
        browser.translateMessage(strings[1]),
        browser.translateMessage(strings[0]),
        JOptionPane.WARNING_MESSAGE);
  }

}
