package com.elrorio.ftpapplet;

/**
 * Puts the rows a local listing made into the table of a {@link FileTablePanel} (on the event thread).
 */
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
