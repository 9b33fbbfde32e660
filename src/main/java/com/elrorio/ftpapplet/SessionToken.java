/*
 * Keeps a single static token shared by all callers; SessionThread stores the password prompt's
 * value here.
 */
package com.elrorio.ftpapplet;

public class SessionToken {
    public static void setToken(String session) {
        token = session;
    }

    public static String getToken() {
        return token;
    }

    public static void clearToken() {
        token = null;
    }

    private static String token = null;
}
