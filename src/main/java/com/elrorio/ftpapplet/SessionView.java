package com.elrorio.ftpapplet;

/** The rows of a queue window and the progress windows of its transfers. */
class SessionView {
    private final TransferTableModel listing;

    SessionView(TransferTableModel listing) {
        this.listing = listing;
    }

    TransferTableModel getListing() {
        return listing;
    }

    void reload() {
        listing.bringAllToFront();
    }
}
