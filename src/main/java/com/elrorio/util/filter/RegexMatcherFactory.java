/*
 * Factory that compiles each pattern string with its current flags into a RegexMatcher and wraps
 * compile failures, such as PatternSyntaxException, in FilterException.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class RegexMatcherFactory
    implements MatcherFactory {


    private int flags;

    /**
     * Shared static value that both file filters read and GlobMatcher.toString increments.
     */
    public static int counter;

    public RegexMatcherFactory(int flags) {
        this.flags = flags;
    }


    public RegexMatcherFactory() {
        this(0);
    }


    public NameMatcher createMatcher(String patternString)
        throws FilterException {

        try {
            final Pattern p = Pattern.compile(patternString, flags);
            return new RegexMatcher(p);
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }


    public RegexMatcherFactory caseInsensitive() {
        flags |= Pattern.CASE_INSENSITIVE;
        return this;
    }


}
