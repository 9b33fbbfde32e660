/*
 * Orders ListItem entries for a listing by one of three keys chosen by sortMode: size for 2,
 * modification date for 3, and the items' own natural ordering for any other value. The sign of
 * the result is flipped afterwards when descending is set, so every mode reverses the same way.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;
import java.util.Date;

class EntryComparator implements Comparator {
    protected boolean descending;
    protected int sortMode = 0;

    public EntryComparator(boolean descending, int sortMode) {
        this.descending = descending;
        this.sortMode = sortMode;
    }

    public int compare(Object obj1, Object obj2) {
        int value;
        ListItem entry1 = (ListItem) obj1;
        ListItem entry2 = (ListItem) obj2;
        if(sortMode == 2) {
            value = compareSizes(entry1, entry2);
        } else if(sortMode == 3) {
            value = compareDates(entry1, entry2);
        } else {
            // The cast needs ListItem to be Comparable, or a ClassCastException is thrown.
            value = ((Comparable) obj1).compareTo(obj2);
        }

        if(descending) {
            // Negating also flips the null rules below. In ascending order a null size comes
            // first: null against 5 gives -1, which becomes 1 when descending, so the null goes
            // last.
            value = -value;
        }

        return value;
    }

    private int compareSizes(ListItem entry1, ListItem entry2) {
        Long size1 = entry1.getSize();
        Long size2 = entry2.getSize();

        // entries without a size sort before those with one
        if(size1 == null || size2 == null) {
            if(size1 == size2) {
                return 0;
            }

            return size1 == null ? -1 : 1;
        }

        return size1.compareTo(size2);
    }

    private int compareDates(ListItem entry1, ListItem entry2) {
        Date mod1 = entry1.getModified();
        Date mod2 = entry2.getModified();

        if(mod1 == null
                || mod2 == null) {
            // Two nulls count as equal, and a single null date sorts first, the same as for sizes.
            if(mod1 == mod2) {
                return 0;
            }

            if(mod1 == null) {
                return -1;
            }

            return 1;
        }

        return mod1.compareTo(mod2);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EntryComparator
                ? ((EntryComparator) obj).descending == descending
                : false;
    }
}
