package com.elrorio.inet.ftp;

public class LogoutEvent extends ClientEvent {

	public LogoutEvent(Object source, String host) {
		super(source);
		this.host = host;
	}

	public String getHost() {
		return host;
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
		return "Disconnected from " + host;
	}

	private String host;
}
