package com.elrorio.inet.ftp;

// The MLSx "type" fact (RFC 3659, 7.5.1): file, cdir, pdir, dir or an OS specific name=value.
public final class EntryType {

	public static final EntryType FILE = new EntryType("", "file");

	public static final EntryType CURRENT_DIRECTORY = new EntryType("", "cdir");

	public static final EntryType PARENT_DIRECTORY = new EntryType("", "pdir");

	public static final EntryType DIRECTORY = new EntryType("", "dir");

	public static final EntryType CURRENT_DIR = CURRENT_DIRECTORY;

	public static final EntryType PARENT_DIR = PARENT_DIRECTORY;

	public static final EntryType DIR = DIRECTORY;

	private final String name;

	private final String value;

	public EntryType(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name.length() > 0 ? name + "=" + value : value;
	}
}
