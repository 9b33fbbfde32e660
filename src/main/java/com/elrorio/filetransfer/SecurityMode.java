package com.elrorio.filetransfer;

public enum SecurityMode {
    NONE("None"),
    EXPLICIT("Explicit"),
    IMPLICIT("Implicit");

    private final String name;

    SecurityMode(String name) {
        this.name = name;
    }

    public static SecurityMode[] modes() {
        return values();
    }

    // NONE for an unknown or missing name
    public static SecurityMode fromName(String name) {
        for (SecurityMode mode : values()) {
            if (mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return name;
    }
}
