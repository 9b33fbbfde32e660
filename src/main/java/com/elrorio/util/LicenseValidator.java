package com.elrorio.util;

// The engines' licence check: no licence ships with this program, so it never passes.
public class LicenseValidator {
    private static final String MESSAGE = "No valid licence was found.";

    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return MESSAGE;
    }

    public String getErrorMessage() {
        return MESSAGE;
    }
}
