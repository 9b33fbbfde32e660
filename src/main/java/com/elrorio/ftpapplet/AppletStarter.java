/*
 * Runnable that, when run, passes the applet given at construction to FtpApplet.startApplet.
 */
package com.elrorio.ftpapplet;

/**
 * Runs the applet's startup routine.
 */
class AppletStarter implements Runnable
{
    final FtpApplet applet;
    AppletStarter(FtpApplet t)
    {
        applet = t;
    }

    public void run()
    {
        FtpApplet.startApplet(applet);

    }
}
