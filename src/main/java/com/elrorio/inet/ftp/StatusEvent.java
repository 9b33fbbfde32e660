/*
 * Carries a status message to listeners: fire calls the StatusEvent overload of handleEvent, and
 * with ClientEvent.disabled false a null listener is skipped.
 */
package com.elrorio.inet.ftp;

// referenced classes of package com.elrorio.inet.ftp:
//            ClientEvent, ClientEventListener

public class StatusEvent extends ClientEvent
{

    public StatusEvent(Object source, String message)
    {
        super(source);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void fire(ClientEventListener listener)
    {
        if(!ClientEvent.disabled && listener == null)
            return;
        listener.handleEvent(this);
    }

    private String message;
}
