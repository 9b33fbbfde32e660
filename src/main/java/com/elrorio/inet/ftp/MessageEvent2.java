/*
 * Carries a text message for listeners: fire passes it to a non-null listener's MessageEvent2
 * overload, and toString prepends a fixed prefix.
 */
package com.elrorio.inet.ftp;

/**
 * Event carrying a text message.
 */

public class MessageEvent2 extends ClientEvent {

	public MessageEvent2(Object source, String text) {
		super(source);
		this.text = text;
	}

	public String getText() {
		return text;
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
		return PREFIX + text;
	}

	private String text;

	private static final String PREFIX = "".intern();
}
