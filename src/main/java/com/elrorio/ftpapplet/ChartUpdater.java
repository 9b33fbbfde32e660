package com.elrorio.ftpapplet;

/** Puts the rows of a local listing into a FileTablePanel's table (on the event thread). */
class ChartUpdater implements Runnable {
    final FileTablePanel owner;

    ChartUpdater(FileTablePanel owner) {
        this.owner = owner;
    }

    public void run() {
        FileTablePanel.tableModelOf(owner).setData(FileTablePanel.rowsOf(owner));
        owner.setColumnWidths(new double[] { 8D, 48D, 19D, 25D });
    }
}
