package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ListingParsersTest {

    private static List<FileEntry> parse(FileListParser parser, String... lines) throws Exception {
        return Collections.list(parser.parseEntries(new BufferedReader(new StringReader(String.join("\n", lines)))));
    }

    private static String day(java.util.Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    @Test
    void parsesUnixListing() throws Exception {
        UnixListingParser parser = new UnixListingParser();
        List<FileEntry> entries = parse(parser,
                "total 12",
                "drwxr-xr-x   2 alice staff        4096 Mar  1  2021 docs",
                "-rw-r--r--   1 alice staff       12345 Jan 15 09:30 my file.txt",
                "lrwxrwxrwx   1 alice staff           7 Feb  2  2020 link -> target");
        assertEquals(3, entries.size());
        FileEntry dir = entries.get(0);
        assertEquals("docs", dir.getName());
        assertTrue(dir.isDirectory());
        assertEquals("alice", dir.getOwner());
        assertEquals("2021-03-01 00:00", day(parser.parseDate(dir)));
        FileEntry file = entries.get(1);
        assertEquals("my file.txt", file.getName());
        assertEquals(12345, file.getSize());
        assertFalse(file.isDirectory());
        assertTrue(day(parser.parseDate(file)).endsWith("-01-15 09:30"));
        assertEquals("link", entries.get(2).getName());
        assertTrue(entries.get(2).isSymlink());
    }

    @Test
    void parsesNtListing() throws Exception {
        NtListingParser parser = new NtListingParser();
        List<FileEntry> entries = parse(parser,
                "03-01-21  10:15AM       <DIR>          Program Files",
                "12-24-2020  11:05PM             2048 notes.txt");
        assertTrue(entries.get(0).isDirectory());
        assertEquals("Program Files", entries.get(0).getName());
        assertEquals("2021-03-01 10:15", day(parser.parseDate(entries.get(0))));
        assertEquals(2048, entries.get(1).getSize());
        assertEquals("2020-12-24 23:05", day(parser.parseDate(entries.get(1))));
    }

    @Test
    void parsesMvsDatasetListing() throws Exception {
        CookieFileReader parser = new CookieFileReader();
        List<FileEntry> entries = parse(parser,
                "Volume Unit    Referred Ext Used Recfm Lrecl BlkSz Dsorg Dsname",
                "WYOSPT 3390   2020/11/05  1   15  FB      80  3120  PO  USER.CLIST",
                "WYOSPT 3390   2021/01/20  1    2  VB     255 27998  PS  USER.DATA");
        assertEquals(2, entries.size());
        assertEquals("USER.CLIST", entries.get(0).getName());
        assertTrue(entries.get(0).isDirectory());
        assertFalse(entries.get(1).isDirectory());
        assertEquals("2021-01-20 00:00", day(parser.parseDate(entries.get(1))));
    }

    @Test
    void parsesVmsListingWithWrappedLines() throws Exception {
        ListingParser parser = new ListingParser();
        List<FileEntry> entries = parse(parser,
                "Directory DISK$USER:[ALICE]",
                "",
                "BUILD.COM;1            3/3       12-JAN-2003 10:34:56  [ALICE,STAFF]  (RWED,RWED,RE,)",
                "SUBDIR.DIR;1           1/3       12-JAN-2003 10:34:56  [ALICE,STAFF]  (RWED,RWED,RE,)",
                "A_VERY_LONG_FILE_NAME_INDEED.TXT;2",
                "                      10/12      01-FEB-2004 08:00:00  [ALICE,STAFF]  (RWED,RWED,,)",
                "",
                "Total of 3 files, 14/18 blocks.");
        assertEquals(3, entries.size());
        assertEquals("BUILD.COM;1", entries.get(0).getName());
        assertEquals(3 * 512, entries.get(0).getSize());
        assertEquals("ALICE", entries.get(0).getOwner());
        assertTrue(entries.get(1).isDirectory());
        assertEquals("SUBDIR", entries.get(1).getName());
        assertEquals("A_VERY_LONG_FILE_NAME_INDEED.TXT;2", entries.get(2).getName());
        assertEquals(10 * 512, entries.get(2).getSize());
        assertEquals("2004-02-01 08:00", day(parser.parseDate(entries.get(2))));
    }

    @Test
    void parsesMlsdFactLines() throws Exception {
        FileListingParser parser = new FileListingParser();
        List<FileEntry> entries = parse(parser,
                "type=cdir;modify=20210301101500; .",
                "Type=file;Size=512;Modify=20210301101500.250;Perm=rw; report 2021.csv",
                "type=dir;modify=20200101000000;perm=el; archive");
        assertTrue(entries.get(0).isDirectory());
        FileEntry file = entries.get(1);
        assertEquals("report 2021.csv", file.getName());
        assertEquals(512, file.getSize());
        assertFalse(file.isDirectory());
        assertTrue(entries.get(2).isDirectory());
        // MLSx times are UTC: on a machine two hours east the file shows 12:15
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals("2021-03-01 12:15", day(parser.parseDate(parse(parser, "type=file;modify=20210301101500.250; r.csv").get(0))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
