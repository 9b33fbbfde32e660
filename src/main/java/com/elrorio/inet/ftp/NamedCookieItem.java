/*
 * An event carrying a text label with its source; fire hands the event to one listener's
 * handleEvent.
 */
package com.elrorio.inet.ftp;

public class NamedCookieItem extends ClientEvent {

    private String label;

    public NamedCookieItem(Object source, String label) {
	super(source);
	this.label = label;
    }

    public String getLabel() {
	return label;
    }

    @Override
    public void fire(ClientEventListener target) {
	if (ClientEvent.disabled || target != null) {
	    target.handleEvent(this);
	}
    }
}
