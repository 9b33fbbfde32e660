package com.elrorio.inet.ftp;

/**
 * Event carrying a piece of data.
 */

public class DataEvent extends ClientEvent {
	/**
	 * Creates an instance of DataEvent with the defined data.
	 * 
	 * @param source
	 *            The source of the event.
	 * @param data
	 *            The event data.
	 */
	public DataEvent(Object source, String data) {
		super(source);
		this.data = data;
	}

	/**
	 * Gets the event data
	 * 
	 * @return A String representing the event data.
	 */
	public String getData() {
		return data;
	}

	/**
	 * Notifies registered listener of this event.
	 * 
	 * @param l
	 *            Registered event listener.
	 */
	@Override
	public void fire(ClientEventListener l) {
		if (l == null) {
			return;
		}
		l.handleEvent(this);
	}

	private String data;
}
