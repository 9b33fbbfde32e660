package com.elrorio.ftpapplet;

/** The answer to a confirmation: the overwrite prompt's yes / no / yes to all, an accept/cancel prompt's. */
public enum DialogChoice {
    YES, NO, YES_TO_ALL, CANCEL, ACCEPT
}
