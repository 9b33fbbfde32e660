package com.elrorio.util;

import java.util.regex.Pattern;

// A glob (*, ?, [a-z], [!a-z] or [^a-z]) matched case-sensitively against whole names.
public class GlobPattern {

    private final String glob;
    private final Pattern pattern;

    public GlobPattern(String glob) {
        Checks.checkNotNull(glob);
        this.glob = glob;
        this.pattern = Pattern.compile(toRegex(glob), Pattern.DOTALL);
    }

    public boolean matches(String name) {
        return name != null && pattern.matcher(name).matches();
    }

    @Override
    public String toString() {
        return glob;
    }

    private static String toRegex(String glob) {
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while (i < glob.length()) {
            char c = glob.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else if (c == '[') {
                int end = classEnd(glob, i);
                if (end == -1) {
                    appendLiteral(regex, c);
                } else {
                    appendClass(regex, glob.substring(i + 1, end));
                    i = end;
                }
            } else {
                appendLiteral(regex, c);
            }
            i++;
        }
        return regex.toString();
    }

    private static int classEnd(String glob, int start) {
        int i = start + 1;
        if (i < glob.length() && (glob.charAt(i) == '!' || glob.charAt(i) == '^')) {
            i++;
        }
        if (i < glob.length() && glob.charAt(i) == ']') {
            i++;
        }
        return glob.indexOf(']', i);
    }

    private static void appendClass(StringBuilder regex, String body) {
        regex.append('[');
        int i = 0;
        if (body.length() > 0 && (body.charAt(0) == '!' || body.charAt(0) == '^')) {
            regex.append('^');
            i = 1;
        }
        int first = i;
        while (i < body.length()) {
            char c = body.charAt(i);
            boolean range = c == '-' && i > first && i < body.length() - 1;
            if (range) {
                regex.append('-');
            } else {
                appendLiteral(regex, c);
            }
            i++;
        }
        regex.append(']');
    }

    private static void appendLiteral(StringBuilder regex, char c) {
        // only ASCII punctuation has a meaning in a regular expression
        if (c < 128 && !Character.isLetterOrDigit(c)) {
            regex.append('\\');
        }
        regex.append(c);
    }
}
