/*
 * Handles the password dialog's OK action by marking the dialog confirmed, copying the typed
 * characters into it as a String, and then hiding it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordOkListener implements ActionListener {

	final PasswordDialog dialog;

	PasswordOkListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		PasswordDialog.setConfirmed(dialog, true);
		PasswordDialog.setPassword(dialog,
				new String(PasswordDialog.getPasswordField(dialog).getPassword()));
		// Hiding comes after both values are stored, so anything reacting to the dialog closing
		// already sees them set.
		dialog.setVisible(false);
	}

}
