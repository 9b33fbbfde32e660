package com.elrorio.util.security.keystore.spec;

import com.elrorio.util.Checks;

public class KeyEntrySpec {

    public final String alias;
    public final String targetAlias;
    // the key's password, in the source keystore and in the built one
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
