package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * The ListenerButton class is a BaseButton without additional behaviour.
 * 
 * @see BaseButton
 */
public class ListenerButton extends BaseButton
{
  /**
   * Creates the listener button object.
   * 
   * @param actionListener
   *          object
   * @param keyListener
   *          object
   * @param browser
   *          FtpBrowser object
   * @param origKey
   *          key passed to BaseButton
   */
  public ListenerButton( ActionListener actionListener, KeyListener keyListener, FtpBrowser browser,
      String origKey )
  {
    super( actionListener, keyListener, browser, origKey );
  }
}
