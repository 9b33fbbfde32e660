package com.elrorio.inet.ssh.util;

/** Holds the flow flag of the key reading code. */
public class ReadUtil {

    public static boolean controlFlag;
}
