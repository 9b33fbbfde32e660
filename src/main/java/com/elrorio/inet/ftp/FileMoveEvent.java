/*
 * Records a move from a source path to a destination path, along with the object that raised it.
 * fire hands it to a non-null listener's FileMoveEvent overload.
 */
package com.elrorio.inet.ftp;

/**
 * Event describing a move from a source path to a destination.
 */

public class FileMoveEvent extends ClientEvent {

	public FileMoveEvent(Object eventSource, String source, String destination) {
		super(eventSource);
		this.source = source;
		this.destination = destination;
	}

	@Override
	public void fire(ClientEventListener l) {
		if (l == null) {
			return;
		}
		l.handleEvent(this);
	}

	public String getDestination() {
		return destination;
	}

	public String getSourcePath() {
		return source;
	}

	@Override
	public String toString() {
		return LABELS[0] + source + LABELS[1] + destination;
	}

	/**
	 * Placed before the source and before the destination when toString joins them.
	 */
	private static final String[] LABELS = { "".intern(), "".intern() };

	private String source;

	private String destination;
}
