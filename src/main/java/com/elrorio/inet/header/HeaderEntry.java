package com.elrorio.inet.header;

// One address of an address-list header: the display name (may be null) and the address.
public class HeaderEntry {
    private final String label;
    private final String value;

    public HeaderEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
