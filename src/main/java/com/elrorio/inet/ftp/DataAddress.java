package com.elrorio.inet.ftp;

// referenced classes of package com.elrorio.inet.ftp:
//            FtpClient2

class NameValuePair
{

    final FtpClient2 owner;

    public NameValuePair(FtpClient2 client, String name, String value)
    {
        owner = client;
        this.name = null;
        this.value = null;
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isSeparator()
    {
        boolean startsWith = getValue().startsWith("|");
        return startsWith;
    }

    private String name;
    private String value;
}
