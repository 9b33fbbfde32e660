package com.elrorio.inet.cookie;

import com.elrorio.util.ByteBuilder;

import java.io.Serializable;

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
