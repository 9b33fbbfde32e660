/*
 * Callbacks through which a KeyStoreDialog hands its start and stop actions to a listener.
 */
package com.elrorio.ftpapplet;

public interface OperationListener {

    public void onStart(KeyStoreDialog source);

    public void onStop(KeyStoreDialog source);
}
