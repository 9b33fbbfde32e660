package com.elrorio.util;

public enum SizeUnit {
    BYTES(1L, "B"), KILOBYTES(1L << 10, "KB"), MEGABYTES(1L << 20, "MB"), GIGABYTES(1L << 30, "GB"),
    TERABYTES(1L << 40, "TB");

    public final long factor;
    public final String symbol;

    SizeUnit(long factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    public static SizeUnit forSize(double size) {
        SizeUnit[] units = values();
        for (int i = units.length - 1; i > 0; i--) {
            if (Math.abs(size) >= units[i].factor) {
                return units[i];
            }
        }
        return BYTES;
    }
}
