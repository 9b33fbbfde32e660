package com.elrorio.inet.ftp;

/** Holder of one opaque flow flag; false by default and set by no new code. */
public final class FlowFlag {
	public static boolean value;

	private FlowFlag() {
	}
}
