/*
 * Single-method test that decides whether a candidate name is accepted.
 */
package com.elrorio.util.filter;

public interface NameMatcher {

    boolean matches2(String candidate);

}
