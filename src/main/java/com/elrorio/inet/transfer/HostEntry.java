/*
 * Holds a name/value pair tied to an FtpConnection, set once in the constructor, with a single
 * check for a leading pipe in the value.
 */
package com.elrorio.inet.transfer;

class HostEntry {

    private String name;
    private String value;
    final FtpConnection owner;


    public HostEntry(FtpConnection session, String n, String v) {
        super();
        this.owner=session;
        this.name = null;
        this.value = null;
        this.name = n;
        this.value = v;
    }


    public String getName() {
        return this.name;
    }


    public String getValue() {
        return this.value;
    }


    /**
     * Calls startsWith on the value, so a null value throws NullPointerException; both branches
     * return the same result.
     */
    public boolean hasPipePrefix() {
        boolean nt=SecureFtpClient.controlFlag;
        boolean hasPipe = this.getValue().startsWith("|");
        if(!nt) {
            if (hasPipe) {
                return true;
            } else {
                return false;
            }
        }
        return hasPipe;
    }

}
