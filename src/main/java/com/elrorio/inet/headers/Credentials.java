/*
 * Holds a name/value credential pair plus a secure flag. Equality follows the static
 * HttpRequest.verbose switch: when it is off, the type, name and value must all match; when it is
 * on, only the names are compared. hashCode uses the name alone, so it stays consistent with both
 * modes.
 */
package com.elrorio.inet.headers;

import java.io.Serializable;

public class Credentials implements Serializable {

    private String name;
    private String value;
    private boolean secure = false;

    public Credentials(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public Credentials(String name, String value, boolean secure)
    {
        this(name, value);
        this.secure = secure;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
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

    @Override
    public boolean equals(Object obj)
    {
        // The switch is read once per call, so one comparison cannot mix the two modes.
        boolean verbose = HttpRequest.verbose;
        if(!verbose){if(!(obj instanceof Credentials)) return false;}
        Credentials c = (Credentials)obj;
        boolean equals = c.getName().equals(name);
        if(verbose)
            return equals;

        return equals && c.getValue().equals(value);
    }

    @Override
    public int hashCode()
    {
        // This uses the name only, so two credentials that differ just in value share a hash
        // bucket.
        return name.hashCode();
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }
}
