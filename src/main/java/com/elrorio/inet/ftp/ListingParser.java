/*
 * Turns a directory listing into FileEntry objects, where each entry line holds a name
 * (directories end in .DIR;1), a size in 512-byte blocks, a date, a time, a bracketed owner pair
 * and a parenthesised attribute list. parseEntries reads lines from the reader, drops blank,
 * header and total lines, joins an entry that spans several lines and hands each one to
 * parseEntry. parseEntry slices the fields left to right and fills the entry through its setters.
 * The date methods later rebuild a Date from the two tokens that parseEntry stored as permissions
 * and timestamp. The shared strings table is filled once in the static block.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses directory listings whose entry sizes are given as a number of blocks.
 */
public class ListingParser implements FileListParser {

    /**
     * Indexed by position: 0 is the directory suffix, 1 and 2 are line prefixes to skip, 3 to 5
     * are date patterns; the static block must keep this order.
     */
    private static final String[] strings;
    /**
     * Number of bytes in one block of a listed size.
     */
    private static final int BLOCK_SIZE = 512;

    /**
     * Parses and returns the directory listing sent by the server
     *
     * @param reader a BufferedReader containing the raw directory listing lines
     * @return FileEntry objects in an Enumeration
     * @throws java.io.IOException Unable to get the listing data from the BufferedReader
     */
    public Enumeration parseEntries(BufferedReader reader)
            throws IOException {
        Vector v = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.equals("")) {
                continue;
            }
            // Lines starting with "Directory" or "Total" are listing headers and totals, not
            // entries.
            if (line.startsWith(strings[1])) {
                continue;
            }
            if (line.startsWith(strings[2])) {
                continue;
            }
            if (line.endsWith(".")) {
                continue;
            }
            FileEntry e;
            // A line ending in ")" or "]" is parsed as it stands; any other line starts an entry
            // whose remaining fields follow on later lines.
            if (line.endsWith(")")) {
                e = parseEntry(line);
            } else if (!line.endsWith("]")) {
                // the entry continues on the following lines
                StringBuffer buf = new StringBuffer(line);
                String next;
                // Lines are appended without a separator until one ends in ")"; if the reader runs
                // out first, the joined text is parsed anyway.
                while ((next = reader.readLine()) != null) {
                    buf.append(next);
                    if (next.endsWith(")")) {
                        break;
                    }
                }
                e = parseEntry(buf.toString());
            } else {
                e = parseEntry(line);
            }
            // parseEntry returns null for a line with no space, so such lines add nothing to the
            // result.
            if (e != null) {
                v.addElement(e);
            }
        }
        return v.elements();
    }

    /**
     * Builds the pattern "dd-MMM-yyyy HH:mm:ss" input from the date token stored as permissions
     * and the time token stored as timestamp; the locale defaults to US, and the time zone is
     * applied only when given.
     */
    public Date parseEntryDateIn(FileEntry entry, TimeZone tz, Locale locale)
            throws ParseException {
        Date result = null;
        String format = strings[5];
        String perms = entry.getPermissions();
        String ts = entry.getTimestamp();
        // Unless ClientEvent.disabled is set, a null permissions value returns null at once and
        // only the timestamp is checked before parsing.
        String check = perms;
        if (!ClientEvent.disabled) {
            if (check == null) {
                return result;
            }
            check = ts;
        }
        if (check != null) {
            SimpleDateFormat sdf;
            if (locale != null) {
                sdf = new SimpleDateFormat(format, locale);
            } else {
                sdf = new SimpleDateFormat(format, Locale.US);
            }
            if (tz != null) {
                sdf.setTimeZone(tz);
            }
            result = sdf.parse(entry.getPermissions() + " " + entry.getTimestamp());
        }
        return result;
    }

    public Date parseDate(FileEntry entry) throws ParseException {
        return parseEntryDateIn(entry, null, null);
    }

    /**
     * Example: "LOGIN.COM;1  3/4  12-JAN-2004 10:15:30  [USER,GROUP]  (RWED,RWED,RE,)" gives name
     * LOGIN.COM;1, size 1536, permissions 12-JAN-2004, timestamp 10:15:30, owner USER, parent path
     * GROUP and attributes (RWED,RWED,RE,).
     */
    private FileEntry parseEntry(String line) {

        FileEntry entry = null;
        String data = null;
        String postnumber = "";
        String size = "";
        String permissions = "";
        String time = "";
        String attributes = "";
        boolean isDir = false;
        int x = 0;

        int index = line.indexOf(" ");
        if (index == -1) {

            return null;
        }
        try {
            String prefix = line.substring(0, index);
            // Trimming first lets a suffix match even with trailing blanks; the name kept is
            // everything before ".DIR;1".
            if (prefix.trim().endsWith(strings[0])) {
                isDir = true;
                prefix = prefix.substring(0, prefix.indexOf(strings[0]));
            }
            entry = new FileEntry(prefix, line, this);
            entry.setDirectory(isDir);
        } catch (Exception e) {
            // Problem creating the file entry object
        }

        String rest;
        try {
            data = line.substring(index + 1);
            // skip the leading number up to and including the first non-digit character
            for (int i = 0; i < data.length(); ++i) {
                char c = data.charAt(i);
                if (Character.isDigit(c)) {
                    postnumber = postnumber + c;
                } else {
                    x = i + 1;
                    break;
                }
            }
            // x stays 0 only when every character of data is a digit, so the remainder becomes
            // just the last character.
            if (x == 0) {
                x = data.length() - 1;
            }
        } catch (Exception e) {
            // the remainder is taken from the position reached so far
        } finally {
            rest = data.substring(x);
        }

        // read the block count; anything from a '/' up to the next whitespace is skipped
        int end = 0;
        boolean slash = false;
        // Only digits before a '/' count, so "3/4" gives a size of 3 blocks; leading whitespace is
        // passed over until a digit has been seen.
        for (int i = 0; i < rest.length(); ++i) {
            char c = rest.charAt(i);
            if (slash) {
                if (Character.isWhitespace(c)) {
                    end = i;
                    break;
                }
            } else if (c == '/') {
                slash = true;
            } else if (Character.isWhitespace(c)) {
                if (size.length() > 0) {
                    end = i;
                    break;
                }
            } else if (Character.isDigit(c)) {
                size = size + c;
            }
        }

        try {
            // The product is taken in long so a large block count cannot overflow int; an empty or
            // oversized count makes parseInt throw, and the entry is returned with only its name
            // and directory flag set.
            entry.setSize(Long.toString((long) BLOCK_SIZE * Integer.parseInt(size)));
        } catch (Exception e) {

            return entry;
        }

        String fields = rest.substring(end);
        end = 0;
        // The first whitespace-delimited token after the size is stored as permissions; in the
        // example it is the date 12-JAN-2004.
        for (int i = 0; i < fields.length(); ++i) {
            char c = fields.charAt(i);
            if (Character.isWhitespace(c)) {
                if (permissions.length() > 0) {
                    end = i;
                    break;
                }
            } else {
                permissions = permissions + c;
            }
        }
        entry.setPermissions(permissions);
        fields = fields.substring(end);
        end = 0;

        try {
            for (int i = 0; i < fields.length(); ++i) {
                char c = fields.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (time.length() > 0) {
                        end = i;
                        break;
                    }
                } else {
                    time = time + c;
                }
            }
            entry.setTimestamp(time);
        } catch (Exception e) {
            // the remaining fields are still read
        } finally {
            fields = fields.substring(end);
        }
        end = 0;

        try {
            String ownerGroup = "";
            for (int i = 0; i < fields.length(); ++i) {
                char c = fields.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (ownerGroup.length() > 0) {
                        end = i;
                        break;
                    }
                } else {
                    ownerGroup = ownerGroup + c;
                }
            }

            // drop the enclosing characters, then split into owner and parent path
            ownerGroup = ownerGroup.substring(1, ownerGroup.length() - 1);
            // With no comma, indexOf returns -1 and substring throws before either setter runs, so
            // owner and parent path stay unset together.
            String owner = ownerGroup.substring(0, ownerGroup.indexOf(","));
            String parentPath = ownerGroup.substring(ownerGroup.indexOf(",") + 1);
            entry.setOwner(owner);
            entry.setParentPath(parentPath);
        } catch (Exception e) {
            // the remaining fields are still read
        } finally {
            fields = fields.substring(end);
        }
        end = 0;

        try {
            // The attribute list must contain no whitespace, since the first blank after it ends
            // the token.
            for (int i = 0; i < fields.length(); ++i) {
                char c = fields.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (attributes.length() > 0) {
                        end = i;
                        break;
                    }
                } else {
                    attributes = attributes + c;
                }
            }

            entry.setAttributes(attributes);
        } catch (Exception e) {
            return entry;
        } finally {
            fields.substring(end);
        }

        return entry;
    }

    /**
     * Tries the pattern with seconds first, then without: "12-JAN-2004 10:15" fails the first and
     * parses with the second, while a failure of the second propagates to the caller.
     */
    public Date parseDate(String str) throws ParseException {
        Date result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(strings[4], Locale.US);
            result = sdf.parse(str);
        } catch (ParseException p) {
            SimpleDateFormat sdf = new SimpleDateFormat(strings[3], Locale.US);
            result = sdf.parse(str);
        }
        return result;
    }

    static {
        // Index 5 duplicates index 4 so parseEntryDateIn and parseDate can each refer to their own
        // entry.
        String[] s = new String[6];
        s[0] = ".DIR;1";
        s[1] = "Directory";
        s[2] = "Total";
        s[3] = "dd-MMM-yyyy HH:mm";
        s[4] = "dd-MMM-yyyy HH:mm:ss";
        s[5] = "dd-MMM-yyyy HH:mm:ss";
        strings = s;
    }
}
