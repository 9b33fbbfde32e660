package com.elrorio.inet.ftp;

// Fired when a file has been sent to the server.
public class TransferStartEvent extends ClientEvent {

	public TransferStartEvent(Object source, String name, String directory, String link, long size, long millis) {
		super(source);
		this.name = name;
		this.directory = directory;
		this.link = link;
		this.size = size;
		this.millis = millis;
	}

	public String getName() {
		return name;
	}

	public String getDirectory() {
		return directory;
	}

	public String getLink() {
		return link;
	}

	public long getSize() {
		return size;
	}

	public long getMillis() {
		return millis;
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
		return "Uploaded " + name + " (" + size + " bytes in " + millis + " ms)";
	}

	private String name;

	private String directory;

	private String link;

	private long size;

	private long millis;
}
