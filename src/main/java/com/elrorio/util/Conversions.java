package com.elrorio.util;

import java.util.Map;
import java.util.Properties;

public final class Conversions {

    private Conversions() {
    }

    public static Properties convert(Map<String, String> parameters) {
        Properties properties = new Properties();
        properties.putAll(parameters);
        return properties;
    }
}
