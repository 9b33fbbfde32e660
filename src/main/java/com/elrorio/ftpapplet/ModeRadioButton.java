/*
 * A radio button, selected from the start, that registers itself with the browser as an exit hook,
 * registers the given button group with the browser, takes the browser's colours, and disconnects
 * the browser quietly when its exit hook runs.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ModeRadioButton extends JRadioButton implements Exitable {

    public ModeRadioButton(ItemListener listener, final FtpBrowser host, ButtonGroup group) {
        super(label, true);
        addItemListener(listener);
        this.owner = host;
        host.addExitable(this);
        host.addButtonGroup(group);
        setBackground(host.getBackgroundColor());
        setForeground(host.getForegroundColor());
    }

    public void exit() {
        owner.disconnectQuietly();
    }

    private FtpBrowser owner;
    /**
     * Built once at class load by XORing each character with one of five values picked by its
     * index modulo 5.
     */
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 25);
                break;
            case 1:ch = (char)(ch ^ 50);
                break;
            case 2:ch = (char)(ch ^ 21);
                break;
            case 3:ch = (char)(ch ^ 56);
                break;
            default:ch = (char)(ch ^  126);
            }
            chars[i] = ch;
        }
        label = new String(chars).intern();
    }
}
