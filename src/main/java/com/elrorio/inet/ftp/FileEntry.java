/*
 * Holds one entry of a file listing, with name, size, parent path, owner, attribute and permission
 * strings, timestamp, flags and the parser that produced it. An entry is built either in one call
 * to a long constructor or from a name and then filled through setters, so any field left out
 * keeps null, zero or false. setAttributes derives the directory and symlink flags from the
 * attribute letters, and toString returns the display name. The class is Serializable, so every
 * field, parser included, takes part in serialization.
 */
package com.elrorio.inet.ftp;

import java.io.Serializable;

// referenced classes of package com.elrorio.inet.ftp:
//            ClientEvent, FileListParser

public class FileEntry
    implements Serializable
{

    /**
     * Sets every field except parser and hidden, which keep their defaults null and false;
     * entryNumber is stored as index.
     */
    public FileEntry(String name, long size, String parentPath, String owner, String attributes, String perm, String timeStamp, boolean directory, boolean symlink, String rawLine, int entryNumber, String displayName)
    {
        this.name = name;
        this.size = size;
        this.parentPath = parentPath;
        this.owner = owner;
        this.attributes = attributes;
        permissions = perm;
        timestamp = timeStamp;
        this.directory = directory;
        this.symlink = symlink;
        this.rawLine = rawLine;
        index = entryNumber;
        this.displayName = displayName;
    }

    /**
     * Same as the twelve-argument form but also takes hidden, and it is the only constructor that
     * can set that flag to true.
     */
    public FileEntry(String name, long size, String parentPath, String owner, String attributes, String permissions, String timestamp, boolean directory, boolean symlink, String rawLine, int index, String displayName, boolean hidden)
    {
        this.name = name;
        this.size = size;
        this.parentPath = parentPath;
        this.owner = owner;
        this.attributes = attributes;
        this.permissions = permissions;
        this.timestamp = timestamp;
        this.directory = directory;
        this.symlink = symlink;
        this.rawLine = rawLine;
        this.index = index;
        this.displayName = displayName;
        this.hidden = hidden;
    }


    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Only name is set; the explicit resets leave the other fields at null, zero or false, so
     * toString returns null until setDisplayName is called.
     */
    public FileEntry(String name)
    {
        this.name = null;
        size = 0L;
        parentPath = null;
        owner = null;
        attributes = null;
        permissions = null;
        timestamp = null;
        directory = false;
        symlink = false;
        rawLine = null;
        index = 0;
        parser = null;
        displayName = null;
        hidden = false;
        this.name = name;
    }

    public FileEntry(String name, String displayName, FileListParser parser)
    {
        this.name = null;
        this.size = 0L;
        this.parentPath = null;
        this.owner = null;
        this.attributes = null;
        this.permissions = null;
        this.timestamp = null;
        this.directory = false;
        this.symlink = false;
        this.rawLine = null;
        this.index = 0;
        this.parser = null;
        this.displayName = null;
        this.hidden = false;
        this.name = name;
        this.displayName = displayName;
        this.parser = parser;
    }

    /**
     * Without a display name, toString returns null for this entry until setDisplayName is called.
     */
    public FileEntry(String name, FileListParser parser)
    {
        this.name = null;
        this.size = 0L;
        this.parentPath = null;
        this.owner = null;
        this.attributes = null;
        this.permissions = null;
        this.timestamp = null;
        this.directory = false;
        this.symlink = false;
        this.rawLine = null;
        this.index = 0;
        this.parser = null;
        this.displayName = null;
        this.hidden = false;
        this.name = name;
        this.parser = parser;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Parses a decimal string; anything Long.parseLong rejects, such as null, "1,024" or a value
     * beyond the long range, stores 0 instead of throwing. For example "1024" gives 1024, "12k"
     * gives 0.
     */
    public void setSize(String size)
    {
        try
        {
            this.size = Long.parseLong(size);
        }
        catch(NumberFormatException numberformatexception)
        {
            this.size = 0L;
        }
    }

    public long getSize()
    {
        return size;
    }

    public void setParentPath(String parent)
    {
        parentPath = parent;
    }

    public String getParentPath()
    {
        return parentPath;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getOwner()
    {
        return owner;
    }

    /**
     * With ClientEvent.disabled false, a letter matched anywhere in the string counts, not only
     * the first position: "drwxr-xr-x" sets directory and "lrwxrwxrwx" sets symlink. Flags are
     * only ever set here, never cleared, and a null argument throws NullPointerException.
     */
    public void setAttributes(String attributes)
    {
        // 'd' marks a directory, 'l' a symbolic link
        int i = attributes.indexOf(100);
        if(!ClientEvent.disabled)
        {
            if(i != -1)
            {
                directory = true;
            }
            i = attributes.indexOf(108);
        }
        if(i != -1)
        {
            symlink = true;
        }
        // The string is stored as given after the flags have been derived from it.
        this.attributes = attributes;
    }

    public String getAttributes()
    {
        return attributes;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    public boolean isSymlink()
    {
        return symlink;
    }

    public void setRawLine(String rawLine)
    {
        // Stores a separate String instance with the same text; a null argument throws
        // NullPointerException.
        this.rawLine = new String(rawLine);
    }

    public String getRawLine()
    {
        return rawLine;
    }

    public void setPermissions(String permissions)
    {
        this.permissions = permissions;
    }

    public String getPermissions()
    {
        return permissions;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    /**
     * Returns displayName, which may be null for entries built from a name alone.
     */
    public String toString()
    {
        return displayName;
    }

    /**
     * ".profile", "." and ".." give true and "a.txt" gives false; the name must not be null.
     */
    public boolean isDotFile()
    {
        boolean dotFile = getName().startsWith(".");
        return dotFile;
    }

    public FileListParser getParser()
    {
        return parser;
    }

    public void setParser(FileListParser parser)
    {
        this.parser = parser;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    private String name;
    private long size;
    private String parentPath;
    private String owner;
    private String attributes;
    private String permissions;
    private String timestamp;
    /**
     * Set by setAttributes or setDirectory and read through isDirectory.
     */
    private boolean directory;
    /**
     * Only setAttributes or the long constructors can set this flag; there is no other setter.
     */
    private boolean symlink;
    private String rawLine;
    /**
     * Set by the two long constructors; this class has no getter for it.
     */
    private int index;
    private FileListParser parser;
    private String displayName;
    /**
     * Stays false unless the thirteen-argument constructor passes true.
     */
    private boolean hidden;
}
