/*
 * Contract for a listing parser: parseEntries reads a listing into an Enumeration, and each
 * parseDate turns a string or an entry into a Date.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

public interface FileListParser
{
    Enumeration parseEntries(BufferedReader bufferedreader) throws IOException;

    Date parseDate(String text) throws ParseException;

    Date parseDate(FileEntry fileentry) throws ParseException;
}
