/*
 * Declares one handleEvent overload for each of fourteen event types. The shown events' fire
 * methods call handleEvent(this), which picks the overload by the event's own class, so an
 * implementer must supply every handler, even ones it ignores.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Handles the events that an FTP client fires.
 */
public interface ClientEventListener extends EventListener {
	public void handleEvent(MessageEvent2 event);

	public void handleEvent(LogoutEvent event);

	public void handleEvent(FileMoveEvent event);

	public void handleEvent(ErrorEvent event);

	public void handleEvent(RenameEvent event);

	public void handleEvent(FileRenameEvent event);

	public void handleEvent(MessageEvent event);

	public void handleEvent(TransferStartEvent event);

	public void handleEvent(FileEntryEvent event);

	public void handleEvent(DirectoryEvent event);

	public void handleEvent(EntriesEvent event);

	public void handleEvent(StatusEvent event);

	/**
	 * Unlike its neighbours, this overload takes a NamedCookieItem rather than an event-named
	 * type.
	 */
	public void handleEvent(NamedCookieItem event);

	public void handleEvent(DataEvent event);

}
