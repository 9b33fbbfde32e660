/*
 * Holds the parsed fields of one listing entry: a required name plus optional size, dates, type,
 * link target, permissions, owner, group, description and free-form string attributes. Each
 * optional field is null until its setter is called. While ClientEvent.disabled is false,
 * permission flags are copied on the way in and on the way out, so a caller cannot change the
 * stored flags through a reference it holds. The attribute map is likewise handed out only as a
 * copy.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Checks;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class EntryData
{
    private String name;
    private Long size;
    private Date modifiedDate;
    private Date createdDate;
    private EntryType type;
    private String linkTarget;
    private PermissionFlags permissions;
    private String owner;
    private String group;
    private String description;
    /**
     * Maps attribute names to string values; setAttribute only ever stores strings, which is what
     * makes the cast in getAttribute hold.
     */
    private Map attributes;

    public EntryData( String name )
    {
        // The name goes through Checks.notNull before it is stored; there is no setter for it, so
        // it stays fixed for the object's lifetime.
        Checks.notNull( (Object) name );
        
        this.name = name;
        this.attributes = new HashMap();
    }

    public String getName()
    {
        return this.name;
    }

    public Long getSize()
    {
        return this.size;
    }

    public void setSize( Long size )
    {
        this.size = size;
    }

    public Date getModifiedDate()
    {
        return this.modifiedDate;
    }

    public void setModifiedDate( Date modifiedDate )
    {
        this.modifiedDate = modifiedDate;
    }

    public Date getCreatedDate()
    {
        return this.createdDate;
    }

    public void setCreatedDate( Date createdDate )
    {
        this.createdDate = createdDate;
    }

    public EntryType getType()
    {
        return this.type;
    }

    public void setType( EntryType type )
    {
        this.type = type;
    }

    public String getLinkTarget()
    {
        return this.linkTarget;
    }

    public void setLinkTarget( String linkTarget )
    {
        this.linkTarget = linkTarget;   
    }

    /**
     * When not disabled, returns a fresh PermissionFlags copy, so changes to the result never
     * reach this entry; with disabled set, the stored object itself is returned.
     */
    public PermissionFlags getPermissions() {
        PermissionFlags permissionFlags = this.permissions;

        if (!ClientEvent.disabled) {
            permissionFlags = permissionFlags != null ? new PermissionFlags(this.permissions) : null;
        }

        return permissionFlags;
    }

    /**
     * Stores a copy of the caller's flags when not disabled, so later changes the caller makes do
     * not leak in; passing null clears the permissions in either mode.
     */
    public void setPermissions( PermissionFlags permissions ) {
        PermissionFlags permissionFlags = permissions;

        if (!ClientEvent.disabled) {
            permissionFlags = permissionFlags != null ? new PermissionFlags(permissions) : null;
        }

        this.permissions = permissionFlags;
    }

    public String getOwner()
    {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup()
    {
        return this.group;
    }

    public void setGroup( String group )
    {
        this.group = group;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getAttribute( String name )
    {
        // Returns null when no attribute has that name.
        return (String)this.attributes.get( name );
    }

    public void setAttribute( String name, String value )
    {
        this.attributes.put( name, value );
    }

    public Map getAttributes()
    {
        // Returns a shallow copy, so adding or removing keys in the returned map leaves this
        // entry's attributes unchanged.
        return new HashMap( this.attributes );
    }
}
