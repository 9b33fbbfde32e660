/*
 * Gives an empty handleEvent for fourteen event types, so a listener can extend this class and
 * override only the overloads it needs. Event classes such as MessageEvent and StatusEvent call
 * listener.handleEvent(this), and Java picks the overload by the event's own class at compile
 * time. An overload that is not overridden simply ignores that event.
 */
package com.elrorio.inet.ftp;

// referenced classes of package com.elrorio.inet.ftp:
//            ClientEventListener

public class EventListenerAdapter
    implements ClientEventListener
{

    public EventListenerAdapter()
    {
    }

    public void handleEvent(MessageEvent2 messageevent2)
    {
    }

    public void handleEvent(LogoutEvent logoutevent)
    {
    }

    public void handleEvent(TransferStartEvent transferstartevent)
    {
    }

    public void handleEvent(FileEntryEvent fileentryevent)
    {
    }

    public void handleEvent(DirectoryEvent directoryevent)
    {
    }

    public void handleEvent(EntriesEvent entriesevent)
    {
    }

    public void handleEvent(StatusEvent statusevent)
    {
    }

    public void handleEvent(NamedCookieItem namedcookieitem)
    {
    }

    public void handleEvent(DataEvent dataevent)
    {
    }

    public void handleEvent(FileMoveEvent filemoveevent)
    {
    }

    public void handleEvent(ErrorEvent errorevent)
    {
    }

    public void handleEvent(RenameEvent renameevent)
    {
    }

    public void handleEvent(FileRenameEvent filerenameevent)
    {
    }

    public void handleEvent(MessageEvent messageevent)
    {
    }
}
