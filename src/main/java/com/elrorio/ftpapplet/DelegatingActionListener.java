package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The DelegatingActionListener class forwards action events to an ActionHandler.
 * 
 * @see ActionListener
 */
class DelegatingActionListener implements ActionListener
{
  /**
   * Action Handler instance
   */
  final ActionHandler target;

  /**
   * Creates a listener that delegates to the given action handler.
   * 
   * @param target
   * @see ActionHandler
   */
  DelegatingActionListener( ActionHandler target )
  {
    this.target = target;
  }

  /**
   * Lets the action handler handle the event.
   * 
   * @see ActionEvent
   */
  public void actionPerformed( ActionEvent event )
  {
    target.handleAction();
  }
}
