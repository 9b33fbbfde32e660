/*
 * Orders FileEntry objects by their date, placing a null date before any real date, and reverses
 * the whole order when the inherited ascending flag is false.
 */
package com.elrorio.filetransfer;

import java.util.Date;

/**
 * FileEntry Comparator that performs comparing by date
 */

public class DateComparator extends SortComparator {

    public int compare(Object o1, Object o2) {

        FileEntry fe1 = (FileEntry) o1;
        FileEntry fe2 = (FileEntry) o2;

        Date firstEntryDate = fe1.getDate();
        Date secondEntryDate = fe2.getDate();

        int result = firstEntryDate == null ? secondEntryDate == null ? 0 : -1 : secondEntryDate == null ? 1 : firstEntryDate.compareTo(secondEntryDate);

        return ascending ? result : -result;
    }

}
