/*
 * ActionListener that ignores the event's contents and passes every action to
 * ButtonPanel.handleAction for the panel it was built with.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
   final ButtonPanel owner;

   ActionForwarder(ButtonPanel owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      ButtonPanel.handleAction(this.owner);
   }
}
