/*
 * Pairs an address string with a command argument for one FtpClient2; isExtended reports whether
 * that argument begins with a vertical bar.
 */
package com.elrorio.inet.ftp;

class DataAddress
{

    final FtpClient2 owner;

    public DataAddress(FtpClient2 client, String name, String value)
    {
        owner = client;
        // The null assignments are overwritten at once by the two lines below, so both fields end
        // up holding the passed values, null included.
        this.name = null;
        this.value = null;
        this.name = name;
        this.value = value;
    }

    public String getAddress()
    {
        return name;
    }

    public String getCommandArgument()
    {
        return value;
    }

    public boolean isExtended()
    {
        // getCommandArgument must not return null here, or startsWith throws NullPointerException.
        boolean startsWith = getCommandArgument().startsWith("|");
        return startsWith;
    }

    private String name;
    private String value;
}
