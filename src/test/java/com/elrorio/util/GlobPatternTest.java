package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.elrorio.util.filter.GlobMatcherFactory;
import com.elrorio.util.filter.NameMatcher;

class GlobPatternTest {

    @Test
    void matcherFromTheFactoryAsTheFtpClientUsesIt() throws Exception {
        NameMatcher matcher = new GlobMatcherFactory().createMatcher("*.csv");
        assertTrue(matcher.matches2("data.csv"));
        assertFalse(matcher.matches2("data.csv.gz"));
    }
}
