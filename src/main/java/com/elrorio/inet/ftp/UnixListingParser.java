package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Unix "ls -l" listings: the date ("MMM dd") goes to the permissions, the time or year to the timestamp.
public class UnixListingParser implements FileListParser {

    private static final Pattern LINE = Pattern.compile(
            "([bcdlps-][-rwxsStTL]{9}[+@.]?)\\s+(\\d+)\\s+(\\S+)\\s+(?:(\\S+)\\s+)?(\\d+)\\s+"
            + "(\\w{3}\\s+\\d{1,2})\\s+(\\d{1,2}:\\d{2}|\\d{4})\\s(.*)");

    private static final String LINK_ARROW = " -> ";

    public Enumeration parseEntries(BufferedReader reader) throws IOException {
        Vector v = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            FileEntry e = parseLine(line);
            if (e != null) {
                v.addElement(e);
            }
        }
        return v.elements();
    }

    FileEntry parseLine(String line) {
        Matcher m = LINE.matcher(line);
        if (!m.matches()) {
            return null;
        }
        String name = m.group(8);
        String attributes = m.group(1);
        if (attributes.charAt(0) == 'l' && name.indexOf(LINK_ARROW) != -1) {
            name = name.substring(0, name.indexOf(LINK_ARROW));
        }
        FileEntry entry = new FileEntry(name, line, this);
        entry.setRawLine(line);
        entry.setAttributes(attributes);
        entry.setDirectory(attributes.charAt(0) == 'd');
        entry.setOwner(m.group(3));
        entry.setParentPath(m.group(4));
        entry.setSize(m.group(5));
        entry.setPermissions(m.group(6).replaceAll("\\s+", " "));
        entry.setTimestamp(m.group(7));
        return entry;
    }

    public Date parseDate(String text) throws ParseException {
        String[] parts = text.trim().split("\\s+");
        if (parts.length == 3 && parts[2].indexOf(':') == -1) {
            return new SimpleDateFormat("MMM dd yyyy", Locale.US).parse(text.trim());
        }
        // no year: the most recent such date not in the future (more than a day)
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("MMM dd HH:mm", Locale.US).parse(text.trim()));
        c.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (c.getTimeInMillis() > now.getTimeInMillis() + 86400000L) {
            c.add(Calendar.YEAR, -1);
        }
        return c.getTime();
    }

    public Date parseDate(FileEntry entry) throws ParseException {
        return parseDate(entry.getPermissions() + " " + entry.getTimestamp());
    }
}
