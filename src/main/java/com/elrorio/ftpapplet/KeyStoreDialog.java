package com.elrorio.ftpapplet;

/**
 * What {@link KeyStoreLoader} asks of the window that picks the client-certificate keystore: its path and
 * password fields, the listener its OK and Cancel go to, closing, and the error messages.
 */
public interface KeyStoreDialog {
    void setPath(String path);

    String getPath();

    void setPassword(String password);

    char[] getPassword();

    void setListener(OperationListener listener);

    void close();

    void showError(Exception e);

    void showMissingPath();

    void showWrongPassword();
}
