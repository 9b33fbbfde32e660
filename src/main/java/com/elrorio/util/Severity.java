/*
 * Defines four fixed severities, each pairing a label with a level from 1 to 4, and orders and
 * hashes them by level alone. The constructor passes each label to Checks.checkNonNull before
 * storing it, so the labels must exist before the constants are built.
 */
package com.elrorio.util;

public final class Severity implements Comparable {
    public static final Severity FIRST;
    public static final Severity SECOND;
    public static final Severity THIRD;
    public static final Severity FOURTH;
    private String label;
    private int level;
    private static final String SECOND_LABEL;
    private static final String THIRD_LABEL;
    private static final String FOURTH_LABEL;
    private static final String FIRST_LABEL;

    protected Severity(String label, int level) {
        Checks.checkNonNull(label);

        this.label = label;
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int hashCode() {
        // Equal levels give equal hashes, and the four constants have distinct levels 1 to 4.
        return level;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int compareTo(Object obj) {
        // A non-Severity argument throws ClassCastException at this cast, and null throws
        // NullPointerException when its level is read.
        Severity oSev = (Severity) obj;
        // FIRST.compareTo(THIRD) compares 1 with 3 and returns -1; equal levels return 0.
        return level > oSev.level ? 1 : level < oSev.level ? -1 : 0;
    }

    // Decodes the labels before the constants that use them are built
    static {
		// Each label is produced by XOR-ing every character with a key chosen by its index modulo
		// 5, then interned.
		char[] go = "".toCharArray();
		for (int ka = 0, kl = go.length; ka < kl; ka++) {
			int idx = ka % 5;
			int key;
			switch (idx) {
				case (0): key = 4; break;
				case (1): key = 94; break;
				case (2): key = 37; break;
				case (3): key = 115; break;
				case (4): key = 3; break;
				default: key = 0;
			}
			go[ka] ^= (char)key;
		}
		SECOND_LABEL = new String(go).intern();
		char[] fa = "".toCharArray();
		for (int kb = 0, kl = fa.length; kb < kl; kb++) {
			int idx = kb % 5;
			int key;
			switch (idx) {
				case (0): key = 4; break;
				case (1): key = 94; break;
				case (2): key = 37; break;
				case (3): key = 115; break;
				case (4): key = 3; break;
				default: key = 0;
			}
			fa[kb] ^= (char)key;
		}
		THIRD_LABEL = new String(fa).intern();
		char[] ea = "".toCharArray();
		for (int kc = 0, kl = ea.length; kc < kl; kc++) {
			int idx = kc % 5;
			int key;
			switch (idx) {
				case (0): key = 4; break;
				case (1): key = 94; break;
				case (2): key = 37; break;
				case (3): key = 115; break;
				case (4): key = 3; break;
				default: key = 0;
			}
			ea[kc] ^= (char)key;
		}
		FOURTH_LABEL = new String(ea).intern();
		char[] ba = "".toCharArray();
		for (int kd = 0, kl = ba.length; kd < kl; kd++) {
			int idx = kd % 5;
			int key;
			switch (idx) {
				case (0): key = 4; break;
				case (1): key = 94; break;
				case (2): key = 37; break;
				case (3): key = 115; break;
				case (4): key = 3; break;
				default: key = 0;
			}
			ba[kd] ^= (char)key;
		}
		FIRST_LABEL = new String(ba).intern();
		// Levels run from 1 to 4 in this order, so compareTo ranks FIRST lowest and FOURTH
		// highest.
		FIRST = new Severity(FIRST_LABEL, 1);
		SECOND = new Severity(SECOND_LABEL, 2);
		THIRD = new Severity(THIRD_LABEL, 3);
		FOURTH = new Severity(FOURTH_LABEL, 4);
	}
}
