/*
 * Integer transfer state codes; uploads start their progress listener at STATE_IDLE.
 */
package com.elrorio.inet.s3;

public class TransferStates {

    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 1;

}
