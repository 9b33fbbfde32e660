package com.elrorio.inet.cookie;

import com.elrorio.util.ByteBuilder;

import java.io.Serializable;

/**
 * A <code>name=value</code> parameter of a MIME header field (RFC 2045 section 5.1), such as
 * <code>charset</code> or <code>boundary</code>. The value is kept without its quotes.
 */
public class HeaderParameter implements Serializable {
    public String name;
    public String value;

    public HeaderParameter() {
    }

    public HeaderParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads the parameter from its text, e.g. <code> boundary="abc"</code>.
     */
    public void parse(ByteBuilder data) throws CookieException {
        String text = data.toString();
        int equals = text.indexOf('=');
        if (equals == -1) {
            throw new CookieException("Not a header parameter: " + text);
        }
        name = text.substring(0, equals).trim();
        value = MimeEntity.removeChar(text.substring(equals + 1).trim(), '"');
    }

    @Override
    public String toString() {
        return name + "=\"" + value + "\"";
    }
}
