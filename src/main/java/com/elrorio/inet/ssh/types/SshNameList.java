package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;

public class SshNameList {

    private final String value;
    private final String[] names;

    public static SshNameList readFrom(InputStream in) throws IOException {
        return new SshNameList(SshString.readValue(in, "US-ASCII"));
    }

    public SshNameList(String value) {
        this.value = value;
        this.names = value.length() == 0 ? new String[0] : value.split(",");
    }

    public String getFirstCommonNameFrom(SshNameList serverList) {
        for (String name : names)
            for (String serverName : serverList.names)
                if (name.equals(serverName))
                    return name;
        throw new NoSuchElementException("No common algorithm in " + value + " and " + serverList.value);
    }

    public void writeTo(OutputStream out) throws IOException {
        SshString.writeValue(value, "US-ASCII", out);
    }

    @Override
    public String toString() {
        return value;
    }
}
