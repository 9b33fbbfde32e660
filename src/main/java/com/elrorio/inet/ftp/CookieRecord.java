package com.elrorio.inet.ftp;

// One line of an MVS dataset listing: Volume Unit Referred Ext Used Recfm Lrecl BlkSz Dsorg Dsname.
class CookieRecord {

    private final String line;
    private final String volume;
    private final String unit;
    private final String referred;
    private final String extents;
    private final String used;
    private final String recfm;
    private final String lrecl;
    private final String blockSize;
    private final String dsorg;
    private final String dsname;

    CookieRecord(String line, String volume, String unit, String referred, String extents, String used,
            String recfm, String lrecl, String blockSize, String dsorg, String dsname) {
        this.line = line;
        this.volume = volume;
        this.unit = unit;
        this.referred = referred;
        this.extents = extents;
        this.used = used;
        this.recfm = recfm;
        this.lrecl = lrecl;
        this.blockSize = blockSize;
        this.dsorg = dsorg;
        this.dsname = dsname;
    }

    // A partitioned dataset (PO) holds members: a directory; the size is the used track count.
    FileEntry createEntry() {
        FileEntry entry = new FileEntry(dsname, line, null);
        entry.setRawLine(line);
        entry.setDirectory(dsorg.startsWith("PO"));
        entry.setSize(used);
        entry.setOwner(volume);
        entry.setAttributes(recfm + " " + lrecl + " " + blockSize + " " + dsorg);
        entry.setPermissions(referred);
        return entry;
    }
}
