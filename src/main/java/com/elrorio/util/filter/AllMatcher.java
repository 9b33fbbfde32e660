/*
 * Name matcher that accepts every candidate name, whatever its value.
 */
package com.elrorio.util.filter;

public class AllMatcher
    implements NameMatcher {

    public boolean matches2(String candidate) {
        return true;
    }

}
