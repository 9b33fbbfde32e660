/*
 * Wraps an Enumeration of listing entries in an event and hands it to a listener through fire.
 */
package com.elrorio.inet.ftp;

import java.util.Enumeration;

public class EntriesEvent extends ClientEvent
{
    private Enumeration entries;

    public EntriesEvent( Object source, Enumeration entries )
    {
        super( source );
        this.entries = entries;
    }

    /**
     * Returns the stored Enumeration itself, so entries consumed by one reader are no longer
     * available to the next.
     */
    public Enumeration getEntries()
    {
        return this.entries;
    }

    @Override
    public void fire( ClientEventListener listener )
    {
        boolean x = ClientEvent.disabled;
        if ( !x && listener == null )
            return;
        
        listener.handleEvent( this );
    }

}
