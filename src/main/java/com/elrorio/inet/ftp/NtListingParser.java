package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Windows NT / IIS listings ("12-10-26  08:55PM  <DIR>  name"): the date goes to the permissions, the time to the timestamp.
public class NtListingParser implements FileListParser {

    private static final Pattern LINE = Pattern.compile(
            "(\\d{2}-\\d{2}-\\d{2,4})\\s+(\\d{2}:\\d{2}\\s*[AaPp][Mm])\\s+(<DIR>|\\d+)\\s+(.*)");

    public Enumeration parseEntries(BufferedReader reader) throws IOException {
        Vector v = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher m = LINE.matcher(line.trim());
            if (!m.matches()) {
                continue;
            }
            FileEntry entry = new FileEntry(m.group(4), line, this);
            entry.setRawLine(line);
            if (m.group(3).equals("<DIR>")) {
                entry.setDirectory(true);
            } else {
                entry.setSize(m.group(3));
            }
            entry.setPermissions(m.group(1));
            entry.setTimestamp(m.group(2).replaceAll("\\s+", ""));
            v.addElement(entry);
        }
        return v.elements();
    }

    public Date parseDate(String text) throws ParseException {
        String date = text.trim();
        String pattern = date.indexOf(' ') == 8 ? "MM-dd-yy hh:mma" : "MM-dd-yyyy hh:mma";
        return new SimpleDateFormat(pattern, Locale.US).parse(date);
    }

    public Date parseDate(FileEntry entry) throws ParseException {
        return parseDate(entry.getPermissions() + " " + entry.getTimestamp());
    }
}
