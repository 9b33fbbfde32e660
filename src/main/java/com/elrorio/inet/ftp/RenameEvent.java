package com.elrorio.inet.ftp;

public class RenameEvent extends ClientEvent {

	public RenameEvent(Object source, String from, String to, String directory) {
		super(source);
		this.from = from;
		this.to = to;
		this.directory = directory;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getDirectory() {
		return directory;
	}

	@Override
	public void fire(ClientEventListener l) {
		if (l == null) {
			return;
		}
		l.handleEvent(this);
	}

	@Override
	public String toString() {
		return "Renamed " + from + " to " + to + " in " + directory;
	}

	private String from;

	private String to;

	private String directory;
}
