/*
 * Starts the browser as a standalone window on the Swing event thread. It routes window closing
 * through WindowCloseHandler instead of letting Swing close it, and handleClose ends the session
 * before disposing the window and exiting.
 */
package com.elrorio.ftpapplet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class AppFrame extends JFrame {
  private FtpBrowser browser;

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new AppFrame().open();
      }
    });
  }

  FtpBrowser open() {
    setTitle("FTP Browser");
    browser = new FtpBrowser(this);
    setContentPane(browser);
    // The default close is disabled so closing goes through the registered handler rather than
    // straight to disposal.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowCloseHandler(this));
    pack();
    setLocationRelativeTo(null);
    setVisible(true);
    return browser;
  }

  void handleClose() {
    browser.closeSession();
    dispose();
    System.exit(0);
  }
}
