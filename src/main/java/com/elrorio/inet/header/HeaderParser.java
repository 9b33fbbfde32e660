package com.elrorio.inet.header;

import java.util.Enumeration;
import java.util.Vector;

// Splits an address-list header value (RFC 5322 section 3.4) into its entries.
public class HeaderParser {
    private final Vector entries = new Vector();

    public HeaderParser(String value) {
        boolean quoted = false;
        boolean bracketed = false;
        int start = 0;
        for (int i = 0; i <= value.length(); i++) {
            char c = i < value.length() ? value.charAt(i) : ',';
            if (c == '"' && !bracketed) {
                quoted = !quoted;
            } else if (c == '<' && !quoted) {
                bracketed = true;
            } else if (c == '>' && !quoted) {
                bracketed = false;
            } else if (c == ',' && !quoted && !bracketed) {
                addEntry(value.substring(start, i).trim());
                start = i + 1;
            }
        }
    }

    private void addEntry(String text) {
        if (text.length() == 0) {
            return;
        }
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        if (open == -1 || close < open) {
            entries.addElement(new HeaderEntry(null, text));
        } else {
            entries.addElement(new HeaderEntry(text.substring(0, open).trim(), text.substring(open + 1, close).trim()));
        }
    }

    public Enumeration getEntries() {
        return entries.elements();
    }
}
