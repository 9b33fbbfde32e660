/*
 * Records a rename from one path to another, along with the object that raised it. fire passes it
 * to a non-null listener's FileRenameEvent overload.
 */
package com.elrorio.inet.ftp;

/**
 * Event describing a rename from one path to another.
 */

public class FileRenameEvent extends ClientEvent {

	public FileRenameEvent(Object source, String fromPath, String toPath) {
		super(source);
		this.fromPath = fromPath;
		this.toPath = toPath;
	}

	@Override
	public void fire(ClientEventListener l) {
		if (l == null) {
			return;
		}
		l.handleEvent(this);
	}

	public String getFromPath() {
		return fromPath;
	}

	public String getToPath() {
		return toPath;
	}

	@Override
	public String toString() {
		return LABELS[1] + fromPath + LABELS[0] + toPath;
	}

	/**
	 * toString puts the second label before fromPath and the first label before toPath.
	 */
	private static final String LABELS[] = { "".intern(), "".intern() };

	private String fromPath;

	private String toPath;
}
