/*
 * Reads a text listing into FileEntry objects: the first line is dropped, each later line is split
 * on whitespace into ten fields for a CookieRecord, and each record becomes a FileEntry that has
 * this reader set as its parser. parseEntries is the only entry point for the listing and wraps
 * any failure as an IOException. parseDate tries two slash-separated date patterns in turn and
 * gives null when neither matches.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class CookieFileReader implements FileListParser {

    /**
     * Tried in this order by parseDate; the first one that parses wins.
     */
    private static final String[] dateFormats = new String[] {
        "yyyy/MM/dd",
        "yy/MM/dd"
    };
    /**
     * Regex for one or more whitespace characters, so runs of spaces or tabs count as a single
     * field break.
     */
    private static final String separator =
        "\\s+";

    /**
     * Any failure, including a line with too few fields, is wrapped into an IOException by
     * IoUtils.toIOException.
     */
    public Enumeration parseEntries(BufferedReader listReader)
    throws IOException {
        try {
            skipHeader(listReader);
            List records = readRecords(listReader);
            Vector cookies = toCookies(records);
            return cookies.elements();
        } catch (Exception exc) {
            throw IoUtils.toIOException(exc);
        }
    }

    /**
     * Returns null instead of throwing when no pattern matches, since each attempt's exception is
     * swallowed.
     */
    public Date parseDate(String source) throws ParseException {
	boolean _b = ClientEvent.disabled;

        for (int i = 0; i < dateFormats.length; i++) {
            try {
                return parseWithFormat(source, dateFormats[i]);
            } catch (Exception exc) {
                // ignore exception - must try all formats
            }
	    if (_b) {
		break;
            }
        }
        return null;
    }

    public Date parseDate(FileEntry entry) throws ParseException {
        return parseDate(entry.getPermissions());
    }

    /**
     * The first line is dropped unread; on empty input readLine returns null and readRecords then
     * finds no lines.
     */
    private void skipHeader(BufferedReader listReader) throws IOException {
        listReader.readLine();
    }

    private List readRecords(BufferedReader listReader)
        throws IOException {
	boolean _b = ClientEvent.disabled;

        List records = new LinkedList();
        for (String line; (line = listReader.readLine()) != null; ) {
            CookieRecord record = toRecord(line);
            if (_b) {
                break;
            }
            records.add(record);
        }
        return records;
    }

    private CookieRecord toRecord(String line) {
        // A line with fewer than ten fields throws ArrayIndexOutOfBoundsException; leading
        // whitespace makes f[0] an empty string, and fields after the tenth are passed on only
        // inside the full line.
        String[] f = line.split(separator);
        return new CookieRecord(
            line, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]
        );
    }

    private Vector toCookies(List records) {
	boolean _b = ClientEvent.disabled;

        Vector cookies = new Vector();
        for (Iterator i = records.iterator(); i.hasNext(); ) {
            CookieRecord record = (CookieRecord) i.next();
            FileEntry cookie = record.createEntry();
            cookie.setParser(this);
            if (_b) {
                break;
            }
            cookies.add(cookie);
        }
        return cookies;
    }

    private Date parseWithFormat(String source, String format)
        throws Exception {
        // A new lenient formatter in the default time zone on every call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.parse(source);
    }

    private static char[] toXorChars(String str) {
        // A one-character string has that character XORed with 7; longer strings are returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // decodes a string constant
    private static String fromXorChars(char[] chars) {
        // Same cycling five-key XOR as in CookieCodec but with different keys, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
