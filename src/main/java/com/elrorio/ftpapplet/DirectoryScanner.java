/*
 * Rebuilds the table that FtpBrowser exposes as its remote file names from the local file system,
 * using either the system roots or the subdirectories of one fixed folder. The choice comes from a
 * system property read once in the constructor. refresh gets fresh entries from getStartRoots,
 * which may defer to listDirectoryRoots, and reconciles them into the owner's table through its
 * getter and setter.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DirectoryScanner {
    private FtpBrowser owner;
    /**
     * Read from the system property named by strings[4]; the constructor lowercases it when
     * debugFlag is off, and it is null when the property is unset.
     */
    private String selectorProperty = null;
    /**
     * Read from the property named by strings[3] and used only in the startup message.
     */
    private String infoProperty = null;

    public DirectoryScanner(FtpBrowser owner) {
        this.owner = owner;
        selectorProperty = System.getProperty(strings[4]);
        infoProperty = System.getProperty(strings[3]);
        if (!FtpBrowser.debugFlag) {
            if (selectorProperty != null) {
                selectorProperty = selectorProperty.toLowerCase();
            }
            // Printed once per scanner, with "null" in place of either value whose property is
            // unset.
            System.out.println(strings[2] + selectorProperty + " " + infoProperty);
        }
    }

    /**
     * Updates the owner's table in place: if the table holds A and B and the roots are B and C, A
     * is removed, C is added, and the table, now holding B and C, is handed back through
     * setRemoteFileNames.
     */
    public void refresh() {
        boolean z = FtpBrowser.debugFlag;
        Hashtable newFileNames = new Hashtable();
        Hashtable oldNames = owner.getRemoteFileNames();
        Enumeration roots = getStartRoots();
        Enumeration enumeration;
        if (roots != null && z) {
            enumeration = roots;
        } else {
            // New roots become keys of a fresh table, each mapped to itself, so the lookups below
            // test membership.
            if (roots != null) {
                while (roots.hasMoreElements()) {
                    File file = (File) roots.nextElement();
                    newFileNames.put(file, file);
                }
            }
            enumeration = oldNames.keys();
        }
        // drop entries that are no longer present
        while (enumeration.hasMoreElements()) {
            Object old = enumeration.nextElement();
            if (z) {
                break;
            }
            Object newFile = newFileNames.get(old);
            if (newFile == null) {
                oldNames.remove(old);
            }
        }
        // Each new root is put into the owner's table; a root that is already present just has its
        // entry replaced, so duplicates never pile up.
        Enumeration newFileNamesList = newFileNames.keys();
        while (newFileNamesList.hasMoreElements()) {
            Object currentFile = newFileNamesList.nextElement();
            oldNames.put(currentFile, currentFile);
            if (z) {
                return;
            }
        }
        owner.setRemoteFileNames(oldNames);
    }

    /**
     * With debugFlag off, a selector that starts with strings[1] (compared after the constructor's
     * lowercasing) picks the subdirectory listing; otherwise every file system root from
     * File.listRoots is returned, or none when that call gives null.
     */
    private Enumeration getStartRoots() {
        boolean z = FtpBrowser.debugFlag;
        if ((z || selectorProperty != null) && selectorProperty.startsWith(strings[1])) {
            return listDirectoryRoots();
        }
        File[] roots = File.listRoots();
        Vector fileNames = new Vector();
        if (roots != null) {
            for (int i = 0; i < roots.length; i++) {
                if (z) {
                    break;
                }
                fileNames.addElement(roots[i]);
            }
        }
        return fileNames.elements();
    }

    /**
     * With debugFlag off, when the folder named by strings[0] exists and is a directory, only its
     * immediate subdirectories are returned and plain files are skipped; an empty folder or a null
     * listing gives an empty enumeration, not the roots.
     */
    private Enumeration listDirectoryRoots() {
        boolean z = FtpBrowser.debugFlag;
        Vector output = new Vector();
        File dir = new File(strings[0]);
        if (dir.exists() && (z || dir.isDirectory())) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File current = files[i];
                    if (z) {
                        return output.elements();
                    }
                    if (current.isDirectory()) {
                        output.addElement(current);
                    }
                }
            }
            if (!z) {
                return output.elements();
            }
        }
        // With debugFlag off, this is reached only when the folder is missing or is not a
        // directory, and the file system roots are used instead.
        File[] roots = File.listRoots();
        if (roots != null) {
            for (int i = 0; i < roots.length; i++) {
                if (z) {
                    return output.elements();
                }
                output.addElement(roots[i]);
            }
        }
        return output.elements();
    }

    /**
     * Filled once by the static block, where each character is XORed with one of five values
     * chosen by its index modulo 5; by use, index 0 is the folder path, 1 the selector prefix, 2
     * the startup message prefix, 3 the info property name and 4 the selector property name.
     */
    private static final String[] strings;
    static {
        String[] strs = new String[5];
        char[] chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 103);
                break;
            case 1:ch = (char)(ch ^ 90);
                break;
            case 2:ch = (char)(ch ^ 120);
                break;
            case 3:ch = (char)(ch ^ 115);
                break;
            default:ch = (char)(ch ^  33);
            }
            chars[i] = ch;
        }
        strs[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 103);
                break;
            case 1:ch = (char)(ch ^ 90);
                break;
            case 2:ch = (char)(ch ^ 120);
                break;
            case 3:ch = (char)(ch ^ 115);
                break;
            default:ch = (char)(ch ^  33);
            }
            chars[i] = ch;
        }
        strs[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 103);
                break;
            case 1:ch = (char)(ch ^ 90);
                break;
            case 2:ch = (char)(ch ^ 120);
                break;
            case 3:ch = (char)(ch ^ 115);
                break;
            default:ch = (char)(ch ^  33);
            }
            chars[i] = ch;
        }
        strs[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 103);
                break;
            case 1:ch = (char)(ch ^ 90);
                break;
            case 2:ch = (char)(ch ^ 120);
                break;
            case 3:ch = (char)(ch ^ 115);
                break;
            default:ch = (char)(ch ^  33);
            }
            chars[i] = ch;
        }
        strs[3] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 103);
                break;
            case 1:ch = (char)(ch ^ 90);
                break;
            case 2:ch = (char)(ch ^ 120);
                break;
            case 3:ch = (char)(ch ^ 115);
                break;
            default:ch = (char)(ch ^  33);
            }
            chars[i] = ch;
        }
        strs[4] = new String(chars).intern();
        strings = strs;
    }
}
