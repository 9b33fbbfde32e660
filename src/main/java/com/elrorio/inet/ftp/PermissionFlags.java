/*
 * A mutable set of ten boolean permission flags: read, write and execute for owner, group and
 * other, plus a set-uid flag. EntryData keeps its own instance through the copy constructor, and
 * FileListingParser tests combinations of these flags to choose a permission mask.
 */
package com.elrorio.inet.ftp;

public final class PermissionFlags {

    private boolean ownerRead;
    private boolean ownerWrite;
    private boolean ownerExecute;
    private boolean groupRead;
    private boolean groupWrite;
    private boolean groupExecute;
    private boolean otherRead;
    private boolean otherWrite;
    private boolean otherExecute;
    /**
     * Stands outside the owner, group and other triples; FileListingParser uses it in the
     * non-directory mask choice and, when disabled, as the whole file-mask test.
     */
    private boolean setUid;

    /**
     * Starts with every flag false, which is Java's default for boolean fields.
     */
    public PermissionFlags() {
    }

    /**
     * Copies all ten flags, giving an independent instance, so later setter calls on either object
     * do not affect the other; passing null throws NullPointerException on the first field read.
     */
    public PermissionFlags(PermissionFlags flags) {
        this.ownerRead = flags.ownerRead;
        this.ownerWrite = flags.ownerWrite;
        this.ownerExecute = flags.ownerExecute;
        this.groupRead = flags.groupRead;
        this.groupWrite = flags.groupWrite;
        this.groupExecute = flags.groupExecute;
        this.otherRead = flags.otherRead;
        this.otherWrite = flags.otherWrite;
        this.otherExecute = flags.otherExecute;
        this.setUid = flags.setUid;
    }

    public boolean isOwnerRead() {
        return this.ownerRead;
    }

    public void setOwnerRead(boolean ownerRead) {
        this.ownerRead = ownerRead;
    }

    public boolean isOwnerWrite() {
        return this.ownerWrite;
    }

    public void setOwnerWrite(boolean ownerWrite) {
        this.ownerWrite = ownerWrite;
    }

    public boolean isOwnerExecute() {
        return this.ownerExecute;
    }

    public void setOwnerExecute(boolean ownerExecute) {
        this.ownerExecute = ownerExecute;
    }

    public boolean isGroupRead() {
        return this.groupRead;
    }

    public void setGroupRead(boolean groupRead) {
        this.groupRead = groupRead;
    }

    public boolean isGroupWrite() {
        return this.groupWrite;
    }

    public void setGroupWrite(boolean groupWrite) {
        this.groupWrite = groupWrite;
    }

    public boolean isGroupExecute() {
        return this.groupExecute;
    }

    public void setGroupExecute(boolean groupExecute) {
        this.groupExecute = groupExecute;
    }

    public boolean isOtherRead() {
        return this.otherRead;
    }

    public void setOtherRead(boolean otherRead) {
        this.otherRead = otherRead;
    }

    public boolean isOtherWrite() {
        return this.otherWrite;
    }

    public void setOtherWrite(boolean otherWrite) {
        this.otherWrite = otherWrite;
    }

    public boolean isOtherExecute() {
        return otherExecute;
    }

    public void setOtherExecute(boolean otherExecute) {
        this.otherExecute = otherExecute;
    }

    public boolean isSetUid() {
        return this.setUid;
    }

    public void setSetUid( boolean setUid )
    {
        this.setUid = setUid;
    }
}
