package com.elrorio.inet.ftp;

// Fired when a remote file has been deleted.
public class ErrorEvent extends ClientEvent {

	public ErrorEvent(Object source, String file, String directory) {
		super(source);
		this.file = file;
		this.directory = directory;
	}

	public String getFile() {
		return file;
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
		return "Deleted " + file + " in " + directory;
	}

	private String file;

	private String directory;
}
