package com.elrorio.util.filter;

/**
 * creates a new matcher from a <tt>patternString</tt> appropriate to that type of factory.
 */
public interface MatcherFactory {

    NameMatcher createMatcher(String patternString)
        throws FilterException;

}
