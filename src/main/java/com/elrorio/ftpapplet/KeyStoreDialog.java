package com.elrorio.ftpapplet;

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
