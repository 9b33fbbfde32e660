/*
 * Name matcher that rejects every candidate name, whatever its value.
 */
package com.elrorio.util.filter;

public class NoneMatcher
    implements NameMatcher {

    public boolean matches2(String name) {
        return false;
    }

}
