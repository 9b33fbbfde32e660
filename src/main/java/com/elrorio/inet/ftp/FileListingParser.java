/*
 * Turns raw directory listing lines into FileEntry objects. Each line is trimmed and passed to a
 * shared codec that yields an EntryData, and that object's size, type, permissions and
 * modification date are copied onto the FileEntry. Permissions become a prefix character plus one
 * of four fixed nine-character masks, chosen by buildPermissions. The modification date is split
 * into a date half and a time half, and parseDate(FileEntry) joins those halves back into a Date.
 * Most branches depend on ClientEvent.disabled, which each method reads once at its start.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements <code>FileListParser</code> by parsing directory
 * listing lines into file entries. This class also provides methods for
 * parsing formatted date strings.
 *
 * @see FileListParser
 */
public final class FileListingParser implements FileListParser
{
    /**
     * A single codec instance shared by every parser instance and every call.
     */
    private static final CookieCodec lineParser = new CookieCodec();

    private static final String markerText;

    private static final String linkMarker;

    private static final String fileMarker;

    private static final String otherMarker;

    private static final String directoryMarker;

    private static final String dateFormatShort;

    private static final String dateFormatLong;

    private static final String parseFormat;

    /**
     * parseFormat is dateFormatShort and dateFormatLong joined by a space, which is what lets
     * parseDate rebuild one Date from the two halves stored by parseLine.
     */
    static
    {
        markerText = "dir";
        linkMarker = "r-xr-xr-x";
        fileMarker = "rw-rw-rw-";
        otherMarker = "r--r--r--";
        directoryMarker = "rwxrwxrwx";
        dateFormatShort = "yyyy-MM-dd";
        dateFormatLong = "HH:mm:ss";
        parseFormat = "yyyy-MM-dd HH:mm:ss";
    }

    public FileEntry parseLine( String directoryLine ) {
        boolean x = ClientEvent.disabled;
        
        directoryLine = directoryLine.trim();
        
        EntryData data = lineParser.parse( directoryLine );
        
        FileEntry entry = new FileEntry( data.getName(), directoryLine, this );
        
        if ( !x && data.getSize() != null )
            entry.setSize( data.getSize().toString() );

        if ( !x && data.getType() != null ) {
            // An entry is marked as a directory when its type value contains the text "dir"
            // anywhere.
            if ( !x && data.getType().getValue().indexOf( markerText ) != -1 )
                entry.setDirectory( true );
        }
        
        // Only entries that carry permission flags get an attribute string.
        if ( !x && data.getPermissions() != null )
            entry.setAttributes( buildPermissions( data ) );
        
        Date dateMod = data.getModifiedDate();
        
        // When not disabled, an entry without a modification date is returned here with no date or
        // time set.
        if ( !x && dateMod == null )
            return entry;
        
        dateMod = data.getModifiedDate();
        
        // The yyyy-MM-dd half is stored through setPermissions and the HH:mm:ss half through
        // setTimestamp; parseDate(FileEntry) reads them back from those same two getters.
        entry.setPermissions( new SimpleDateFormat( dateFormatShort ).format( dateMod ) );
        entry.setTimestamp( new SimpleDateFormat( dateFormatLong ).format( dateMod ) );
        
        return entry;
    }

    public Enumeration parseEntries( BufferedReader in ) throws IOException {
        boolean x = ClientEvent.disabled;
    
        String line;
        Vector vector = new Vector();
        // Reads until end of stream; with ClientEvent.disabled set, the loop stops before the
        // first line and the result is an empty enumeration.
        while ( ( line = in.readLine() ) != null ) {
            if ( x )
                break;
            vector.add( parseLine( line ) );
        }
        return vector.elements();
    }

    /**
     * When not disabled, the result is a 'd' prefix for directories or 'c' otherwise, followed by
     * directoryMarker if both flags hold, linkMarker if only flag1 holds, fileMarker if only flag2
     * holds, and otherMarker if neither does. For example, a directory with group read and group
     * execute set but other read clear gives flag1 true, flag2 false and the string "dr-xr-xr-x".
     */
    private String buildPermissions( EntryData data ) {
        boolean x = ClientEvent.disabled;
        PermissionFlags perms = data.getPermissions();
        StringBuffer buffer = new StringBuffer();
        boolean flag1;
        boolean flag2;
        if ( !x ) {
            if ( isDirectory( data ) ) {
                buffer.append( 'd' );
                flag1 = perms.isGroupRead() && perms.isGroupExecute();
                flag2 = perms.isGroupRead() && perms.isOtherRead() && perms.isOwnerWrite() && perms.isOtherWrite() && perms.isOwnerExecute();
            }
            else {
                buffer.append( 'c' );
                flag1 = perms.isOtherExecute();
                flag2 = perms.isSetUid() && perms.isOwnerRead() && perms.isOwnerExecute() && perms.isGroupWrite();
            }
        }
        else {
            // With disabled set there is no prefix; when isDirectory holds the result is
            // fileMarker followed by otherMarker, and otherwise it is otherMarker alone.
            flag1 = isDirectory( data );
            flag2 = perms.isSetUid();
        }
        
        if ( !x && flag1 ) {
            if ( !x && flag2 ) {
                buffer.append( directoryMarker );
                return buffer.toString();
            }
        }
        
        if ( !x && flag1 ) {
            buffer.append( linkMarker );
            return buffer.toString();
        }

        if ( x ? flag1 : flag2 ) {
            buffer.append( fileMarker );
            if ( x )
                buffer.append( otherMarker );
        }
        else
            buffer.append( otherMarker );
        
        return buffer.toString();
    }

    /**
     * When not disabled, the current, parent and plain directory types all count as directories;
     * when disabled, only the current-directory type does.
     */
    private boolean isDirectory( EntryData data ) {
        boolean x = ClientEvent.disabled;
        EntryType type = data.getType();
        if ( !x && EntryType.CURRENT_DIR == type )
            return true;
        
        if ( !x && EntryType.PARENT_DIR == type )
            return true;
        
        return ( x ? EntryType.CURRENT_DIR : EntryType.DIR ) == type;
    }

    public Date parseDate( String date ) {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between callers; text that does not match the pattern gives null instead of an
            // exception.
            return new SimpleDateFormat( parseFormat ).parse( date );
        }
        catch ( ParseException e ) {
            return null;
        }
    }

    public Date parseDate( FileEntry fileEntry ) throws ParseException {
        try {
            // Rebuilds the full date from the date half kept in the permissions field and the time
            // half kept in the timestamp field, joined by a space to match parseFormat.
            return new SimpleDateFormat( parseFormat ).parse( fileEntry.getPermissions() + ' ' + fileEntry.getTimestamp() );
        }
        catch ( ParseException e ) {
            return null;
        }
    }
}
