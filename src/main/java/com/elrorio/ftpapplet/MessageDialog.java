/*
 * Shows a modal message box with one text label and a single button whose caption is translated
 * from the button.ok resource. The dialog uses the browser's colours and a HIGLayout grid. Both a
 * button action and the release of the Enter key go through closeOnAction, which disposes of the
 * dialog only when the event came from a DialogButton.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog extends JDialog implements ActionListener, KeyListener {

	private FtpBrowser appContext;
	private DialogButton actionButton;
	private JLabel messageLabel;
	private static final String resourceKey = "button.ok";
	
	public MessageDialog(FtpBrowser appContext, JFrame owner, String title, String message) {
		super(owner, title, true);
		this.appContext = appContext;
		int[] xMargin = {11, 0, 11};
		int[] yMargin = {};
		setBackground(appContext.getBackgroundColor());
		HIGLayout layout = new HIGLayout(xMargin, yMargin);
		HIGConstraints c = new HIGConstraints();
		getContentPane().setLayout(layout);
        actionButton = new DialogButton(this, this, appContext, appContext.translateMessage(MessageDialog.resourceKey));
        actionButton.setBackground(appContext.getBackgroundColor());
        actionButton.setForeground(appContext.getForegroundColor());
        messageLabel = new JLabel(message);
        messageLabel.setForeground(appContext.getForegroundColor());
		// The label is placed at row 2, column 2 and the button at row 4, column 2, leaving the
		// other grid cells as spacing.
		getContentPane().add(messageLabel, c.rc(2, 2));
        getContentPane().add(actionButton, c.rc(4, 2, ""));
        
        // pack() sizes the dialog to fit its components. The constructor does not make the dialog
        // visible; the caller has to show it.
        this.pack();
	}


    public void actionPerformed(ActionEvent e) {
        closeOnAction(e);
    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Enter is handled on key release rather than key press, and the dialog closes only if that
     * event's source is a DialogButton.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            closeOnAction(e);
        }
    }
    
    /**
     * Events from any other source leave the dialog open.
     */
    private void closeOnAction(AWTEvent e) {
    	Object src = e.getSource();
    	if (src instanceof DialogButton) {
            dispose();
        }
    }
}
