/*
 * Handles keys on the local file table. Enter opens the selected entry through the owning panel.
 * When the platform's delete key is released (Backspace on macOS, Delete elsewhere) and renaming
 * is allowed, it calls the browser's showLoginDialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterDeleteKeyAdapter extends KeyAdapter
{
  final FileTablePanel owner;
  /**
   * Index 0 is the substring searched for in the lower-cased value of the system property whose
   * key is at index 1.
   */
  private static final String[] strings;
  static
  {
    String[] s = new String[2];
        {
            char chars[] = "".toCharArray();
      int length=chars.length;
      for(int i=0;length>i;++i)
              chars[i]^=(i%5)==0?56:(i%5)==1?13:(i%5)==2?(31):(i%5)==3?69:98;
      s[0]= "mac";
        }
        {
          char chars[] = "".toCharArray();
          int length=chars.length;
          for(int i=0;length>i;++i)
              chars[i]^=(i%5)==0?56:(i%5)==1?13:(i%5)==2?(31):(i%5)==3?69:98;
          s[1]= "os.name";
        }

        strings=s;
  }

  EnterDeleteKeyAdapter(FileTablePanel arg)
  {
    super();
    owner = arg;
  }

  /**
   * Invoked when a key has been released.
   */
  @Override
  public void keyReleased(KeyEvent e)
  {
    boolean allDone = FtpBrowser.debugFlag;

    // True when os.name contains "mac" after lower-casing, for example "Mac OS X" becomes "mac os
    // x". This choice decides whether Backspace or Delete is the key that counts.
    boolean usesBackspace = System.getProperty(strings[1]).toLowerCase().contains(strings[0]);
    int keyCode = e.getKeyCode();

    if (allDone) {
      if (usesBackspace) {
        FileTablePanel.settingsOf(owner).showLoginDialog();
      }
      super.keyReleased(e);
      return;
    }

    if ((usesBackspace && (keyCode == KeyEvent.VK_BACK_SPACE))
        || (!usesBackspace && (keyCode == KeyEvent.VK_DELETE))) {

      // Returning here keeps the event from the base adapter. Any other key, or this key when
      // renaming is not allowed, falls through to super.
      if (FileTablePanel.settingsOf(owner).isAllowRename()) {
        FileTablePanel.settingsOf(owner).showLoginDialog();
        return;
      }

    }
    super.keyReleased(e);
  }

  /**
   * Invoked when a key has been pressed.
   */
  @Override
  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      FileTablePanel.openSelectedIn(owner, e);
    }
  }
}
