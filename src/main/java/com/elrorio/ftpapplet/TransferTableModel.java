/*
 * Table model for a session's transfer queue, where each row is one TransferTask. getValueAt
 * returns the whole task for any column. Tasks are found either by remote path or by local
 * absolute path. Progress updates and removals find the task that way, change it, and then fire a
 * full data-changed event. Removing a task also drops its file history entry and disposes its
 * progress controller.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class TransferTableModel extends AbstractTableModel {

    /**
     * Message keys for the file, status and progress headers. The constructor translates them in
     * the order file, progress, status.
     */
    private static final String[] columnKeys;

    // strings are stored XOR-masked and unmasked on class load
    static {
        String[] keys = new String[3];
        keys[0] = "queue.file";
        keys[1] = "queue.status";
        keys[2] = "queue.progress";
        columnKeys = keys;
    }

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Translated headers, fixed at construction, and their count sets getColumnCount.
     */
    private String[] columnNames = null;
    /**
     * Raw Vector that every method casts to TransferTask, so only TransferTask objects may be
     * added.
     */
    private Vector rows = null;

    final FtpSession owner;

    public TransferTableModel(FtpSession owner) {
        super();
        this.owner = owner;
        // The header order is file, progress, status, so column 1 is progress, which is the column
        // setValueAt writes.
        columnNames = new String[]{  FtpSession.getBrowser(owner).translateMessage(columnKeys[0]),
                                     FtpSession.getBrowser(owner).translateMessage(columnKeys[2]),
                                     FtpSession.getBrowser(owner).translateMessage(columnKeys[1]) };
        rows = new Vector();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1, unlike getValueAt,
     * which returns null past the end.
     */
    public TransferTask getRow(int rowIndex) {
        return (TransferTask) rows.get(rowIndex);
    }

    /**
     * Raises only the progress windows that are already visible, and leaves hidden ones hidden.
     */
    public void bringAllToFront() {
        for(int i = 0; i < rows.size(); i++) {

            TransferTask task = (TransferTask) rows.get(i);

            if(FtpBrowser.debugFlag ) {
                break;
            }

            if(task.getProgressController().isVisible()) {
                task.getProgressController().toFront();
            }
        }
    }

    /**
     * Completes every task and resets its progress and status, then fires one change event after
     * the loop rather than one per row.
     */
    public void refreshAll() {

        for(int i = 0; i < rows.size(); i++) {
            TransferTask task = (TransferTask) rows.get(i);
            task.complete();
            task.getProgressController().resetProgress();
            task.getProgressController().clearStatus();

      if(FtpBrowser.debugFlag ) {
                return;
            }
        }

        fireTableDataChanged();
    }

    /**
     * Cancels, resets, clears and disposes each task's progress controller but keeps the rows,
     * which clearAll removes afterwards.
     */
    private void disposeAll() {

        for(int i = 0; i < rows.size(); i++) {
            TransferTask task = (TransferTask) rows.get(i);
            task.getProgressController().cancel();
            task.getProgressController().resetProgress();
            task.getProgressController().clearStatus();
            task.getProgressController().dispose();

      if(FtpBrowser.debugFlag ) {
                break;
            }

        }
}

    public void clearAll() {
        // Must run before rows.clear(), because disposeAll walks the rows, and an empty vector
        // would leave every controller undisposed.
        disposeAll();
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * Appends at the end without checking for duplicates. Since the finders return the first
     * match, a duplicate path is never reached by them.
     */
    public void addRow(TransferTask task) {
        rows.add(task);
        fireTableDataChanged();
    }

    /**
     * Expects a queued task for this local file. findByFile returns null when none matches, and
     * remTask is used without a check.
     */
    public void removeFile(File file) {
        TransferTask remTask = findByFile(file);
        // The history entry is keyed by the file's absolute path, so it is removed even before the
        // task lookup result is used.
        FileHistory.getEntries(FtpSession.getFileHistory(owner)).remove(file.getAbsolutePath());
        // Blanks the status field before the controller is disposed.
        remTask.getProgressController().getStatusField().setText(null);
        remTask.getProgressController().dispose();
        // Vector.remove(Object) deletes only the first element equal to remTask.
        rows.remove(remTask);
        fireTableDataChanged();
    }

    /**
     * Same steps as removeFile, but keyed by remote path. The history entry is removed under the
     * exact name given, and a missing task leaves remTask null.
     */
    public void removeByName(String name) {
        TransferTask remTask = findByName(name);
        FileHistory.getEntries(FtpSession.getFileHistory(owner)).remove(name);
        remTask.getProgressController().getStatusField().setText(null);
        remTask.getProgressController().dispose();
        rows.remove(remTask);
        fireTableDataChanged();
    }

    /**
     * Compares name exactly with each remote file's path and skips tasks with no remote file.
     * Returns the first match, or null.
     */
    public TransferTask findByName(String name) {
        for(int i = 0; i < rows.size(); i++) {
            TransferTask currTask = (TransferTask) rows.get(i);

      if(FtpBrowser.debugFlag ) {
                break;
            }

      if(currTask.getRemoteFile() != null && currTask.getRemoteFile().getPath().equals(name)) {
                return currTask;
            }
        }
            return null;
    }

    /**
     * Compares absolute paths, so with working directory /work, new File("a.txt") matches a task
     * whose local file is /work/a.txt. Tasks with no local file are skipped.
     */
    public TransferTask findByFile(File file) {
        for(int i = 0; i < rows.size(); i++) {
            TransferTask currTask = (TransferTask) rows.get(i);

      if(FtpBrowser.debugFlag ) {
                break;
            }

      if(currTask.getLocalFile() != null && currTask.getLocalFile().getFile().getAbsolutePath()
                    .equals(file.getAbsolutePath())) {
                return currTask;
            }
        }
            return null;
    }

    /**
     * Updates only the first task whose remote path equals settings.getPath(), then leaves the
     * loop. The event still fires when nothing matched. The percent is taken as given, not derived
     * from the two byte counts, so 512 of 2048 bytes is shown only as the caller's curPercent.
     */
    public void updateProgressByInfo(long curTransferred,
                                     long curSize,
                                     int  curPercent,
                                     TransferSettings settings,
                                     int tip) {
        for(int i = 0; i < rows.size(); i++) {
            // get a row
            TransferTask currTask = (TransferTask) rows.get(i);

      if(FtpBrowser.debugFlag ) {
                return;
            }

            if(currTask.getRemoteFile() != null && currTask.getRemoteFile().getPath().equals(settings.getPath())) {
                currTask.setProgress(curPercent);
                currTask.updateProgress(tip);
                currTask.setTransferred(curTransferred);
                currTask.setSize(curSize);
                break;
            }

        }

        fireTableDataChanged();
    }

    /**
     * Same update as updateProgressByInfo, but matches the task by its local file's absolute path
     * instead of its remote path.
     */
    public void updateProgressByFile(long curTransferred,
                                     long curSize,
                                     int  curPercent,
                                     File   file,
                                     int tip) {
        for(int i = 0; i < rows.size(); i++) {
            // get a row
            TransferTask currTask = (TransferTask) rows.get(i);

      if(FtpBrowser.debugFlag ) {
                return;
            }

            if(currTask.getLocalFile() != null && currTask.getLocalFile().getFile().getAbsolutePath().equals(file.getAbsolutePath())) {
                currTask.setProgress(curPercent);
                currTask.updateProgress(tip);
                currTask.setTransferred(curTransferred);
                currTask.setSize(curSize);
                break;
            }

        }

        fireTableDataChanged();
    }


    @Override
    public String getColumnName(int column) {
         return columnNames[column];
    }

    public int getColumnCount() {
         return columnNames.length;
    }

    public int getRowCount() {
         return rows.size();
    }

    /**
     * Returns the whole task for every column and null for a row at or past the end. A negative
     * row makes Vector.get throw.
     */
    public Object getValueAt(int row, int column) {

         if (row < rows.size()) {
            return (TransferTask) rows.get(row);
         } else {
             return null;
         }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        TransferTask currentTask = (TransferTask) rows.get(row);

        if(column == 1) {
            currentTask.setProgress(new Integer(aValue.toString()).intValue());
        }
    }
}
