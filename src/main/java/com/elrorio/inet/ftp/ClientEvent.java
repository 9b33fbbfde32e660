/*
 * Base class for client events: each subclass hands its source to EventObject and delivers itself
 * to a listener through fire.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

// referenced classes of package com.elrorio.inet.ftp:
//            ClientEventListener

public abstract class ClientEvent extends EventObject
{

    protected ClientEvent(Object source)
    {
        super(source);
    }

    public abstract void fire(ClientEventListener clienteventlistener);

    public static boolean disabled;

}
