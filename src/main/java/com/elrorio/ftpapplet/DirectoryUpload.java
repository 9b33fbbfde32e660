package com.elrorio.ftpapplet;

import java.util.Arrays;
import java.util.Collection;

/** The display text of a setting. */
public class DirectoryUpload {
    public static String formatPath(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            StringBuilder text = new StringBuilder();
            for (Object entry : (Collection<?>) value) {
                text.append(text.length() > 0 ? ", " : "").append(entry);
            }
            return text.toString();
        }
        return value.toString();
    }
}
