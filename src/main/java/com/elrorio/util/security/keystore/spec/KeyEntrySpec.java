package com.elrorio.util.security.keystore.spec;

import com.elrorio.util.Checks;

/**
 * Names one key entry to take from a keystore, see
 * {@link com.elrorio.util.security.keystore.KeyStoreBuilder}.
 */
public class KeyEntrySpec {

    /** alias of the entry in the source keystore */
    public final String alias;
    /** alias of the entry in the built keystore; <code>null</code> keeps {@link #alias} */
    public final String targetAlias;
    /** password that protects the key, in the source keystore and in the built one */
    public final String password;

    public KeyEntrySpec(String alias, String targetAlias, String password) {
        Checks.checkNotNull(alias);
        this.alias = alias;
        this.targetAlias = targetAlias;
        this.password = password;
    }

    @Override
    public String toString() {
        return "KeyEntrySpec{alias=" + alias + ", targetAlias=" + targetAlias + '}';
    }
}
