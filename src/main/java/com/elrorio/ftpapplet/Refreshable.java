/*
 * Declares one refresh() operation, with no arguments and no result, for implementing classes to
 * provide.
 */
package com.elrorio.ftpapplet;

public interface Refreshable {
    public void refresh();
}
