/*
 * Forwards every action event to ButtonPanel's static handler, passing the panel this listener was
 * built with and ignoring the event itself.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDispatchListener implements ActionListener {

	final ButtonPanel panel;

	ActionDispatchListener(ButtonPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		ButtonPanel.handleAction(panel);
	}

}
