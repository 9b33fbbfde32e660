/*
 * Orders FileEntry objects by filename, ignoring case, with null names first; for example "A"
 * sorts before "b", and the order flips when ascending is false.
 */
package com.elrorio.filetransfer;

/**
 * FileEntry Comparator that performs comparing by FileEntry's name
 */

public class NameComparator extends SortComparator {

    public int compare(Object o1, Object o2) {

        FileEntry fe1 = (FileEntry) o1;
        FileEntry fe2 = (FileEntry) o2;

        String name1 = fe1.getFilename();
        String name2 = fe2.getFilename();

        int result = name1 == null ? name2 == null ? 0 : -1 : name2 == null ? 1 : name1.compareToIgnoreCase(name2);

        return ascending ? result : -result;
    }

}
