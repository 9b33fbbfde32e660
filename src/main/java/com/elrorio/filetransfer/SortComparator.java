/*
 * Base class for the FileEntry comparators; it holds an ascending flag that defaults to true and
 * that subclasses use to negate their result.
 */
package com.elrorio.filetransfer;

import java.util.Comparator;

/**
 * FileEntry Comparator abstract superclass
 */

abstract class SortComparator implements Comparator {

    protected boolean ascending;


    {
        ascending = true;
    }

    public void setAscending(boolean ascending) {

        this.ascending = ascending;
    }

    public boolean isAscending() {

        return ascending;
    }

    abstract public int compare(Object o1, Object o2);

    public boolean equals(Object obj) {

        // Equality depends only on the sort direction, not on which subclass is being compared.
        return ((SortComparator) obj).isAscending() == isAscending();
    }
}
