package com.elrorio.net.endpoint.ssl;

import com.elrorio.util.ArrayUtils;

import javax.net.ssl.SSLEngine;

/**
 * Defines set of supported cipher suites.
 */
public class CipherSuites {

    private static final String TO_STRING_PREFIX = decode("", 16, 29, 3, 78, 116);

    /**
     * List of cipher suites that should be enabled.
     *
     * When {@code null} or empty, the engine keeps its default cipher suites.
     */
    public final String[] cipherSuites;

    public CipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    /**
     * Applies settings to new instance of {@link SSLEngine}:
     * marks it for client-only communication and, if any are given,
     * enables only the cipher suites defined in {@code cipherSuites}.
     *
     * @see #cipherSuites
     *
     * @param engine instance of {@link SSLEngine}
     */
    public void applyTo(SSLEngine engine) {

        engine.setUseClientMode(true);

        if ((cipherSuites != null) && (cipherSuites.length > 0)) {
            engine.setEnabledCipherSuites(cipherSuites);
        }
    }


    @Override
    public String toString() {
        return TO_STRING_PREFIX + ArrayUtils.arrayToString(cipherSuites) + '}';
    }

    // Restores a string constant stored in masked form.
    private static String decode(String encoded, int... key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % key.length];
        }
        return new String(chars).intern();
    }
}
