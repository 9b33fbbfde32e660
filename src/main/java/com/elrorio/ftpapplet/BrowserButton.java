/*
 * A named action control whose exit hook opens the system web browser at an address assembled from
 * two strings that are built when the class loads.
 */
package com.elrorio.ftpapplet;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.net.URI;

public class BrowserButton extends ActionBase implements Exitable {

    public BrowserButton(ActionListener listener, FtpBrowser browser, String name) {
        super(listener, browser, name);
    }

    public void exit() {
        try {
            // The second space-separated word of strings[1] supplies its first three characters,
            // which are appended to strings[0] to form the URI; fewer than two words, or a word
            // shorter than three characters, throws into the catch below.
            String[] parts = strings[1].split(" ");
            String token = parts[1];
            Desktop.getDesktop().browse(new URI(strings[0] + token.substring(0, 3)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled once by the static block, where each character is XORed with one of five values
     * picked by its index modulo 5.
     */
    private static final String[] strings;
    static {
        String[] strs = new String[2];
        char[] chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 85);
                break;
            case 1:ch = (char)(ch ^ 49);
                break;
            case 2:ch = (char)(ch ^ 113);
                break;
            case 3:ch = (char)(ch ^ 78);
                break;
            default:ch = (char)(ch ^  106);
            }
            chars[i] = ch;
        }
        strs[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 85);
                break;
            case 1:ch = (char)(ch ^ 49);
                break;
            case 2:ch = (char)(ch ^ 113);
                break;
            case 3:ch = (char)(ch ^ 78);
                break;
            default:ch = (char)(ch ^  106);
            }
            chars[i] = ch;
        }
        strs[1] = new String(chars).intern();
        strings = strs;
    }
}
