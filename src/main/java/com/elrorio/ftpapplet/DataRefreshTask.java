/*
 * Runnable that loads the owner's data into its table model, then applies fixed column widths and
 * refreshes.
 */
package com.elrorio.ftpapplet;

class DataRefreshTask implements Runnable
{

    final FileTablePanel2 owner;

    DataRefreshTask(FileTablePanel2 owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        FileTablePanel2.getModel(owner).setData(FileTablePanel2.getData(owner));

        // Four widths that sum to 100.
        double columnWidths[] = { 8D, 48D, 19D, 25D };
        owner.setColumnWidths(columnWidths);
        owner.refresh();
    }
}
