/*
 * Orders FileEntry objects by size; both values are boxed with new Long, so the result reduces to
 * a numeric comparison, for example 10 before 200 when ascending.
 */
package com.elrorio.filetransfer;

/**
 * FileEntry Comparator that performs comparing by FileEntry's size
 */

public class SizeComparator extends SortComparator {

    public int compare(Object o1, Object o2) {

        FileEntry fe1 = (FileEntry) o1;
        FileEntry fe2 = (FileEntry) o2;

        Long fe1size = new Long(fe1.getFilesize());
        Long fe2size = new Long(fe2.getFilesize());

        int result = fe1size == null ? fe2size == null ? 0 : fe1size.compareTo(fe2size) : fe1size.compareTo(fe2size);

        return ascending ? result : -result;
    }

}
