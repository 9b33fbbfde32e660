/*
 * Sends one getFileDetails request on the target client from its own thread, with PREFIX put in
 * front of path. Any exception goes to the ErrorReporter together with both clients and the path
 * instead of escaping run. The source client is never used for the command and is carried only so
 * the report names both sides.
 */
package com.elrorio.inet.ftp;

// referenced classes of package com.elrorio.inet.ftp:
//            ErrorReporter, FtpClient

public class TargetCommandThread extends Thread
{

    public TargetCommandThread(ErrorReporter reporter, FtpClient sourceClient, FtpClient targetClient, String path)
    {
        this.reporter = reporter;
        this.sourceClient = sourceClient;
        this.targetClient = targetClient;
        this.path = path;
    }

    public void run()
    {
        try
        {
            // Only targetClient runs the command; a failure does not retry and ends the thread
            // once it has been reported.
            targetClient.getFileDetails(PREFIX + path);
        }
        catch(Exception exception)
        {
            reporter.reportError(sourceClient, targetClient, path, exception);
        }
    }

    // Restores the masked string constant
    private static String decode(String text)
    {
        // XORs each character with one of five keys picked by its index modulo 5; applying it
        // twice returns the input, and the result is interned so equal constants share one
        // instance.
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 67;
                break;
            case 1:
                key = 42;
                break;
            case 2:
                key = 78;
                break;
            case 3:
                key = 26;
                break;
            default:
                key = 95;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private ErrorReporter reporter;
    private FtpClient sourceClient;
    private FtpClient targetClient;
    private String path;
    private static final String PREFIX;

    static
    {
        // Computed once when the class is loaded, before any run can use it.
        PREFIX = decode("");
    }
}
