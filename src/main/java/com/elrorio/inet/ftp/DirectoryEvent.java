/*
 * Carries one directory listing entry (name, path, optional link, type code, size, offset and
 * modification value) as an event that fire delivers to a ClientEventListener. The three
 * constructors differ only in whether they accept an offset and a link. Every field is set once in
 * a constructor and is only read afterwards through the getters.
 */
package com.elrorio.inet.ftp;

public class DirectoryEvent extends ClientEvent
{
    /**
     * Type codes meant for the type field; the constructors store whatever int is passed without
     * checking it against these two values.
     */
    public final static int TYPE_FILE = 0;

    public final static int TYPE_DIRECTORY = 1;

    private long size;

    private long modified;

    private long offset;

    private String name;

    private String path;

    private String link;

    private int type;

    public DirectoryEvent( Object source, String name, String path, int type, long size, long modified )
    {
        super( source );
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        // Without an offset argument the entry starts at offset zero, and link is left null.
        offset = 0L;
        this.modified = modified;
    }

    /**
     * Same as the short form but with an explicit offset; link still stays null.
     */
    public DirectoryEvent( Object source, String name, String path, int type, long size, long offset, long modified )
    {
        super( source );
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.offset = offset;
        this.modified = modified;
    }

    public DirectoryEvent( Object source, String name, String path, String link, int type, long size, long offset, long modified )
    {
        super( source );
        this.name = name;
        this.path = path;
        this.link = link;
        this.type = type;
        this.size = size;
        this.offset = offset;
        this.modified = modified;
    }

    public String getLink()
    {
        return link;
    }

    public long getOffset()
    {
        return offset;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public long getSize()
    {
        return size;
    }

    public long getModified()
    {
        return modified;
    }

    @Override
    public void fire( ClientEventListener listener )
    {
        // Returns early only when ClientEvent.disabled is false and listener is null; in every
        // other case this event is passed to listener.handleEvent.
        boolean x = ClientEvent.disabled;
        if ( !x && listener == null )
            return;
        
        listener.handleEvent( this );
    }
}
