/*
 * Orders DefaultMutableTreeNodes by the text of their user objects without regard to case, so
 * "readme" and "README" compare equal and "alpha" sorts before "Beta".
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Orders tree nodes by their user objects, ignoring case.
 */
class TreeNodeComparator implements Comparator {

    private static final String errorMessage = xorDecode("");

    public int compare(Object ob1, Object ob2) {
        boolean b = FtpBrowser.debugFlag;
        if (ob1 instanceof DefaultMutableTreeNode) {
            // When the debug flag is set, ob2 is cast without the type check; otherwise a non-node
            // argument falls through to the exception.
            if (b || ob2 instanceof DefaultMutableTreeNode)
                return ((DefaultMutableTreeNode) ob1).getUserObject().toString()
                        .compareToIgnoreCase(((DefaultMutableTreeNode) ob2).getUserObject().toString());
        }
        throw new IllegalArgumentException(errorMessage);
    }

    private static String xorDecode(String s) {
        char[] mask = new char[] {63, 68, 63, 36, 65};
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % mask.length]);
        }
        return new String(chars).intern();
    }

}
