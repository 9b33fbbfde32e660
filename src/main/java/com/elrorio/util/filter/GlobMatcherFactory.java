/*
 * Factory that builds one GlobMatcher per pattern string and turns any exception from GlobPattern
 * construction into a FilterException that keeps the original as its cause.
 */
package com.elrorio.util.filter;

import com.elrorio.util.GlobPattern;

/**
 * creates matchers that match against glob patterns.
 */
public class GlobMatcherFactory
    implements MatcherFactory {

    public NameMatcher createMatcher(String pattern)
        throws FilterException {

        try {
            return new GlobMatcher(new GlobPattern(pattern));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }


}
