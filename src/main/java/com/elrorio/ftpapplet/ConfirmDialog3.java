/*
 * Modal confirmation dialog registered with its FtpBrowser controller, showing one translated
 * label above an ActionBarPanel of buttons. Clicks arrive through actionPerformed and Enter key
 * releases through keyReleased, and both go to handleEvent, which decides by the event's source. A
 * DialogButton source disposes the dialog and then runs the controller's confirmed action and
 * reload; a ListenerButton source only disposes it.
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
import javax.swing.JPanel;

 public class ConfirmDialog3 extends JDialog
    implements ActionListener, KeyListener {

    //~ Instance fields --------------------------------------------------------
    private JLabel label;
    private JPanel panel;
    private JPanel buttonPanel;
    private FtpBrowser controller;

    //~ Static fields/initializers ---------------------------------------------
    private static final String labelKey;

    //~ Constructors -----------------------------------------------------------
    public ConfirmDialog3(FtpBrowser controller, JFrame parent, String title) {
        super(parent, title, true);
        this.controller = controller;
        controller.registerDialog(this);
        setBackground(controller.getBackgroundColor());

        label = new JLabel(controller.translateMessage(labelKey));
        label.setForeground(controller.getForegroundColor());

        // Columns of 11, 0 and 11 give a middle content column 2 with fixed side margins; both the
        // label and the button bar are placed in that column.
        int[] colSpecs = {11, 0, 11};
        int[] rowSpecs = {};
        HIGLayout layout = new HIGLayout(colSpecs, rowSpecs);
        HIGConstraints higConstraints = new HIGConstraints();

        panel = new JPanel();
        panel.setLayout(layout);
        buttonPanel = new ActionBarPanel(controller, this, this);
        panel.add(label, higConstraints.rc(2, 2));
        panel.add(buttonPanel, higConstraints.rc(4, 2, ""));
        getContentPane().add(panel);
        pack();
    }

    //~ Methods ----------------------------------------------------------------
    public void actionPerformed(ActionEvent event) {
        handleEvent(event);
    }

    private void handleEvent(AWTEvent event) {
        boolean z = FtpBrowser.debugFlag;
        Object src = event.getSource();

        if (!z && src instanceof DialogButton) {
            // Dispose comes first so the modal dialog is closed before the controller's confirmed
            // action and reload run.
            dispose();
            controller.handleConfirmedAction();
            controller.reload();

            if (!z) {
                return;
            }
        }

        // With debugFlag off, only a ListenerButton source reaches here and closes the dialog
        // without acting; any other source leaves it open.
        if (z ? src instanceof DialogButton : src instanceof ListenerButton) {
            dispose();
        }
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
        // Key code 10 is VK_ENTER; a key event's source is the focused component, so Enter acts
        // only when that component is one of the two button types.
        if (event.getKeyCode() == 10) {
            handleEvent(event);
        }
    }

    public void keyTyped(KeyEvent event) {
    }

    static {
        // Runs once at class loading, so labelKey is fixed before any constructor passes it to
        // translateMessage.
        char[] chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
            case 0:
                key = 89;

                break;

            case 1:
                key = 7;

                break;

            case 2:
                key = 37;

                break;

            case 3:
                key = 112;

                break;

            default:
                key = 73;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        labelKey = new String(chars).intern();
    }
}
