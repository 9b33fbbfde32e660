package com.elrorio.ftpapplet;

public enum DialogChoice {
    YES, NO, YES_TO_ALL, CANCEL, ACCEPT
}
