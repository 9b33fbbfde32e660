/*
 * Reports a single file entry (name, link, owner, size and timestamp) to a listener; all of these
 * values are final and set by the one constructor.
 */
package com.elrorio.inet.ftp;

public class FileEntryEvent extends ClientEvent
{
    private final String name;

    private final String link;

    private final String owner;

    private final long size;

    private final long timestamp;

    /**
     * Prefix strings for toString, filled in by the static initializer; they are used in an order
     * that differs from their order in the array.
     */
    private static final String labels[];

    public FileEntryEvent( Object source, String name, String link, String owner, long size, long timestamp )
    {
        super( source );
        this.name = name;
        this.link = link;
        this.owner = owner;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getName()
    {
        return name;
    }

    public String getLink()
    {
        return link;
    }

    public String getOwner()
    {
        return owner;
    }

    public long getSize()
    {
        return size;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public void fire( ClientEventListener listener )
    {
        // Returns early only when ClientEvent.disabled is false and listener is null; otherwise
        // the event goes to listener.handleEvent.
        boolean x = ClientEvent.disabled;
        if ( !x && listener == null )
            return;
        
        listener.handleEvent( this );
    }

    @Override
    public String toString()
    {
        // Appends name, size, timestamp and link in that order, each preceded by labels[2],
        // labels[0], labels[3] and labels[1] respectively; owner is not included.
        return (new StringBuffer())
            .append( labels[2] ).append( name )
            .append( labels[0] ).append( size ) 
            .append( labels[3] ).append( timestamp ) 
            .append( labels[1] ).append( link ).toString();
        
    }
    
    static
    {
        labels = new String[] { "".intern(), "".intern(), "".intern(), "".intern() };
    }
}
