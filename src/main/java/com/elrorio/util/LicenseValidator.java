package com.elrorio.util;

/**
 * The licence check that the engines run in their constructors. No licence ships with this program
 * and none is made for it, so the check never passes.
 */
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
